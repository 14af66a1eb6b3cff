/*
 * Exceptions used as flow signals recording which processor stopped the flow and why; each
 * subclass reports its ExecuteState.
 */
package com.zalroren.esb.exceptions;

import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.util.enums.ExecuteState;

public abstract class ResFlowHandler extends Exception {
    
    public String _finisherId;
    public String _finisherName;
    public String _reason;
    
    public ResFlowHandler(MessageProcessor processor, String msg) {
        // processor must not be null; the Throwable message stays null, so the reason is kept only
        // in _reason.
        _finisherId = processor.getId();
        _finisherName = processor.getName();
        _reason = msg;
    }

    public abstract ExecuteState getExecuteState();

}
