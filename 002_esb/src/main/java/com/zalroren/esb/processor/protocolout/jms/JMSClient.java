/*
 * Sends a flow message through an IBM MQ connector taken from the engine's global configuration.
 * Each call first writes the connector's manager settings and this endpoint's queues, timeout and
 * topic flag to ServerShell under the endpoint id, and SoaMqConnector then sends by that id. Topic
 * mode does not go through SoaMqConnector: it publishes over a JMS connection that it opens and
 * closes for each message. Queue mode sends, and for request-response it blocks for a reply.
 * setMQConnector must be called before sendAndReceive, which reads every connector value.
 */
package com.zalroren.esb.processor.protocolout.jms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Session;

import com.ibm.mq.jms.MQQueueConnectionFactory;

import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.engine.globalconfiguration.configurations.MQConnector;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.JMSSenderException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.mq.connector.SoaMqConnector;
import com.zalroren.esb.processor.protocolout.ProtocolOut;
import com.zalroren.esb.protocol.server.ServerShell;
import com.zalroren.esb.util.enums.MessageExchangePattern;

/**
 * JMS出站端点: sends the payload's text to the send queue (or publishes it on the topic) of its MQ
 * connector and, for a queue with
 * request-response, waits up to the timeout (seconds) for the reply on the receive queue. It
 * reaches SoaMqConnector through the sections ServerShell writes under its id.
 */
public class JMSClient extends ProtocolOut {

	private String _sendQName;

	private String _receiveQName;

	private MQConnector _connector;

	private boolean _useTopic;

	/**
	 * Stays -1 until setTimeout is called, and is passed unchanged to ServerShell and
	 * SoaMqConnector.
	 */
	private int _timeout = -1;

	public void setSendQName(String sendQName) {
		_sendQName = sendQName;
	}

	public void setReceiveQName(String receiveQName) {
		_receiveQName = receiveQName;
	}

	public void setMQConnector(String connectorRef) {
		// The reference is looked up as a JMS connector and cast to MQConnector, so it must name
		// an MQ connector definition or the cast throws ClassCastException.
		_connector = (MQConnector) EsbEngine.engineInstance().getGlobalConfigurations()
				.refConnector(connectorRef, ConfigurationType.JMSConnector);
	}

	public void setUseTopic(boolean useTopic) {
		_useTopic = useTopic;
	}

	public void setTimeout(int timeout) {
		_timeout = timeout;
	}

	@Override
	public Object sendAndReceive(MessageContext messageContext) throws ResFlowException {
		Map<String, String> values = new HashMap<String, String>();
		values.put("qMgrType", _connector.getMgrType());
		values.put("qMgrHost", _connector.getMgrHost());
		values.put("qMgrPort", _connector.getMgrPort());
		values.put("qMgrChannelName", _connector.getMgrChannelName());
		values.put("qMgr", _connector.getMgr());
		values.put("qSendQName", _sendQName);
		values.put("qReceiveQName", _receiveQName);
		values.put("qTimeout", String.valueOf(_timeout));
		values.put("qUseTopic", String.valueOf(_useTopic));
		// Registered on every call and before any send, so SoaMqConnector finds the current queues
		// and connection settings under getId().
		ServerShell.addJMSOut(getId(), values);
		if (_useTopic) {
			publish(messageContext.getPayload().toString());
			return null;
		}
		byte[] message = messageContext.getPayload().toString().getBytes();
		// Any other exchange pattern sends one way and returns null without waiting for a reply.
		if (MessageExchangePattern.REQUEST_RESPONSE.equals(_exchangePattern)) {
			byte[] reply = SoaMqConnector.getInstance().sendReceive(getId(), message, _timeout);
			// A null reply becomes a JMSSenderException naming both queues and the timeout.
			if (reply == null) {
				throw new JMSSenderException("No reply from " + _sendQName + " on " + _receiveQName + " within "
						+ _timeout + " seconds.");
			}
			return new String(reply);
		}
		if (!SoaMqConnector.getInstance().send(getId(), message)) {
			throw new JMSSenderException("Can't send to " + _sendQName + ".");
		}
		return null;
	}

	/**
	 * Publishes the text on the topic; a queue connector sends to queues only.
	 */
	private void publish(String text) throws ResFlowException {
		MQQueueConnectionFactory factory = new MQQueueConnectionFactory();
		try {
			factory.setHostName(_connector.getMgrHost());
			// The port is stored as a string; a non-numeric value fails here and is reported as a
			// publish failure.
			factory.setPort(Integer.parseInt(_connector.getMgrPort()));
			factory.setQueueManager(_connector.getMgr());
			factory.setChannel(_connector.getMgrChannelName());
			Connection connection = factory.createConnection();
			try {
				Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				session.createProducer(session.createTopic(_sendQName)).send(session.createTextMessage(text));
			} finally {
				// Closing in finally releases the connection even when the send throws.
				connection.close();
			}
		} catch (Exception e) {
			throw new JMSSenderException("Can't publish to " + _sendQName + ".", e);
		}
	}

	@Override
	public String toString() {
		return "[JMSClient (" + _sendQName + " " + _receiveQName + " " + _exchangePattern + ")]";
	}
}
