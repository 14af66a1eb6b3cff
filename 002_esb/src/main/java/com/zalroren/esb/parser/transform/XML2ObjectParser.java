/*
 * Builds an XML-to-object transformer for an XML2Object_transformer element and registers it with
 * the flow group container. It takes the class to produce from className and the namespace flag
 * from includeNS.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.transformer.XML2ObjectTransformer;

import javax.xml.stream.XMLStreamReader;

public class XML2ObjectParser implements Parser {

	public static final String ATTRIBUTE_INCLUDENS_STRING = "includeNS";
	
	public static final String ATTRIBUTE_CLASSNAME_STRING = "className";

	@Override
	public String getLabelName() {
		return "XML2Object_transformer";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {

		XML2ObjectTransformer transformer = new XML2ObjectTransformer();
		// Both attributes are read through getAttribute rather than getOptionalAttribute. As in
		// Object2XMLParser, ParseUtil.parseBoolean turns the includeNS text into the flag.
		boolean includeNS = ParseUtil.parseBoolean(ParseUtil.getAttribute(
				parser, ATTRIBUTE_INCLUDENS_STRING));
		String className = ParseUtil.getAttribute(parser,
				ATTRIBUTE_CLASSNAME_STRING);
		transformer.setClassName(className);
		transformer.setIncludeNamespace(includeNS);
		flowGroupContainer.putMessageProcessor(parser, transformer);
		return parser.getEventType();
	}

}
