package com.zalroren.esb.protocol;

import com.zalroren.esb.common.InboundEndPoint;
import com.zalroren.esb.message.MessageContext;

/**
 * A receiver is found by its protocol and by getKeyProperty values that must equal the message's
 * properties for every protocol key.
 */
public interface MessageReceiver extends InboundEndPoint
{

	/**
	 * all message receiver when receiving {@link MessageContext} which message arrive endpoint,
	 * execution this APIs execute app flow.
	 * 
	 * @param originalMessage
	 */
	public void startFlowExecution(MessageContext originalMessage);

	/**
	 * get the value of a protocol key, used to lookup the receiver (usually used in
	 * {@link com.zalroren.esb.protocol.common.AwesomeDispatcher#lookupMessageReceiver(MessageContext)})
	 * 
	 * @param key
	 * @return {@code Object}
	 */
	public Object getKeyProperty(String key);

}
