package com.zalroren.esb.protocol;

import com.zalroren.esb.message.MessageContext;

/**
 * the inferface abstract class. provide wrap the JDK
 * {@link java.util.LinkedList} data structure methods <br>
 * simple two method: enqueue/dequeue while implements.<br>
 */
public interface MessageQueue
{

	/**
	 * Adds the message at the tail, giving first-in, first-out order.
	 */
	public void enqueue(MessageContext message);

	/**
	 * Returns null when nothing is queued.
	 */
	public MessageContext dequeue();

}
