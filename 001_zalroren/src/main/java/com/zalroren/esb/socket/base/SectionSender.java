package com.zalroren.esb.socket.base;

import com.zalroren.base.core.ResSystem;

/**
 * Sends a payload to the socket server that a configuration section names (IPAddress, IPPort),
 * without waiting for a reply.
 */
public class SectionSender {

	public static void send(String section, byte[] payload) throws Exception {
		// The port is trimmed before parsing. A port that is not a number throws
		// NumberFormatException.
		RequestSender.sendRequest(ResSystem.getConfig().getProperty(section, "IPAddress"),
				Integer.parseInt(ResSystem.getConfig().getProperty(section, "IPPort").trim()),
				new ConnectionMessage(payload, false));
	}
}
