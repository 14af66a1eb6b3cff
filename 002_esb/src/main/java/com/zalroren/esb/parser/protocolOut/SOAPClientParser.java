/*
 * Builds a SOAPClient outbound processor from a SOAPClient element. The WSDL path is resolved
 * against the configured web-service WSDL base and cached through ServiceCacher, and the client is
 * created from that location. Optional WS-Security, timeout, endpoint override and HTTPS settings
 * are then applied. The client is always request-response; it is registered with the flow group
 * container and becomes the parent for nested elements parsed by ParseUtil.parseNestLabel.
 */
package com.zalroren.esb.parser.protocolOut;

import com.google.common.base.Strings;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.env.ExtProperty;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.protocolout.soap.SOAPClient;
import com.zalroren.esb.util.enums.MessageExchangePattern;
import com.zalroren.esb.ws.ServiceCacher;

import javax.xml.stream.XMLStreamReader;

public class SOAPClientParser implements Parser {

	public final static String ATTRIBUTE_WSDLLOCATION_STRING = "wsdlLocation";

	public static final String ATTRIBUTE_WSDLDESTINATION_STRING = "wsdlDestination";

	public final static String ATTRIBUTE_TIMEOUT_STRING = "timeout";

	public final static String ATTRIBUTE_ENABLEHTTPS_STRING = "enableHttps";

	public final static String ATTRIBUTE_HTTPSREF_STRING = "httpsConnector_ref";

	public final static String ATTRIBUTE_ENABLEWSS_STRING = "enableWS_Security";

	public final static String ATTRIBUTE_WSSREF_STRING = "wsSecurity_connector_ref";

	@Override
	public String getLabelName() {
		return "SOAPClient";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {
		String wsdlDefinition = ParseUtil.getAttribute(reader, "wsdlLocation");
		// Uses the same plain concatenation as the inbound SOAP parser: the result is the base
		// followed directly by the attribute, with no separator inserted.
		String finalWsdlLocation = Environment.properties().getProperty(ExtProperty.WEB_SERVICE_WSDL_PATH)+wsdlDefinition;
		// The location that is cached and the one given to the client are the same string.
		ServiceCacher.cacher().cache(finalWsdlLocation);
		SOAPClient client = new SOAPClient(finalWsdlLocation);

		boolean enableWss = ParseUtil.parseBoolean(ParseUtil.getAttribute(reader, "enableWS_Security"));
		if (enableWss) {
			String wsRef = ParseUtil.getAttribute(reader, "wsSecurity_connector_ref");
			client.setWSSRef(wsRef);
		}

		client.setExchangePattern(MessageExchangePattern.REQUEST_RESPONSE);

		// The timeout is optional. When present, it is scaled in long arithmetic, so timeout=30
		// gives 30000L; a non-numeric value throws NumberFormatException.
		String timeout = ParseUtil.getOptionalAttribute(reader, "timeout");
		if (!ESBUtils.isEmpty(timeout)) {
			client.setTimeout(1000L * Long.parseLong(timeout));
		}
		
		String wsdlDestination = ParseUtil.getOptionalAttribute(reader,"wsdlDestination");
		// Only a non-empty wsdlDestination is applied; otherwise setWsdlEndpoint is never called.
		if(!Strings.isNullOrEmpty(wsdlDestination)){
			client.setWsdlEndpoint(wsdlDestination);
		}

		boolean enableHttps = ParseUtil.parseBoolean(ParseUtil.getAttribute(reader, "enableHttps"));
		if (enableHttps) {
			client.setHttpsRef(ParseUtil.getAttribute(reader, "httpsConnector_ref"));
		}

		// The client is registered before its nested elements are parsed, and parseNestLabel's
		// result is returned as this parser's event type.
		flowGroupContainer.putMessageProcessor(reader, client);
		return ParseUtil.parseNestLabel(reader, flowGroupContainer, client, getLabelName());
	}

}
