/*
 * Adds node start-up to listener registration. Each register call first stores the listener by key
 * through MessageServer. It then copies the listener's settings as text values into a map, hands
 * them to ServerShell under the listener's key, and starts the node. Logging off is inherited, so
 * it only drops the listener from the map.
 */
package com.zalroren.esb.protocol.server.message;

import java.util.HashMap;
import java.util.Map;

import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.engine.globalconfiguration.configurations.MQConnector;
import com.zalroren.esb.exceptions.runtime.ResFlowStartException;
import com.zalroren.esb.protocol.jms.JMSListener;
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
		// Every value is stored as text. Numbers go through String.valueOf, and the include-header
		// flag goes through ESBUtils.parsePropertyBoolean.
		values.put("syPort", String.valueOf(listener.getSyPort()));
		values.put("asyPort", String.valueOf(listener.getAsyPort()));
		values.put("messageLengthSize", String.valueOf(listener.getHeaderLength()));
		values.put("messageLengthSizeIncluded", ESBUtils.parsePropertyBoolean(listener.getIncludeHeaderLength()));
		ServerShell.addSocketIn(listener.getListenerKey(), values);
		ServerShell.startNode();
	}

	public void registerJMSListener(JMSListener listener) throws ResFlowStartException {
		// The listener enters the map before the connector check, so it stays registered even when
		// the check below throws.
		super.registerJMSListener(listener);
		MQConnector connector = listener.getMQConnector();
		if (connector == null) {
			throw new ResFlowStartException("No JMSConnector for " + listener.getListenerKey() + ".");
		}
		Map<String, String> values = new HashMap<String, String>();
		values.put("qMgrType", connector.getMgrType());
		values.put("qMgrHost", connector.getMgrHost());
		values.put("qMgr", connector.getMgr());
		values.put("qMgrPort", connector.getMgrPort());
		values.put("qMgrChannelName", connector.getMgrChannelName());
		values.put("qSendQName", listener.getSendQName());
		values.put("qReceiveQName", listener.getReceiveQName());
		// The flag is inverted: a listener that uses reply-to gets NO here, while null or false
		// gives YES.
		values.put("qListenerUseDefaultSndQueue", Boolean.TRUE.equals(listener.useReplyTo()) ? "NO" : "YES");
		values.put("qUseTopic", String.valueOf(listener.getUseTopic()));
		values.put("qDurableSubscriber", String.valueOf(listener.getDurable()));
		values.put("qClientID", listener.getClientID());
		ServerShell.addJMSIn(listener.getListenerKey(), values);
		// The node keeps one connection, which a durable subscription's client id needs.
		ResSystem.getConfig().setProperty(listener.getListenerKey(), "qUseConnectionPooling", "YES");
		// The node is started last, after every value and the pooling property have been set.
		ServerShell.startNode();
	}
}
