/*
 * Turns a PayloadType_filter element into a PayloadTypeFilter. The className attribute is read
 * from the current element and passed to the filter's constructor, and the filter is then handed
 * to the flow group container as a message processor.
 */
package com.zalroren.esb.parser.filter;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.filter.PayloadTypeFilter;

import javax.xml.stream.XMLStreamReader;

public class PayloadTypeFilterParser implements Parser {

    public static final String ATTRIBUTE_CLASSNAME_STRING   = "className";

    
	@Override
	public String getLabelName() {
		return "PayloadType_filter";
	}

	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer flowGroupContainer, 
			Object partent) throws ParseDefinitionFlowException {
		
		String className            =ParseUtil.getAttribute(xmlReader, ATTRIBUTE_CLASSNAME_STRING);
		PayloadTypeFilter filter    =new PayloadTypeFilter(className);
		
		flowGroupContainer.putMessageProcessor(xmlReader, filter);
		// Returns the current event type, so the caller continues from wherever the reader stands
		// after the attribute read.
		return xmlReader.getEventType();
	}

}
