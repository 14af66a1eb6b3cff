/*
 * Creates an XSLT transformer for an XSLT_transformer element from the stylesheet named by
 * xslFilePath, whose location is resolved through ParseUtil.getResourcePath. It sets the
 * transformer's encoding from the optional encoding attribute and registers it with the flow group
 * container.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.transformer.XsltTransformer;

import javax.xml.stream.XMLStreamReader;

public class XSLTTransformParser implements Parser {

	public static final String ATTRIBUTE_XSLFILEPATH_STRING = "xslFilePath";
	
	public static final String ATTRIBUTE_ENCODING_STRING = "encoding";

	@Override
	public String getLabelName() {
		return "XSLT_transformer";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {
		String xlsFilePath = ParseUtil.getAttribute(parser,
				ATTRIBUTE_XSLFILEPATH_STRING);
		// The path is resolved before construction, so the transformer receives the location from
		// getResourcePath rather than the raw attribute text.
		XsltTransformer transformer = new XsltTransformer(
				ParseUtil.getResourcePath(xlsFilePath));
		String encoding=ParseUtil.getOptionalAttribute(parser, ATTRIBUTE_ENCODING_STRING);
		// Whenever ESBUtils.isEmpty reports the attribute as empty, encoding becomes the empty
		// string, so setEncoding gets that value instead of what getOptionalAttribute returned.
		if(ESBUtils.isEmpty(encoding)){
			encoding="";
		}
		transformer.setEncoding(encoding);
		flowGroupContainer.putMessageProcessor(parser, transformer);
		return parser.getEventType();
	}

}
