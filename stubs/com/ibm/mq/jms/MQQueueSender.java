/*
 * Stand-in for IBM MQ's JMS queue sender (IBM MQ cannot be had here): an ActiveMQ queue sender
 * that takes the expiry, persistence and priority its MQQueue was given.
 */
package com.ibm.mq.jms;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQQueueSender;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.command.ActiveMQDestination;

public class MQQueueSender extends ActiveMQQueueSender {

	MQQueueSender(ActiveMQSession session, ActiveMQDestination destination, int sendTimeout) throws JMSException {
		super(session, destination, sendTimeout);
		if (destination instanceof MQQueue) {
			MQQueue queue = (MQQueue) destination;
			if (queue.getExpiry() > 0) {
				setTimeToLive(queue.getExpiry() * 100);
			}
			if (queue.getPersistence() == 1 || queue.getPersistence() == 2) {
				setDeliveryMode(queue.getPersistence() == 2 ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT);
			}
			if (queue.getPriority() >= 0) {
				setPriority(queue.getPriority());
			}
		}
	}
}
