/*
 * Signal thrown when a processor ends flow execution on purpose, reported as ExecuteState.FINISH,
 * with a readable summary from toString.
 */
package com.zalroren.esb.exceptions.handle;

import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.util.enums.ExecuteState;

public class FlowFinishHandler extends ResFlowHandler {
    
    public FlowFinishHandler(MessageProcessor processor, String msg){
        super(processor, msg);
    }

    @Override
    public ExecuteState getExecuteState() {
        return ExecuteState.FINISH;
    }

    @Override
    public String toString() {
        // With finisher name Router and reason X this yields "Flow execution has been terminated
        // by Router." then a newline and "The reason is X"; _finisherId is left out.
        StringBuffer stringBuffer = new StringBuffer();
        
        stringBuffer.append("Flow execution has been terminated by ");
        stringBuffer.append(this._finisherName);
        stringBuffer.append(".").append("\n");
        stringBuffer.append("The reason is ");
        stringBuffer.append(this._reason);
        
        return stringBuffer.toString();
    }
}
