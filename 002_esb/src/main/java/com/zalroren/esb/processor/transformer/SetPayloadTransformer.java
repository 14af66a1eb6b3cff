/*
 * Replaces a message's payload with the string its Darnassian expression yields for that message.
 * process passes the whole MessageContext, not its payload, into transform. setPayloadString must
 * run before completeExpressions, which reads the expression with the element's namespaces.
 */
package com.zalroren.esb.processor.transformer;

import com.zalroren.esb.common.WithNamespaces;
import com.zalroren.esb.darnassian.Darnassian;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.message.MessageContext;

public class SetPayloadTransformer extends Transformer implements WithNamespaces {

    private Darnassian _payloadString;

    public SetPayloadTransformer() {
        super();
    }

    public void completeExpressions() {
        _payloadString.read(_namespaces);
    }

    @Override
    public MessageContext process(MessageContext messageContext) throws ResFlowException, ResFlowHandler {
        Object result = transform(messageContext);
        messageContext.setPayload(result);
        return messageContext;
    }

    public Object transform(final Object src) {
        // The cast fails for any argument that is not a MessageContext.
        return _payloadString.perform((MessageContext) src);
    }

    public void setPayloadString(String payloadString) {
        _payloadString = new Darnassian(payloadString);
    }

    @Override
    public String toString() {
        return "[SetPayloadTransformer (" + _payloadString + ")]";
    }
}
