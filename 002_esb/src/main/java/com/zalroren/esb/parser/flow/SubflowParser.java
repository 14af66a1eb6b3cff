/*
 * Registers a sub flow under the element's name attribute, then parses its body with the shared
 * SmartParser, passing null as parent and "sub_flow" as the enclosing label. Unlike FlowParser, it
 * reads no timeout attribute.
 */
package com.zalroren.esb.parser.flow;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.SmartParser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;

import javax.xml.stream.XMLStreamReader;

public class SubflowParser implements Parser{

	public static final String ATTRIBUTE_NAME_STRING		="name";
	
	@Override
	public String getLabelName() {
		return "sub_flow";
	}
	
	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer container, Object partent) throws ParseDefinitionFlowException {

		String flowName			=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_NAME_STRING);
		container.putSubFlow(flowName);

		// Called after putSubFlow so the parsed body belongs to this sub flow.
		return SmartParser.getSmartParser().parseFlow(xmlReader, container,null, getLabelName());
	}
	
}
