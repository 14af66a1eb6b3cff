/*
 * Handles an XML2JSON_transformer element, reading none of its attributes: it creates an
 * XML2JSONTransformer with default settings and registers it with the flow group container.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.transformer.XML2JSONTransformer;

import javax.xml.stream.XMLStreamReader;

public class XML2JSONParser implements Parser {

	@Override
	public String getLabelName() {
		return "XML2JSON_transformer";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {

		XML2JSONTransformer transformer = new XML2JSONTransformer();
		flowGroupContainer.putMessageProcessor(parser, transformer);
		// Returning the reader's current event type lets the caller continue its parsing loop from
		// the same position.
		return parser.getEventType();
	}


}
