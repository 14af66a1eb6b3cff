/*
 * Creates an object-to-XML transformer for an Object2XML_transformer element and registers it as a
 * message processor. The includeNS attribute sets whether the transformer includes namespaces.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.transformer.Object2XMLTransformer;

import javax.xml.stream.XMLStreamReader;

public class Object2XMLParser implements Parser {

	public static final String ATTRIBUTE_INCLUDENS_STRING = "includeNS";

	@Override
	public String getLabelName() {
		return "Object2XML_transformer";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {

		Object2XMLTransformer transformer = new Object2XMLTransformer();
		// The includeNS text is converted by ParseUtil.parseBoolean, so that helper decides which
		// flag value each attribute text produces.
		boolean includeNS = ParseUtil.parseBoolean(ParseUtil.getAttribute(
				parser, ATTRIBUTE_INCLUDENS_STRING));
		transformer.setIncludeNamespace(includeNS);
		flowGroupContainer.putMessageProcessor(parser, transformer);
		return parser.getEventType();
	}

}
