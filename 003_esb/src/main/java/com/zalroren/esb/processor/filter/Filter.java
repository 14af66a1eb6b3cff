/*
 * Base for processors that let a message through or stop it. Subclasses only decide in
 * filterMessage. process is final, so a rejection always takes the same form: a FlowFiltedHandler
 * naming the filter and the payload.
 */
package com.zalroren.esb.processor.filter;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.handle.FlowFiltedHandler;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;

public abstract class Filter extends MessageProcessor
{

	@Override
    public final MessageContext process(MessageContext messageContext) throws ResFlowException,ResFlowHandler
    {
		boolean isPass = filterMessage(messageContext);
		// A rejected message is signalled by throwing, not by a return value; a passing message
		// comes back unchanged.
		if (false == isPass) {
			StringBuffer reason = new StringBuffer();
			reason.append("message property filter ");
			reason.append(_name);
			reason.append(" returns false for message ");
			reason.append(messageContext.getPayload());
			
			throw new FlowFiltedHandler(this,reason.toString());
		}
		return messageContext;
    }
	
    /**
     * True lets the message continue; false makes process throw.
     */
    public abstract boolean filterMessage(MessageContext messageContext) throws ResFlowException;
}
