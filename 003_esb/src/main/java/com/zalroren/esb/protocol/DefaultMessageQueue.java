package com.zalroren.esb.protocol;

import com.zalroren.esb.message.MessageContext;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * wrap the JDK {@code java.util.Queue} factory methods. default implement {@code ConcurrentLinkedQueue}upon
 * {@code MessageContext}
 */
public class DefaultMessageQueue implements MessageQueue
{
	/**
	 * A concurrent queue, since callers enqueue on their threads while the dispatcher dequeues.
	 */
	protected Queue<MessageContext> messageQueue = new ConcurrentLinkedQueue<MessageContext>();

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
