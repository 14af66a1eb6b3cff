/*
 * Turns a Socket inbound endpoint element into a request-response protocol-in entry for the flow
 * being parsed. The synchronous and asynchronous ports, header length, include-header-length flag
 * and endpoint id are read from the element's attributes. They are stored on a
 * ParsingProtocolInContainer, which is then registered with the flow group container.
 */
package com.zalroren.esb.parser.protocolIn;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.parser.utils.ParsingProtocolInContainer;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import javax.xml.stream.XMLStreamReader;

public class SocketParser implements Parser {

	private static final ProtocolType MY_PROTOCOL = ProtocolType.SOCKET;

	public static final String ATTRIBUTE_SYPORT_STRING = "syPort";

	public static final String ATTRIBUTE_ID_STRING = "id";

	public static final String ATTRIBUTE_ASYPORT_STRING = "asyPort";

	public static final String ATTRIBUTE_HEADERLENGTH_STRING = "headerLength";

	public static final String ATTRIBUTE_INCLUDEHEADERLENGTH_STRING = "includeHeaderLength";

	@Override
	public String getLabelName() {
		return  "Socket_inbound_endpoint";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent) throws ParseDefinitionFlowException {
		// All three numeric attributes go through Integer.parseInt, so a non-numeric value such as
		// 80a throws NumberFormatException before any container is built.
		int port = Integer.parseInt(ParseUtil.getAttribute(reader,ATTRIBUTE_SYPORT_STRING));
		int asyPort = Integer.parseInt(ParseUtil.getAttribute(reader,ATTRIBUTE_ASYPORT_STRING));
		int headerLength = Integer.parseInt(ParseUtil.getAttribute(reader,ATTRIBUTE_HEADERLENGTH_STRING));
		boolean includeHeaderLength = ParseUtil.parseBoolean(ParseUtil.getAttribute(reader,ATTRIBUTE_INCLUDEHEADERLENGTH_STRING));
		String ID = ParseUtil.getAttribute(reader,ATTRIBUTE_ID_STRING);
		ParsingProtocolInContainer container = new ParsingProtocolInContainer(ProtocolType.protocol(MY_PROTOCOL));
		container.setMessageExchangePattern(MessageExchangePattern.REQUEST_RESPONSE);
		container.setAttribute("protocolID",ID);
		container.setAttribute("syport",port);
		container.setAttribute("headerLength",headerLength);
		container.setAttribute("asyport",asyPort);
		container.setAttribute("includeHeaderLength",includeHeaderLength);
		// The flow name is taken from the flow currently being parsed, which ties this entry to
		// the enclosing flow.
		container.setAttribute("flowName", flowGroupContainer.getCurrentParsingFlowName());
		flowGroupContainer.putProtocolIn(reader, container);
		// Returns the reader's event type as it stands after registration.
		return reader.getEventType();
	}

}
