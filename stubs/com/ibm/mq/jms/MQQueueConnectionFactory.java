/*
 * Stand-in for IBM MQ's JMS connection factory (IBM MQ cannot be had here). It connects to the
 * queue manager stand-in, an ActiveMQ broker, at tcp://hostName:port, through the ActiveMQ
 * client; its sessions make MQQueue queues and MQQueueSender senders, and the reply-to queue of a
 * received message is an MQQueue. The queue manager, channel, transport type and CCSID name IBM MQ
 * settings that the broker has no use for; they are kept.
 */
package com.ibm.mq.jms;

import java.net.URI;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.MessageTransformer;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;

public class MQQueueConnectionFactory extends ActiveMQConnectionFactory {

	private String hostName = "localhost";

	private int port = 1414;

	private String queueManager;

	private String channel;

	private int transportType;

	private int CCSID;

	public MQQueueConnectionFactory() {
		setTransformer(new MessageTransformer() {

			public Message producerTransform(Session session, MessageProducer producer, Message message) {
				return message;
			}

			public Message consumerTransform(Session session, MessageConsumer consumer, Message message)
					throws JMSException {
				if (message.getJMSReplyTo() instanceof Queue && !(message.getJMSReplyTo() instanceof MQQueue)) {
					message.setJMSReplyTo(new MQQueue(((Queue) message.getJMSReplyTo()).getQueueName()));
				}
				return message;
			}
		});
	}

	public void setHostName(String hostName) {
		this.hostName = hostName == null ? "localhost" : hostName;
		setBrokerURL(URI.create("tcp://" + this.hostName + ":" + port).toString());
	}

	public void setPort(int port) {
		this.port = port;
		setBrokerURL(URI.create("tcp://" + hostName + ":" + port).toString());
	}

	/**
	 * Stored but never read here, unlike IBM MQ, where the queue manager and channel pick what a
	 * client connection reaches.
	 */
	public void setQueueManager(String queueManager) {
		this.queueManager = queueManager;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setTransportType(int transportType) {
		this.transportType = transportType;
	}

	public void setCCSID(int ccsid) {
		CCSID = ccsid;
	}

	protected ActiveMQConnection createActiveMQConnection(Transport transport, JMSStatsImpl stats) throws Exception {
		return new MQQueueConnection(transport, getClientIdGenerator(), getConnectionIdGenerator(), stats);
	}
}
