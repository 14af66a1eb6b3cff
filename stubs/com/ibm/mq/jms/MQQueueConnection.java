/*
 * Stand-in for IBM MQ's JMS connection (IBM MQ cannot be had here): an ActiveMQ connection whose
 * sessions are MQSession.
 */
package com.ibm.mq.jms;

import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;
import org.apache.activemq.util.IdGenerator;

class MQQueueConnection extends ActiveMQConnection {

	MQQueueConnection(Transport transport, IdGenerator clientIdGenerator, IdGenerator connectionIdGenerator,
			JMSStatsImpl stats) throws Exception {
		super(transport, clientIdGenerator, connectionIdGenerator, stats);
	}

	public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
		checkClosedOrFailed();
		ensureConnectionInfoSent();
		return new MQSession(this, getNextSessionId(), transacted ? Session.SESSION_TRANSACTED : acknowledgeMode,
				isDispatchAsync(), isAlwaysSessionAsync());
	}
}
