/*
 * Creates an empty SetPropertyTransformer, registers it, and lets parseNestLabel fill it from
 * nested elements, passing it as the parent so that property elements handled by PropertyParser
 * can add their name-value pairs.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.transformer.SetPropertyTransformer;

import javax.xml.stream.XMLStreamReader;

public class SetPropertyParser implements Parser {

	@Override
	public String getLabelName() {
		return "set_property_transformer";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {
		SetPropertyTransformer propertyTransformer = new SetPropertyTransformer();
		flowGroupContainer.putMessageProcessor(parser, propertyTransformer);
		// The returned event type comes from the nested parse and reflects where the reader stops
		// after the children.
		return ParseUtil.parseNestLabel(parser, flowGroupContainer,
				propertyTransformer, this.getLabelName());
	}

}
