/*
 * Handles a JSON2XML_transformer element, reading none of its attributes: it creates a
 * JSON2XMLTransformer with default settings and registers it with the flow group container.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.transformer.JSON2XMLTransformer;

import javax.xml.stream.XMLStreamReader;

public class JSON2XMLParser implements Parser {

	@Override
	public String getLabelName() {
		return "JSON2XML_transformer";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {

		JSON2XMLTransformer transformer = new JSON2XMLTransformer();
		flowGroupContainer.putMessageProcessor(parser, transformer);
		// Returning the reader's current event type lets the caller continue its parsing loop from
		// the same position.
		return parser.getEventType();
	}

}
