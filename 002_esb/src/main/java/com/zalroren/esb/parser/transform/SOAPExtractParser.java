/*
 * Handles a SOAPExtract element, reading none of its attributes: it creates a SOAPExtract
 * processor with default settings and registers it with the flow group container.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.transformer.SOAPExtract;

import javax.xml.stream.XMLStreamReader;

public class SOAPExtractParser implements Parser {

	@Override
	public String getLabelName() {
		return "SOAPExtract";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {

		SOAPExtract unpackager = new SOAPExtract();
		// Returning the reader's current event type lets the caller continue its parsing loop from
		// the same position.
		flowGroupContainer.putMessageProcessor(parser, unpackager);
		return parser.getEventType();
	}

}
