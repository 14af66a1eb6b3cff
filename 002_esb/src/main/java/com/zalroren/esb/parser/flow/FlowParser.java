/*
 * Starts a new flow in the flow group container from a flow element, then parses the flow's body
 * through the shared SmartParser. The flow is registered before its body is parsed, so the body's
 * processors and endpoints are read while this flow is the current one. The optional timeout
 * attribute decides which putFlow overload is used.
 */
package com.zalroren.esb.parser.flow;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.SmartParser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;

import javax.xml.stream.XMLStreamReader;

public class FlowParser implements Parser{

	public static final String ATTRIBUTE_NAME_STRING		="name";
	public static final String ATTRIBUTE_TIMEOUT_STRING		="timeout";
	
	@Override
	public String getLabelName() {
		return "flow";
	}
	
	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer container, Object partent) throws ParseDefinitionFlowException {

		String flowName			=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_NAME_STRING);
		String timeout			=ParseUtil.getOptionalAttribute(xmlReader, ATTRIBUTE_TIMEOUT_STRING);

		// An absent or empty timeout uses the one-argument putFlow. A value such as "5000" becomes
		// 5000L, and non-numeric text makes Long.parseLong throw NumberFormatException.
		if(ESBUtils.isEmpty(timeout))
			container.putFlow(flowName);
		else
			container.putFlow(flowName, Long.parseLong(timeout));

		// Passes null as parent and "flow" as the label; the event returned by parseFlow becomes
		// this parser's result.
		return SmartParser.getSmartParser().parseFlow(xmlReader, container,null, getLabelName());
	}
}
