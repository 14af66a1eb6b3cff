/*
 * Reads one property element, taking the name from the propertyName attribute and the value from
 * the element text. It adds the pair to the enclosing SetPropertyTransformer instead of
 * registering a new processor.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.transformer.SetPropertyTransformer;

import javax.xml.stream.XMLStreamReader;

public class PropertyParser implements Parser {

	public static final String ATTRIBUTE_PROPERTYNAME_STRING = "propertyName";

	@Override
	public String getLabelName() {
		return "property";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {
		String propertyName = ParseUtil.getAttribute(parser,
				ATTRIBUTE_PROPERTYNAME_STRING);
		String propertyValue = ParseUtil.getElementText(parser,
				this.getLabelName());
		// The parent must be the SetPropertyTransformer that SetPropertyParser passes into
		// parseNestLabel; a parent of any other type makes this cast throw ClassCastException.
		SetPropertyTransformer transformer = (SetPropertyTransformer) parent;
		transformer.addProperty(propertyName, propertyValue);
		return parser.getEventType();
	}

}
