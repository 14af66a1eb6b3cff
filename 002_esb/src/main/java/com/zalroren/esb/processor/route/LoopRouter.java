/*
 * Runs one flow sub-chain again and again on the same message context, either a fixed number of
 * times or while a condition verifies. After each pass it records a clone of the context. A
 * non-zero loop time takes precedence over the condition. When a MergeAggregation has been
 * registered, a clone of it merges the recorded passes into the context; otherwise the incoming
 * context object is returned as the passes left it.
 */
package com.zalroren.esb.processor.route;

import com.zalroren.esb.common.WithNamespaces;
import com.zalroren.esb.darnassian.Darnassian;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.flow.Flow;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.processor.common.MessageProcessorChain;

import java.util.Vector;

public class LoopRouter extends MessageRouter implements WithNamespaces {

    /**
     * flow引用
     */
    private Flow _flow;

    /**
     * 执行的链名
     */
    private String _loopChain;

    /**
     * number to loop
     */
    private int _loopTime = 0;

    /**
     * condition to loop
     */
    private Darnassian _loopCondition;

    /**
     * 此LoopRouter需要的Aggregation
     */
    private MergeAggregation _myAggregation;


    @Override
    public MessageContext process(MessageContext messageContext) throws ResFlowException, ResFlowHandler {

        MessageProcessor processor = routeMessage(messageContext);

        Vector<MessageContext> messageResult = new Vector<MessageContext>();

        // Example: a _loopTime of 3 runs the chain three times and collects three snapshots; with
        // a _loopTime of 0 the condition is checked before each pass, so a first check that is
        // false runs nothing.
        if (_loopTime != 0) {
            for (int index = 0; index < _loopTime; index++) {
                messageContext.getMessageExecutor().executeProcessor(processor, messageContext);
                // Every pass works on the same context, so a clone is stored to keep that pass's
                // state apart from the later ones.
                messageResult.add(messageContext.clone());
            }

        } else {
            while (_loopCondition.verify(messageContext)) {
                messageContext.getMessageExecutor().executeProcessor(processor, messageContext);
                messageResult.add(messageContext.clone());

            }

        }

        // generate aggregation
        if (null != _myAggregation) {

            // A clone collects this call's passes, so concurrent calls do not share a result list.
            MergeAggregation aggregation = _myAggregation.clone();
            aggregation.addMessageContexts(messageResult);
            messageContext = messageContext.getMessageExecutor().executeProcessor(aggregation, messageContext);

        }

        return messageContext;
    }

    /**
     * 根据请求的路由规则，确定执行哪条MessageProcessorChain
     */
    @Override
    public MessageProcessor routeMessage(MessageContext messageContext) {

        // Only the chain name is resolved here; the looping happens in process.
        return _flow.getProcessorChain(_loopChain);
    }

    /**
     * 设置此LoopRouter所属于的Flow
     * @param flow
     */
    public void setFlow(Flow flow) {
        this._flow = flow;
    }

    public void setLoopChain(String chainName) {
        this._loopChain = chainName;
    }

    public void setLoopTime(int time) {
        this._loopTime = time;
    }

    public void setLoopCondition(String condition) {
        _loopCondition = new Darnassian(condition);
    }

    /**
     * Reads the loop condition with the router's namespaces.
     */
    public void completeExpressions() {
        // There is nothing to read without a condition, as when only a loop time is set.
        if (_loopCondition != null) {
            _loopCondition.read(_namespaces);
        }
    }

    @Override
    public void registryAggregation(Aggregation aggregation) {
        if (aggregation instanceof MergeAggregation) {
            _myAggregation = (MergeAggregation) aggregation;

        }
    }

}
