package com.zalroren.esb.socket.base;

import com.zalroren.base.core.ResSystem;

/**
 * Sends a payload to the socket server that a configuration section names (IPAddress, IPPort,
 * TimeOut in seconds) and returns the body of its reply.
 */
public class SectionClient {

	public static byte[] sendReceive(String section, byte[] payload) throws Exception {
		SynchronousClient client = new SynchronousClient(ResSystem.getConfig().getProperty(section, "IPAddress"),
				Integer.parseInt(ResSystem.getConfig().getProperty(section, "IPPort").trim()));
		int timeout = ResSystem.getConfig().getIntegerProperty(section, "TimeOut", 0);
		// A TimeOut of 0 or less leaves the client's own timeout. A setting of 30 becomes 30000
		// ms.
		if (timeout > 0) {
			client.setTimeout(timeout * 1000);
		}
		try {
			return client.sendRequest(new ConnectionMessage(payload, false)).getMessageData().getBytes();
		} finally {
			// The client always disconnects, even when the request fails.
			client.disconnect();
		}
	}
}
