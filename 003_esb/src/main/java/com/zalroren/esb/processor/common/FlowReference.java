/*
 * Hands the message context to a sub flow chosen by name. The sub flow is looked up on every call
 * from the group of the flow currently running, and its result becomes this processor's result.
 */
package com.zalroren.esb.processor.common;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.SubFlowNotFoundFlowException;
import com.zalroren.esb.flow.SubFlowConstruct;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;

public class FlowReference extends MessageProcessor {

    private String subFlowName;

    public FlowReference(String subFlowName) {
        this.subFlowName = subFlowName;
    }

    @Override
    public MessageContext process(MessageContext ctx) throws ResFlowException, ResFlowHandler {
        // Resolving at process time means the name is only checked when a message reaches this
        // step, not when the definition is parsed.
        SubFlowConstruct flowConstruct = ctx.getFlowContext().getFlowConstruct().getFlowGroup().getSubFlow(subFlowName);
        if (null == flowConstruct) {
            // An unknown name stops the message with SubFlowNotFoundFlowException.
            throw new SubFlowNotFoundFlowException("Can't find flow:" + subFlowName);
        }
        return flowConstruct.process(ctx);
    }

    @Override
    public boolean equals(Object messageProcessor) {
        // Only identity counts, so two references to the same sub flow are unequal, and chains
        // holding them never compare equal.
        if (this == messageProcessor) {
            return true;
        }
        return false;
    }
}
