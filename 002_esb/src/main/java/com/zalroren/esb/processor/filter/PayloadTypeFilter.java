/*
 * Passes a message when its payload is an instance of the named class, which is loaded through
 * ESBUtils on each call.
 */
package com.zalroren.esb.processor.filter;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.FilterFlowException;
import com.zalroren.esb.message.MessageContext;

public class PayloadTypeFilter extends Filter {

    private String _className;

    public PayloadTypeFilter(String className) {
        _className = className;
    }

    @Override
    public boolean filterMessage(MessageContext messageContext) throws ResFlowException {
        try {
            Class<?> classType = ESBUtils.loadClass(_className);
            Object payload = messageContext.getPayload();
            // isInstance also accepts subclasses and implementations, and it returns false for a
            // null payload; any exception above, not only a missing class, becomes
            // FilterFlowException.
            return classType.isInstance(payload);
        } catch (Exception e) {
            throw new FilterFlowException("Filter error: class "+_className+" does not exist.", e);
        }
    }

    @Override
    public String toString() {
        return "[TypeFilter (" + _className + ")]";
    }
}
