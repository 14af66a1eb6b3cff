package com.zalroren.esb.protocol.server.message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.exceptions.runtime.ResFlowStartException;
import com.zalroren.esb.protocol.jms.JMSListener;
import com.zalroren.esb.protocol.message.MessageListener;
import com.zalroren.esb.protocol.socket.SocketListener;

/**
 * 消息服务: the socket and JMS listeners of the flows, by their key, to which the service nodes
 * hand the messages they receive.
 */
public abstract class MessageServer {

	/**
	 * There is one listener per key. Registering a second listener under a key replaces the first,
	 * and ConcurrentHashMap rejects a null key or listener.
	 */
	protected Map<String, MessageListener> _listeners = new ConcurrentHashMap<String, MessageListener>();

	public void registerSocketListener(SocketListener listener) {
		_listeners.put(listener.getListenerKey(), listener);
	}

	public void logOffSocketListener(SocketListener listener) {
		// This removes whatever is registered under the key, even when that is a different
		// listener.
		_listeners.remove(listener.getListenerKey());
	}

	public void registerJMSListener(JMSListener listener) throws ResFlowStartException {
		_listeners.put(listener.getListenerKey(), listener);
	}

	public void logOffJMSListener(JMSListener listener) {
		_listeners.remove(listener.getListenerKey());
	}

	/**
	 * Runs the flow of the listener registered under the key on the message.
	 * 
	 * @return the flow's answer, or null when it has none or no listener has the key.
	 */
	public String receiveAndResponse(String message, String key) {
		// A null key throws NullPointerException here rather than reaching the "no flow" branch.
		MessageListener listener = _listeners.get(key);
		if (listener == null) {
			ESBUtils.logError("No flow listens on " + key + ".");
			return null;
		}
		return listener.receiveProtocolMessage(message);
	}
}
