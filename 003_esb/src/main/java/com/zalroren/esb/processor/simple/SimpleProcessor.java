/*
 * Adapts a step that only acts on the context: process hands it to the subclass's onCall, then
 * returns that same context, so onCall's changes travel onward.
 */
package com.zalroren.esb.processor.simple;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;

public abstract class SimpleProcessor extends MessageProcessor
{

	public MessageContext process(MessageContext messageContext) throws ResFlowException,
			ResFlowHandler
	{
		onCall(messageContext);
		return messageContext;
	}

	public abstract void onCall(MessageContext messageContext) throws ResFlowException;

}
