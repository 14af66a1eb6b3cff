/*
 * Turns a Regex_filter element into a PayloadRegexFilter. The regexString attribute is passed
 * unchanged to the filter's constructor, and the filter is registered with the flow group
 * container as a message processor.
 */
package com.zalroren.esb.parser.filter;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.filter.PayloadRegexFilter;

import javax.xml.stream.XMLStreamReader;

public class RegexfilterParser implements Parser {
	
	public static final String ATTRIBUTE_REGEXSTRING_STRING			   		="regexString";
	

	@Override
	public String getLabelName() {
		return "Regex_filter";
	}

	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer flowGroupContainer, Object partent) throws ParseDefinitionFlowException {
		
		String regexString					=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_REGEXSTRING_STRING);
		PayloadRegexFilter filter					=new PayloadRegexFilter(regexString);
		flowGroupContainer.putMessageProcessor(xmlReader, filter);
		// Returns the current event type without moving the reader, as the other leaf filter
		// parsers do.
		return xmlReader.getEventType();
	}

}
