/*
 * Stand-in for IBM MQ's JMS session (IBM MQ cannot be had here): an ActiveMQ session whose queues
 * are MQQueue and whose senders are MQQueueSender.
 */
package com.ibm.mq.jms;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueSender;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQMessageTransformation;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.command.SessionId;

class MQSession extends ActiveMQSession {

	MQSession(ActiveMQConnection connection, SessionId sessionId, int acknowledgeMode, boolean asyncDispatch,
			boolean sessionAsyncDispatch) throws JMSException {
		super(connection, sessionId, acknowledgeMode, asyncDispatch, sessionAsyncDispatch);
	}

	public Queue createQueue(String queueName) throws JMSException {
		checkClosed();
		return new MQQueue(queueName);
	}

	public QueueSender createSender(Queue queue) throws JMSException {
		checkClosed();
		return new MQQueueSender(this, ActiveMQMessageTransformation.transformDestination(queue),
				getConnection().getSendTimeout());
	}
}
