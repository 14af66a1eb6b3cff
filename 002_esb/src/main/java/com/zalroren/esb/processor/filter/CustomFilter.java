/*
 * Runs a user-supplied component as a filter: the component's Boolean result decides whether the
 * message passes, and a false result stops it by throwing FlowFiltedHandler.
 */
package com.zalroren.esb.processor.filter;

import com.zalroren.esb.custom.CustomComponent;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.handle.FlowFiltedHandler;
import com.zalroren.esb.exceptions.runtime.CustomJavaFlowException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.custom.CustomProcessor;

public class CustomFilter extends CustomProcessor {

    @Override
    public void invokeCustomBusiness(MessageContext messageContext) throws ResFlowException, ResFlowHandler {
        CustomComponent component = createCustomInstance(_className);
        boolean isPass;
        try {
            // The cast and unboxing happen inside the try, so a non-Boolean result or a null one
            // surfaces as CustomJavaFlowException rather than a raw ClassCastException or
            // NullPointerException.
            isPass = (Boolean) component.processMessage(messageContext);
        } catch (Exception e) {
            throw new CustomJavaFlowException("Customer Java Filter "+_className+" exception.", e);
        }
        if (!isPass) {
            throw new FlowFiltedHandler(this, "custom JAVA filter returns false for message " + messageContext.getPayload());
        }
    }

    @Override
    public String toString() {
        return "[CustomerFilter (" +_className+")]";
    }

}
