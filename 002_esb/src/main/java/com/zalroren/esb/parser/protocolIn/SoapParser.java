/*
 * Turns a SOAP inbound endpoint element of a flow definition into a protocol-in entry for the flow
 * being parsed. It resolves the WSDL path against the configured base and caches it through
 * ServiceCacher. It then fills a SOAPDeployInfo with the service name, WSDL location and optional
 * HTTPS and WS-Security connectors. Port and HTTPS settings come from the system configuration
 * when the engine runs as ESB, and from the element's attributes otherwise. The deploy info, flow
 * name and port are attached to a ParsingProtocolInContainer, which is then registered with the
 * flow group container.
 */
package com.zalroren.esb.parser.protocolIn;

import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.env.ExtProperty;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.parser.utils.ParsingProtocolInContainer;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.protocol.soap.deploy.SOAPDeployInfo;
import com.zalroren.esb.util.enums.EngineWorkEnvironment;
import com.zalroren.esb.util.enums.MessageExchangePattern;
import com.zalroren.esb.ws.ServiceCacher;

import javax.xml.stream.XMLStreamReader;

public class SoapParser implements Parser {

	/**
	 * Protocol type given to the ParsingProtocolInContainer of every endpoint this parser
	 * registers.
	 */
	private final static com.zalroren.esb.protocol.constants.ProtocolType MY_PROTOCOL = com.zalroren.esb.protocol.constants.ProtocolType.SOAP;

	public static final String ATTRIBUTE_SERVICENAME_STRING = "serviceName";

	public static final String ATTRIBUTE_PORT_STRING = "port";

	public static final String ATTRIBUTE_ENABLE_HTTPS_STRING = "enableHttps";

	public static final String ATTRIBUTE_HTTPS_CONNECTOR_REF_STRING = "httpsConnector_ref";

	public static final String ATTRIBUTE_ENABLE_WSSECURITY_STRING = "enableWS_Security";

	public static final String ATTRIBUTE_WSSECURITY_CONNECTOR_REF_STRING = "wsSecurity_connector_ref";

	public static final String ATTRIBUTE_WSDL_LOCATION_STRING = "wsdlLocation";

	@Override
	public String getLabelName() {
		return "SOAP_inbound_endpoint";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer container, Object partent) throws ParseDefinitionFlowException {
		SOAPDeployInfo deployInfo = new SOAPDeployInfo();

		// get basic info
		String serviceName = ParseUtil
				.getAttribute(reader, ATTRIBUTE_SERVICENAME_STRING);
		String wsdlLocation = ParseUtil.getAttribute(reader, ATTRIBUTE_WSDL_LOCATION_STRING);
		// The configured WSDL base path is joined to the attribute by plain string concatenation,
		// with no separator added. For example, a base of /wsdl/ and an attribute of order.wsdl
		// give /wsdl/order.wsdl.
		String finalWsdlLocation = Environment.properties().getProperty(ExtProperty.WEB_SERVICE_WSDL_PATH)+wsdlLocation;
		ServiceCacher.cacher().cache(finalWsdlLocation);
		deployInfo.setServiceName(serviceName);
		// The service is deployed from the same WSDL that was cached.
		deployInfo.setWsdlLocation(finalWsdlLocation);

		ParsingProtocolInContainer protocolInContainer = new ParsingProtocolInContainer(com.zalroren.esb.protocol.constants.ProtocolType.protocol(MY_PROTOCOL));
		protocolInContainer.setAttribute(ATTRIBUTE_SERVICENAME_STRING, serviceName);

		String port ;
		String enableHttpsString ;

		// In the ESB environment the element's port and enableHttps attributes are never read.
		// Both values come from the Http Server section of the system configuration, and the
		// enableHttps lookup is given No as its third argument.
		if(Environment.environment().equals(EngineWorkEnvironment.ESB)){
			 port = ResSystem.getConfig().getProperty("Http Server", "ServerPort");
			enableHttpsString = ResSystem.getConfig().getProperty("Http Server", "enableHttps", "No");
		}else{
			port = ParseUtil.getOptionalAttribute(reader,ATTRIBUTE_PORT_STRING);
			enableHttpsString = ParseUtil.getAttribute(reader,ATTRIBUTE_ENABLE_HTTPS_STRING);
		}

		// A port that ESBUtils.isEmpty reports as empty falls back to 9000. Otherwise
		// Integer.parseInt runs, so a non-numeric port such as 80a throws NumberFormatException
		// rather than the declared parse exception.
		if(ESBUtils.isEmpty(port)){
			protocolInContainer.setAttribute(ATTRIBUTE_PORT_STRING, 9000);
		}else{
			protocolInContainer.setAttribute(ATTRIBUTE_PORT_STRING, Integer.parseInt(port));
		}


		// get HTTPS info
		boolean enableHttps = ParseUtil.parseBoolean(enableHttpsString);
		if (enableHttps) {
			String connectorName ;
			// The connector name is read from the same source the HTTPS flag came from, so flag
			// and connector always agree on their environment.
			if(Environment.environment().equals(EngineWorkEnvironment.ESB)){
				connectorName = ResSystem.getConfig().getProperty("Http Server", ATTRIBUTE_HTTPS_CONNECTOR_REF_STRING);
			}else{
				connectorName = ParseUtil.getAttribute(reader,ATTRIBUTE_HTTPS_CONNECTOR_REF_STRING);
			}
			// deploy type flag for HTTPS
			deployInfo.buildDeployType(4);
			deployInfo.setHttpsConnector(connectorName);
		}

		// get ws-ws_security info
		boolean enableWSSecurity = ParseUtil.parseBoolean(ParseUtil.getAttribute(reader, ATTRIBUTE_ENABLE_WSSECURITY_STRING));
		if (enableWSSecurity) {
			String wssecurityName = ParseUtil.getAttribute(reader, ATTRIBUTE_WSSECURITY_CONNECTOR_REF_STRING);
			// deploy type flag for WS-Security
			deployInfo.buildDeployType(2);
			deployInfo.setWsConnector(wssecurityName);
		}

		// The deploy info is attached only after both optional flags have been applied, so it
		// carries every deploy type that was built.
		protocolInContainer.setAttribute("deployInfo", deployInfo);
		protocolInContainer.setAttribute("flowname", container.getCurrentParsingFlowName());
		protocolInContainer.setMessageExchangePattern(MessageExchangePattern.REQUEST_RESPONSE);
		// Registration happens last, once every attribute is set. The method then returns the
		// reader's event type as it stands after registration.
		container.putProtocolIn(reader, protocolInContainer);
		return reader.getEventType();
	}

}
