/*
 * General flow exception whose constructors pass a message and an optional cause straight to the
 * parent type.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

public class ResFlowRuntimeException extends ResFlowException {

    public ResFlowRuntimeException(String msg){
        super(msg);
    }

    public ResFlowRuntimeException(String msg, Throwable cause){
        super(msg , cause);
    }
}
