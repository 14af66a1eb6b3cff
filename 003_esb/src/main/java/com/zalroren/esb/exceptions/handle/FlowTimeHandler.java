/*
 * Signal thrown when a flow runs out of time at a processor, reported as ExecuteState.TIMEOUT,
 * with a readable summary from toString.
 */
package com.zalroren.esb.exceptions.handle;

import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.util.enums.ExecuteState;

public class FlowTimeHandler extends ResFlowHandler {

    public FlowTimeHandler(MessageProcessor processor, String msg) {
        super(processor, msg);
    }

    @Override
    public ExecuteState getExecuteState() {
        return ExecuteState.TIMEOUT;
    }

    @Override
    public String toString() {
        // With finisher name Router and reason X this yields "Flow time out at Router." then a
        // newline and "The reason is X"; _finisherId is left out.
        StringBuffer stringBuffer = new StringBuffer();
        
        stringBuffer.append("Flow time out at ");
        stringBuffer.append(this._finisherName);
        stringBuffer.append(".").append("\n");
        stringBuffer.append("The reason is ");
        stringBuffer.append(this._reason);
        
        return stringBuffer.toString();
    }
}
