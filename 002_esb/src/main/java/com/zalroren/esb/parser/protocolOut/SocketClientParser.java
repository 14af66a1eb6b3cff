/*
 * Builds a SocketClient outbound processor from a SocketClient element. IP, port and header length
 * are passed through as strings, while the timeout and the two flags are parsed first. The
 * receiveResponse flag chooses between REQUEST_RESPONSE and ONE_WAY. The client is registered with
 * the flow group container and then serves as the parent for nested elements.
 */
package com.zalroren.esb.parser.protocolOut;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.protocolout.socket.SocketClient;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import javax.xml.stream.XMLStreamReader;

public class SocketClientParser implements Parser {

	public static final String ATTRIBUTE_IP_STRING = "ip";

	public static final String ATTRIBUTE_PORT_STRING = "port";

	public static final String ATTRIBUTE_HEADERLENGTH_STRING = "headerLength";

	public static final String ATTRIBUTE_TIMEOUT_STRING = "timeout";

	public static final String ATTRIBUTE_INCLUDEHEADERLENGTH_STRING = "includeHeaderLength";

	public static final String ATTRIBUTE_RECEIVE_RESPONSE_STRING = "receiveResponse";

	@Override
	public String getLabelName() {
		return "SocketClient";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {
		SocketClient socketClient = new SocketClient();

		String ipaddress = ParseUtil.getAttribute(reader, ATTRIBUTE_IP_STRING);
		String port = ParseUtil.getAttribute(reader, ATTRIBUTE_PORT_STRING);
		String headerLength = ParseUtil.getAttribute(reader, ATTRIBUTE_HEADERLENGTH_STRING);
		// The timeout is parsed to an int, so a non-numeric value fails here with
		// NumberFormatException. Port and headerLength are not checked at this point.
		int timeout = Integer.parseInt(ParseUtil.getAttribute(reader, ATTRIBUTE_TIMEOUT_STRING));
		boolean includeHeader = ParseUtil.parseBoolean(ParseUtil.getAttribute(reader, ATTRIBUTE_INCLUDEHEADERLENGTH_STRING));
		boolean rcvResponse = ParseUtil.parseBoolean(ParseUtil.getAttribute(reader, ATTRIBUTE_RECEIVE_RESPONSE_STRING));
		MessageExchangePattern pattern;
		// receiveResponse alone decides the pattern: true gives REQUEST_RESPONSE, and anything
		// parseBoolean treats as false gives ONE_WAY.
		if (rcvResponse) {
			pattern = MessageExchangePattern.REQUEST_RESPONSE;
		} else {
			pattern = MessageExchangePattern.ONE_WAY;
		}
		socketClient.setIPAddress(ipaddress);
		socketClient.setPort(port);
		socketClient.setMessageHeaderLength(headerLength);
		// No scaling is applied here, so timeout=30 is stored as the string 30.
		socketClient.setTimeout("" + timeout);
		socketClient.setIncludeHeaderLength(includeHeader);
		// Character headers are switched on for every client this parser builds, and the element
		// has no attribute to change that.
		socketClient.setUseCharacterHeader(true);
		socketClient.setExchangePattern(pattern);

		flowGroupContainer.putMessageProcessor(reader, socketClient);
		return ParseUtil.parseNestLabel(reader, flowGroupContainer, socketClient, getLabelName());
	}

}
