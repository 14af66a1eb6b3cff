/*
 * Describes a sub-flow by a flow name plus a separate name and id, and processes a message by
 * handing it to the main chain it inherits. Two sub-flows count as equal when their flow names and
 * main chains are equal.
 */
package com.zalroren.esb.flow;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.message.MessageContext;

public class SubFlowConstruct extends AbstractFlow {
    private String flowName;
    private String _name;
    private String _id;

    public void setName(String name) {
        _name = name;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public String getId() {
        return _id;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public String getFlowName() {
        return flowName;
    }

    /**
     * Runs the sub-flow's processors on the message.
     */
    public MessageContext process(MessageContext messageContext) throws ResFlowException, ResFlowHandler {
        // The message goes straight to the main chain, and any exception the chain throws reaches
        // the caller unchanged.
        return getFlowMainchain().process(messageContext);
    }


    @Override
    public boolean equals(Object messageProcessor) {

        if (this == messageProcessor) return true;

        if (messageProcessor instanceof SubFlowConstruct) {
            SubFlowConstruct subFlow = (SubFlowConstruct) messageProcessor;
            // Only flowName and the main chain decide equality; _name and _id are ignored.
            // flowName must be set on this instance or this call throws.
            if (!this.flowName.equals(subFlow.flowName))
                return false;
            if (!this.getFlowMainchain().equals(subFlow.getFlowMainchain()))
                return false;

        } else return false;

        return true;
    }


}
