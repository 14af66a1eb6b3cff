/*
 * Lists the protocol kinds and maps each one to its Protocol by looking up the constant's name
 * through Environment.protocols().
 */
package com.zalroren.esb.protocol.constants;

import com.zalroren.esb.env.Environment;
import com.zalroren.esb.protocol.Protocol;

public enum ProtocolType {
	HTTP, TASK, SOAP, FILE, SOCKET, JMS;

	public static Protocol protocol(ProtocolType type) {
		return Environment.protocols().valueOf(type.toString());
	}

}
