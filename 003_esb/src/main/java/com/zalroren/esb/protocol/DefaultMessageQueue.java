package com.zalroren.esb.protocol;

import com.zalroren.esb.message.MessageContext;

import java.util.LinkedList;
import java.util.Queue;

/**
 * wrap the JDK {@code java.util.Queue} factory methods. default implement {@code LinkedList}upon
 * {@code MessageContext}
 */
public class DefaultMessageQueue implements MessageQueue
{
	/**
	 * LinkedList is not synchronized, so an enqueue and a dequeue on different threads are not
	 * guarded by this class.
	 */
	protected Queue<MessageContext> messageQueue = new LinkedList<MessageContext>();

	@Override
	public void enqueue(MessageContext message)
	{
		messageQueue.offer(message);

	}

	@Override
	public MessageContext dequeue()
	{
		// Returns null on an empty queue instead of blocking; the dispatcher loop relies on that
		// to sleep.
		return messageQueue.poll();
	}

}
