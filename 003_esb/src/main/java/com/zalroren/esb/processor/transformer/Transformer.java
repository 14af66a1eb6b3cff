package com.zalroren.esb.processor.transformer;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;

/**
 * 
 * default provide you simple use ResESB. message payload transform <br>
 * some maybe defined for complex,such as like ivk app,for little tired ,we not detail implement,if
 * u need it, please write custom.
 */
public abstract class Transformer extends MessageProcessor
{
	public MessageContext process(MessageContext messageContext) throws ResFlowException,
			ResFlowHandler
	{
		// default just do payload change flag
		Object obj = messageContext.getPayload();
		// The returned object replaces the payload even when it is null, so a transform that
		// returns null clears the payload.
		obj = transform(obj);
		messageContext.setPayload(obj);
		return messageContext;
	}

	public abstract Object transform(Object object) throws ResFlowException;
}
