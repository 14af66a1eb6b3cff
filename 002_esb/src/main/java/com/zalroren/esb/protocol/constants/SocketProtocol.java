/*
 * Describes the socket protocol: protocolID is its only key, the attributes name the flow, syport,
 * asyport and the header length options, and statistics are not supported.
 */
package com.zalroren.esb.protocol.constants;

import com.google.common.base.Objects;
import com.zalroren.esb.protocol.Protocol;

public class SocketProtocol implements Protocol {

	public final static String PROTOCOL_SOCKET_KEY_ID = "protocolID";
	public final static String[] PROTOCOL_SOCKET_KEY = { PROTOCOL_SOCKET_KEY_ID };
	public final static String PROTOCOL_SOCKET_ATTRIBUTE_FLOWNAME = "flowName";
	public final static String PROTOCOL_SOCKET_ATTRIBUTE_SYPORT = "syport";
	public final static String PROTOCOL_SOCKET_ATTRIBUTE_ASYPORT = "asyport";

	public final static String PROTOCOL_SOCKET_ATTRIBUTE_HEADERLENGTH = "headerLength";

	public final static String PROTOCOL_SOCKET_ATTRIBUTE_INCLUDEHEADERLENGTH = "includeHeaderLength";

	@Override
	public String[] getProtocolKeys() {
		return PROTOCOL_SOCKET_KEY;
	}

	@Override
	public boolean supportStatistics() {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// After the class check, the comparison is a constant against itself, so all
		// SocketProtocol instances are equal, which matches the constant hashCode.
		if (o == null || getClass() != o.getClass())
			return false;
		SocketProtocol that = (SocketProtocol) o;
		return Objects.equal(PROTOCOL_SOCKET_KEY_ID, PROTOCOL_SOCKET_KEY_ID);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(PROTOCOL_SOCKET_KEY_ID);
	}

}
