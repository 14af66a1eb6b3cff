/*
 * Signal thrown when a processor filters the message out, reported as ExecuteState.FILTED, with a
 * readable summary from toString.
 */
package com.zalroren.esb.exceptions.handle;

import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.util.enums.ExecuteState;

public class FlowFiltedHandler extends ResFlowHandler {

    public FlowFiltedHandler(MessageProcessor processor, String msg) {
        super(processor, msg);
    }

    @Override
    public ExecuteState getExecuteState() {
        return ExecuteState.FILTED;
    }

    @Override
    public String toString()  {
        // With finisher name Router and reason X this yields "Message has been filted at
        // Router.The reason is X", with no space or line break after the period; _finisherId is
        // left out.
        StringBuffer stringBuffer = new StringBuffer();
        
        stringBuffer.append("Message has been filted at ");
        stringBuffer.append(this._finisherName);
        stringBuffer.append(".");
        stringBuffer.append("The reason is ");
        stringBuffer.append(this._reason);
        
        return stringBuffer.toString();
    }
}
