/*
 * Builds the HTTP inbound endpoint for the flow currently being parsed. The immediatelyACK
 * attribute chooses the message exchange pattern, and port and optional path come from the
 * element. HTTPS settings come from the system configuration in the ESB environment and from the
 * element otherwise. Everything is collected into an HTTP protocol-in container, which is
 * registered with the flow group container.
 */
package com.zalroren.esb.parser.protocolIn;

import com.google.common.base.Strings;
import com.zalroren.base.core.ResSystem;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.parser.utils.ParsingProtocolInContainer;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.util.enums.EngineWorkEnvironment;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import javax.xml.stream.XMLStreamReader;

public class HttpParser implements Parser{

	private static final ProtocolType MY_PROTOCOL		= ProtocolType.HTTP;

	public static final String ATTRIBUTE_IMMEDIATELYACK_STRING                 ="immediatelyACK";
	public static final String ATTRIBUTE_PORT_STRING                 			="port";
	public static final String ATTRIBUTE_PATH_STRING                 			="path";
	public static final String ATTRIBUTE_ENABLE_HTTPS_STRING                 	="enableHttps";
	public static final String ATTRIBUTE_HTTPS_CONNECTOR_REF_STRING             ="httpsConnector_ref";

	@Override
	public String getLabelName() {
		return "HTTP_inbound_endpoint";
	}

	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer container, Object partent) throws ParseDefinitionFlowException {

		String tmpVal;

		tmpVal					=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_IMMEDIATELYACK_STRING);
		boolean immediatelyACK	=ParseUtil.parseBoolean(tmpVal);

		// immediatelyACK true gives ONE_WAY; false gives REQUEST_RESPONSE.
		MessageExchangePattern exchangePattern		=(immediatelyACK) ? MessageExchangePattern.ONE_WAY : MessageExchangePattern.REQUEST_RESPONSE;

		tmpVal					=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_PORT_STRING);
		// Integer.parseInt throws NumberFormatException for a non-numeric port such as "80a"; no
		// range check is done here.
		int port				=Integer.parseInt(tmpVal);

		tmpVal					=ParseUtil.getOptionalAttribute(xmlReader, ATTRIBUTE_PATH_STRING);
		// A missing or empty path becomes "", so the stored path is never null.
		String path				=(Strings.isNullOrEmpty(tmpVal)) ? "" : tmpVal;

		// In the ESB environment the element's enableHttps attribute is not read; the "Http
		// Server" config section supplies it, with "No" when unset.
		if(Environment.environment().equals(EngineWorkEnvironment.ESB))
			tmpVal				=ResSystem.getConfig().getProperty("Http Server",ATTRIBUTE_ENABLE_HTTPS_STRING, "No");
		else
			tmpVal				=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_ENABLE_HTTPS_STRING);

		boolean enableHttps		=ParseUtil.parseBoolean(tmpVal);

		String connectorName		=null;
		// The connector name is looked up only when HTTPS is enabled, from the same source that
		// decided enableHttps; otherwise it stays null.
		if(enableHttps){
			if(Environment.environment().equals(EngineWorkEnvironment.ESB))
				connectorName		=ResSystem.getConfig().getProperty("Http Server",ATTRIBUTE_HTTPS_CONNECTOR_REF_STRING);
			else
				connectorName		=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_HTTPS_CONNECTOR_REF_STRING);
		}

		ParsingProtocolInContainer protocolInContainer		=new ParsingProtocolInContainer(ProtocolType.protocol(MY_PROTOCOL));

		// The host value is fixed rather than read from the element.
		protocolInContainer.setAttribute("host", "0.0.0.0");
		protocolInContainer.setAttribute("port", port);
		protocolInContainer.setAttribute("path", path);
		protocolInContainer.setAttribute("enableHttps", enableHttps);

		// HttpsConnector is stored only for HTTPS, so a plain HTTP endpoint has no connector
		// entry.
		if(enableHttps)
			protocolInContainer.setAttribute("HttpsConnector", connectorName);

		protocolInContainer.setAttribute("flowname", container.getCurrentParsingFlowName());	
		protocolInContainer.setMessageExchangePattern(exchangePattern);

		container.putProtocolIn(xmlReader, protocolInContainer);
		return xmlReader.getEventType();
	}
}
