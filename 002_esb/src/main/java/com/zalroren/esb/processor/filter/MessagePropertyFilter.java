/*
 * Filters messages by a Darnassian expression: completeExpressions passes the element's namespaces
 * to the expression's read, and filterMessage returns the expression's verify result for the
 * message.
 */
package com.zalroren.esb.processor.filter;

import com.zalroren.esb.common.WithNamespaces;
import com.zalroren.esb.darnassian.Darnassian;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.FilterFlowException;
import com.zalroren.esb.message.MessageContext;

public class MessagePropertyFilter extends Filter implements WithNamespaces {

    private Darnassian _propertyExpression;

    /**
     * create property filter
     * @param expression expression in darnassian
     */
    public MessagePropertyFilter(String expression) {
        _propertyExpression = new Darnassian(expression);
    }

    public void completeExpressions() {
        _propertyExpression.read(_namespaces);
    }

    @Override
    public boolean filterMessage(MessageContext messageContext) throws ResFlowException {
        boolean filtePass;
        try {
            // Any exception from verify is rethrown as FilterFlowException carrying the
            // expression's text, so an evaluation failure is reported rather than treated as a
            // plain false.
            filtePass = _propertyExpression.verify(messageContext);
        } catch (Exception e) {
            throw new FilterFlowException("Filter exception: rel " + _propertyExpression + " format invaild.", e);
        }
        return filtePass;
    }

    @Override
    public String toString() {
        return "[PropertyFilter (" + _propertyExpression + ")]";
    }
}
