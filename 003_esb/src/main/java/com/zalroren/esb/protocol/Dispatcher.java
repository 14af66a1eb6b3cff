package com.zalroren.esb.protocol;

import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.util.enums.ProcessPattern;

/**
 * message dispatcher abstract API, which provide work like a <b>message router</b> or we may
 * <b>message dispatcher</b>.</br>
 * 
 * Two <code>ProcessPattern</code>: <br>
 * 
 * {@link ProcessPattern#SYNCHRONIZATION} sync dispatch message. <br>
 * {@link ProcessPattern#ASYNCHRONIZATION} provide queue cache dispatch. <br>
 * 
 */
public interface Dispatcher
{

	/**
	 * for dispatcher register list,messageReceiver be added current dispatch struct.
	 * 
	 * @see MessageReceiver
	 * @param messageReceiver
	 */
	public void registerMessageReceiver(MessageReceiver messageReceiver);

	/**
	 * like {@link #registerMessageReceiver(MessageReceiver)} <br>
	 * 
	 * @param messageReceiver
	 */
	public void unregisterMessageReceiver(MessageReceiver messageReceiver);

	/**
	 * find message response which matching current <code>MessageContext</code> upon protocol
	 * message type impl.
	 * 
	 * @see MessageContext
	 * @param messageContext
	 * @return {@link MessageReceiver}
	 */
	public MessageReceiver lookupMessageReceiver(MessageContext messageContext);

	/**
	 * true current dispatcher is listening and working <br>
	 * false otherwise.<br>
	 * 
	 * @return
	 */
	public boolean isListening();

	/**
	 * initiate and start dispatcher thread upon ProcessPattern mode etc....
	 * 
	 * @return isListening
	 */
	public boolean startListening();

	/**
	 * stop dispatch instance listening mode.
	 */
	public boolean stopListening();

	/**
	 * hand the arrived message to a processor according to the {@link ProcessPattern}. <br>
	 * like a model:
	 * 
	 * <pre>
	 * if (ProcessPattern.SYNCHRONIZATION == _processPattern)
	 * {
	 * 	lookupMessageReceiver(messageContext);
	 * } else
	 * {
	 * 	_messageQueue.enqueue(messageContext);
	 * }
	 * </pre>
	 * 
	 * 
	 * @param messageContext
	 */
	public void dispatchMessage(MessageContext messageContext);

	/**
	 * default setting {@link ProcessPattern#SYNCHRONIZATION}
	 * 
	 * @param pattern
	 */
	public void setProcessPattern(ProcessPattern pattern);
}
