/*
 * Builds a JSON-to-object transformer for a JSON2Object_transformer element, sets the target class
 * named by the className attribute, and registers it with the flow group container as a message
 * processor.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.transformer.JSON2ObjectTransformer;

import javax.xml.stream.XMLStreamReader;

public class JSON2ObjectParser implements Parser {

	public static final String ATTRIBUTE_CLASSNAME_STRING = "className";

	@Override
	public String getLabelName() {
		return "JSON2Object_transformer";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {

		JSON2ObjectTransformer transformer = new JSON2ObjectTransformer();
		String className = ParseUtil.getAttribute(parser,
				ATTRIBUTE_CLASSNAME_STRING);		
		// The class name is set before putMessageProcessor, so the processor handed to the
		// container already carries it.
		transformer.setClassName(className);
		flowGroupContainer.putMessageProcessor(parser, transformer);
		return parser.getEventType();
	}

}
