/*
 * Runs every named sub-chain of a flow on the default asynchronous executor and merges their
 * results into the current message. routeMessage registers each chain, runs them with the incoming
 * context and the timeout, and packs the returned contexts into a MergeAggregation. That
 * aggregation is a copy of the registered one, or a LAZY one when none was registered. process
 * then runs the aggregation on the incoming context. With no sub-chains the message passes through
 * unchanged, and a null result from the executor becomes a FlowTimeHandler.
 */
package com.zalroren.esb.processor.route;

import com.google.common.collect.Lists;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.handle.FlowTimeHandler;
import com.zalroren.esb.executor.AsynchronizationExecutor;
import com.zalroren.esb.flow.Flow;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.processor.common.MessageProcessorChain;
import com.zalroren.esb.util.enums.MergeStrategy;

import java.util.List;
import java.util.Vector;

public class AllRouter extends MessageRouter {

    /**
     * flow引用
     */
    private Flow _flow;

    /**
     * 超时时间
     */
    private long _timeout = -1;

    /**
     * 并行执行的子链的名字
     */
    private List<String> _targetList = Lists.newLinkedList();

    /**
     * 此AllRouter需要的Aggregation
     */
    private MergeAggregation _aggregation;


    @Override
    public MessageContext process(MessageContext messageContext) throws ResFlowException, ResFlowHandler {

        MergeAggregation mergeAggregation = (MergeAggregation) routeMessage(messageContext);
        if (null == mergeAggregation) {
            // No sub-chains, so routeMessage returned null and the message goes back as it came
            // in.
            return messageContext;

        } else {
            // The aggregation's result replaces the context; in ARRAY mode, for example, its
            // payload becomes the array of sub-chain payloads.
            messageContext = messageContext.getMessageExecutor().executeProcessor(mergeAggregation, messageContext);

        }

        return messageContext;
    }

    @Override
    public MessageProcessor routeMessage(MessageContext messageContext) throws ResFlowException, ResFlowHandler {
        AsynchronizationExecutor executor = AsynchronizationExecutor.getDefaultExecutor();

        // add all subChain to executor
        if (_targetList.size() == 0) {
            return null;
        }

        for (String subChainName : _targetList) {

            // Chain names are resolved on every call, so setFlow must have been called before
            // routing.
            MessageProcessorChain chain = _flow.getProcessorChain(subChainName);
            // Chains are registered on the shared default executor, which then runs them together
            // with the incoming context and _timeout.
            executor.registryExecutionChain(chain);

        }

        // execute all subChains
        Vector<MessageContext> messageContexts = executor.executeMessageProcessorChains(messageContext, _timeout);

        // generate aggregation
        if (null == messageContexts) {
            // A null result from the executor is reported as a timeout of some sub-process and
            // thrown as a FlowTimeHandler naming this router.
            StringBuffer reason = new StringBuffer();
            reason.append("some subProcess of all-router ");
            reason.append(getName());
            reason.append(" were timeout.");
            throw new FlowTimeHandler(this, reason.toString());

        } else {
            MergeAggregation mergeAggregation;

            if (null == _aggregation) {
                mergeAggregation = new MergeAggregation();
                // Without a registered aggregation LAZY mode is used, which clears the payload but
                // still merges properties and transactions from the results.
                mergeAggregation._mergeMode = MergeStrategy.LAZY;

            } else {
                mergeAggregation = _aggregation.clone();
            }

            mergeAggregation.addMessageContexts(messageContexts);
            return mergeAggregation;

        }

    }


    /**
     * 设置此AllRouter所属于的Flow
     * @param flow
     */
    public void setFlow(Flow flow) {
        this._flow = flow;
    }

    public void addSubProcess(String chainName) {
        _targetList.add(chainName);
    }

    @Override
    public void registryAggregation(Aggregation aggregation) {
        if (aggregation instanceof MergeAggregation) {
            _aggregation = (MergeAggregation) aggregation;

        }
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[AllRouter (");
        MessageProcessorChain chain;

        for (String chainName : _targetList) {
            chain = _flow.getProcessorChain(chainName);
            // Each sub-chain is shown by its first processor, so toString needs the flow to be set
            // and every chain to be non-empty.
            stringBuffer.append(chain.getMessageProcessorChain().get(0).toString());
            stringBuffer.append(" ");

        }

        stringBuffer.append(_aggregation);
        stringBuffer.append(")]");
        return stringBuffer.toString();
    }

    public void setTimeout(long timeout) {
        // 0 keeps the current timeout
        if (timeout == 0) {
            return;
        }
        this._timeout = timeout;

    }
}
