/*
 * Builds an HTTPClient outbound processor from an HTTPOUT element, with URL, request method,
 * timeout and an optional HTTPS connector reference. It registers the client with the flow group
 * container and hands nested elements to ParseUtil.parseNestLabel with the client as their parent.
 */
package com.zalroren.esb.parser.protocolOut;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.protocolout.http.HTTPClient;
import com.zalroren.esb.util.enums.HttpRequestMethod;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import javax.xml.stream.XMLStreamReader;

public class HttpOutParser implements Parser {

	public static final String ATTRIBUTE_METHOD_STRING = "method";

	public static final String ATTRIBUTE_URL_STRING = "url";

	public static final String ATTRIBUTE_ENABLE_HTTPS_STRING = "enableHttps";

	public static final String ATTRIBUTE_HTTPS_REF_STRING = "httpsConnector_ref";

	public static final String ATTRIBUTE_TIMEOUT_STRING = "timeout";

	@Override
	public String getLabelName() {
		return  "HTTPOUT";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent) throws ParseDefinitionFlowException {

		String url = ParseUtil.getAttribute(reader, ATTRIBUTE_URL_STRING);

		// The method attribute must match an HttpRequestMethod constant name exactly, case
		// included; otherwise valueOf throws IllegalArgumentException.
		HttpRequestMethod method = HttpRequestMethod.valueOf(ParseUtil.getAttribute(reader, ATTRIBUTE_METHOD_STRING));
		HTTPClient httpProtocolOut = new HTTPClient(url, method);
		httpProtocolOut.setExchangePattern(MessageExchangePattern.REQUEST_RESPONSE);
		
		int timeout = Integer.parseInt(ParseUtil.getAttribute(reader, ATTRIBUTE_TIMEOUT_STRING));
		// The attribute is multiplied by 1000 before being stored, so timeout=30 becomes 30000.
		httpProtocolOut.setTimeout(timeout*1000);

		boolean enableHttps = ParseUtil.parseBoolean(ParseUtil.getAttribute(reader, ATTRIBUTE_ENABLE_HTTPS_STRING));

		if (enableHttps) {
			String httpsRef = ParseUtil.getAttribute(reader, ATTRIBUTE_HTTPS_REF_STRING);
			httpProtocolOut.setHttpsRef(httpsRef);
		}

		// The client is registered before its nested elements are parsed. The event type that
		// parseNestLabel returns becomes this parser's result.
		flowGroupContainer.putMessageProcessor(reader, httpProtocolOut);

		return ParseUtil.parseNestLabel(reader, flowGroupContainer, httpProtocolOut, getLabelName());
	}

}
