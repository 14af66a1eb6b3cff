/*
 * Reads the name attribute of the ResESB element and records it as the flow group name on the
 * container; no processor, flow or endpoint is created.
 */
package com.zalroren.esb.parser.flow;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;

import javax.xml.stream.XMLStreamReader;

public class ResParser implements Parser{

	public static final String ATTRIBUTE_NAME_STRING		="name";
	
	@Override
	public String getLabelName() {
		return "ResESB";
	}
	
	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer container, Object partent) throws ParseDefinitionFlowException {

		String groupName			=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_NAME_STRING);
		container.setFlowGroupName(groupName);
		// Returns the current event type; this method parses no child elements itself.
		return xmlReader.getEventType();
	}
}
