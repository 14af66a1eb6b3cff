/*
 * Turns a Property_filter element into a MessagePropertyFilter built from its filterExpression
 * attribute and registers it with the flow group container. ParseUtil.parseNestLabel then handles
 * the element's nested content, with the filter as parent.
 */
package com.zalroren.esb.parser.filter;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.filter.MessagePropertyFilter;

import javax.xml.stream.XMLStreamReader;

public class PropertyfilterParser implements Parser {

    public static final String ATTRIBUTE_FILTEREXPRESSION_STRING    = "filterExpression";

    
	@Override
	public String getLabelName() {
		return "Property_filter";
	}

	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer flowGroupContainer, 
			Object partent) throws ParseDefinitionFlowException {
		
		String filterExpression          	=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_FILTEREXPRESSION_STRING);
		MessagePropertyFilter messageProcessor   	 =new MessagePropertyFilter(filterExpression);
		flowGroupContainer.putMessageProcessor(xmlReader, messageProcessor);
		
		// Unlike the leaf filter parsers, this returns the event that parseNestLabel ends on. It
		// passes the filter and this label name so the nested parse knows its parent processor and
		// enclosing label.
		return ParseUtil.parseNestLabel(xmlReader, flowGroupContainer, messageProcessor, getLabelName());
	}

}
