/*
 * Creates a SOAP enveloper processor for a SOAPEnvelope element and registers it with the flow
 * group container. The nsURI attribute is optional, and it is applied to the enveloper only when
 * it has a value.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.transformer.SOAPEnveloper;

import javax.xml.stream.XMLStreamReader;

public class SOAPEnveloperParser implements Parser {

	public static final String ATTRIBUTE_NSURI_STRING = "nsURI";

	@Override
	public String getLabelName() {
		return "SOAPEnvelope";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {

		SOAPEnveloper enveloper = new SOAPEnveloper();
		String nsUri = ParseUtil.getOptionalAttribute(parser,
				ATTRIBUTE_NSURI_STRING);
		// When ESBUtils.isEmpty reports nsURI as empty, setNsURI is never called, so the enveloper
		// keeps the namespace it had after construction.
		if (!ESBUtils.isEmpty(nsUri)) {
			enveloper.setNsURI(nsUri);
		}
		flowGroupContainer.putMessageProcessor(parser, enveloper);
		return parser.getEventType();
	}

}
