/*
 * Runs a user-supplied CustomComponent class, named by the inherited _className, and replaces the
 * message payload with whatever its processMessage returns.
 */
package com.zalroren.esb.processor.simple;

import com.zalroren.esb.custom.CustomComponent;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.CustomJavaFlowException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.custom.CustomProcessor;

public class JavaComponent extends CustomProcessor {

    public JavaComponent() {
    }

    @Override
    public void invokeCustomBusiness(MessageContext messageContext) throws ResFlowException {
        // createCustomInstance is called for each message and sits outside the try, so its own
        // failures are not wrapped below.
        CustomComponent component = createCustomInstance(_className);
        try {
            Object payload = component.processMessage(messageContext);
            messageContext.setPayload(payload);
        } catch (Exception e) {
            // Any exception from the component is wrapped in CustomJavaFlowException naming the
            // class, and the payload is left unchanged.
            throw new CustomJavaFlowException("Customer Java Component " + _className + " exception.", e);
        }
    }

    @Override
    public String toString() {
        return "[JavaComponent (" + _className + ")]";
    }
}
