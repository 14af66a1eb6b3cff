/*
 * Builds a CustomFilter from a customer_filter element. The className attribute is read from the
 * reader's current element and set on a new filter, and the filter is registered with the flow
 * group container as the next message processor.
 */
package com.zalroren.esb.parser.filter;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.filter.CustomFilter;

import javax.xml.stream.XMLStreamReader;

public class CustomerfilterParser implements Parser{
	
	public static final String ATTRIBUTE_CLASSNAME_STRING					="className";

	@Override
	public String getLabelName() {
		return "customer_filter";
	}

	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer flowGroupContainer, Object partent) throws ParseDefinitionFlowException {
		
		String className					=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_CLASSNAME_STRING);
		CustomFilter filter					=new CustomFilter();
		filter.setClassName(className);
		flowGroupContainer.putMessageProcessor(xmlReader, filter);
		// Returns the reader's current event type; this method does not advance the reader after
		// reading the attribute.
		return xmlReader.getEventType();
	}

}
