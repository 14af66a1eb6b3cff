package com.zalroren.esb.protocol.server.message;

import java.util.HashMap;
import java.util.Map;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.protocol.server.ServerShell;
import com.zalroren.esb.protocol.socket.SocketListener;

/**
 * The message server of a single flow run: a registered listener gets a service node of its own,
 * which ServerShell describes and starts.
 */
public class RISMessageServer extends MessageServer {

	public void registerSocketListener(SocketListener listener) {
		super.registerSocketListener(listener);
		Map<String, String> values = new HashMap<String, String>();
		values.put("syPort", String.valueOf(listener.getSyPort()));
		values.put("asyPort", String.valueOf(listener.getAsyPort()));
		values.put("messageLengthSize", String.valueOf(listener.getHeaderLength()));
		values.put("messageLengthSizeIncluded", ESBUtils.parsePropertyBoolean(listener.getIncludeHeaderLength()));
		ServerShell.addSocketIn(listener.getListenerKey(), values);
		ServerShell.startNode();
	}
}
