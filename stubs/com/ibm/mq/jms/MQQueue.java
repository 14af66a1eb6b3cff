/*
 * Stand-in for IBM MQ's JMS queue (IBM MQ cannot be had here): an ActiveMQ queue. Expiry,
 * persistence and priority apply to the messages the queue's senders send; the CCSID, encoding
 * and target client name IBM MQ message formats that the broker has no use for, and are kept.
 */
package com.ibm.mq.jms;

import org.apache.activemq.command.ActiveMQQueue;

public class MQQueue extends ActiveMQQueue {

	private int CCSID;

	private int encoding;

	private int targetClient;

	private long expiry;

	private int persistence;

	private int priority = -1;

	public MQQueue(String name) {
		super(name);
	}

	/**
	 * This stub only stores the value; IBM MQ's queue uses it to convert message text.
	 */
	public void setCCSID(int ccsid) {
		CCSID = ccsid;
	}

	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}

	public void setTargetClient(int targetClient) {
		this.targetClient = targetClient;
	}

	/**
	 * @param expiry in tenths of a second, 0 for none
	 */
	public void setExpiry(int expiry) {
		this.expiry = expiry;
	}

	/**
	 * @param persistence 1 not persistent, 2 persistent
	 */
	public void setPersistence(int persistence) {
		this.persistence = persistence;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * The queue's URI, queue://queueManager/name, with the default queue manager.
	 */
	public String toString() {
		return "queue:///" + getPhysicalName();
	}

	long getExpiry() {
		return expiry;
	}

	int getPersistence() {
		return persistence;
	}

	int getPriority() {
		return priority;
	}
}
