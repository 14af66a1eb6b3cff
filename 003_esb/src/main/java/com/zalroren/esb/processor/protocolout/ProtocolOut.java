package com.zalroren.esb.processor.protocolout;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.util.enums.MessageExchangePattern;

/**
 * default implement a simple serial work mode(Send && Receive) protocol out <br>
 * 
 * <br>
 * you may provide java.util.concurrent.Future mode too that upon your custom implements.
 */

public abstract class ProtocolOut extends MessageProcessor
{
	/**
	 * according <code>MessageExchangePattern</code> which keep client & server issue invoke
	 * message.
	 */
	protected MessageExchangePattern _exchangePattern;

	/**
	 * just provide override method override from@see {@link com.zalroren.esb.processor.MessageProcessor}
	 * all protocol type will pull/write message upon <code>MessageContext</code>.
	 * 
	 * @param messageContext
	 */
	public MessageContext process(MessageContext messageContext) throws ResFlowException,
			ResFlowHandler
	{
		// hand to client to execute according custom implement
		Object payload = sendAndReceive(messageContext);

		// Any pattern other than REQUEST_RESPONSE drops the received payload; the send still
		// happens first. A null _exchangePattern throws here, so a setter must run before process.
		if (_exchangePattern.equals(MessageExchangePattern.REQUEST_RESPONSE))
		{
			messageContext.setPayload(payload);
		} else
		{
			messageContext.setPayload(null);
		}

		return messageContext;
	}

	/**
	 * default just implement simple SEND && RECEIVE work mode
	 * 
	 * @param messageContext
	 * @return {@link Object}
	 * @throws ResFlowException
	 */
	public abstract Object sendAndReceive(MessageContext messageContext) throws ResFlowException;

	/**
	 * set the message exchange pattern; only REQUEST_RESPONSE keeps the received payload.
	 * 
	 * @param exchangePattern
	 */
	public void setExchangePattern(MessageExchangePattern exchangePattern)
	{
		_exchangePattern = exchangePattern;
	}

	public void setExchangePattern(String pattern)
	{
		// Case is ignored, so "request_response" is accepted; a name with no matching constant
		// makes valueOf throw IllegalArgumentException, and null throws NullPointerException.
		_exchangePattern = MessageExchangePattern.valueOf(pattern.toUpperCase());
	}

}
