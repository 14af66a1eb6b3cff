/*
 * Picks which named processor chain of the owning flow handles a message by testing each
 * registered RouteFilter against it, falling back to the default chain name when no filter
 * accepts. In single mode the first accepting filter wins. With executeAll set, every accepting
 * filter's chain is collected, and two or more chains are run together through the default
 * AsynchronizationExecutor. Their result contexts are then handed to a MergeAggregation, which
 * becomes the processor to run. process calls routeMessage and passes the chosen processor to the
 * message's own executor, so setFlow must be called before any routing, since every chain lookup
 * goes through _flow.
 */
package com.zalroren.esb.processor.route;

import com.google.common.collect.Lists;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.handle.FlowTimeHandler;
import com.zalroren.esb.exceptions.runtime.RouteFailedFlowException;
import com.zalroren.esb.executor.AsynchronizationExecutor;
import com.zalroren.esb.flow.Flow;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.processor.common.MessageProcessorChain;
import com.zalroren.esb.util.enums.MergeStrategy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RouterChoice extends MessageRouter {

    private String _routerName;
    private boolean _executeAll;
    private Flow _flow;
    /**
     * Maps each filter to the chain name it selects. Being a HashMap, filters are tested in hash
     * order rather than the order addRoutePair was called, and putting an equal filter again
     * replaces its chain name.
     */
    private Map<RouteFilter, String> _routePairMap = new HashMap<RouteFilter, String>();
    private String _defaultExpressionChain;
    private Vector<MessageContext> _messageContexts = new Vector<MessageContext>();
    /**
     * Template stored by registryAggregation; multiRouter works on a clone of it for each call
     * rather than on this instance.
     */
    private MergeAggregation _aggregation;

    public void setExecuteAll(boolean executeAll) {
        this._executeAll = executeAll;
    }

    public void setRouterName(String routerName) {
        this._routerName = routerName;
    }

    public void addRoutePair(RouteFilter filter, String chainName) {
        _routePairMap.put(filter, chainName);
    }

    public void setDefaultExpressionChain(String defaultExpressionChain) {
        this._defaultExpressionChain = defaultExpressionChain;
    }

    /**
     * A null result from either branch is reported by process as RouteFailedFlowException.
     */
    public MessageProcessor routeMessage(MessageContext messageContext) throws ResFlowHandler, ResFlowException {
        if (_executeAll) {
            return multiRouter(messageContext);
        } else {
            return singleRouter(messageContext);
        }
    }

    /**
     * only one sub-process will be executed.
     *
     * @param messageContext message context
     * @return MessageProcessor
     */
    private MessageProcessor singleRouter(MessageContext messageContext) {
        // Stops at the first filter that accepts; because HashMap order is not insertion order,
        // when several filters accept, which one wins depends on hashing.
        Iterator<Map.Entry<RouteFilter, String>> iterator = _routePairMap.entrySet().iterator();
        String chainName = null;
        while (iterator.hasNext()) {
            Map.Entry<RouteFilter, String> entry = iterator.next();
            RouteFilter key = entry.getKey();
            String val = entry.getValue();
            if (key.filteMessage(messageContext) == true) {
                chainName = val;
                break;
            }
        }

        // No filter matched, so the default chain is used; if no default was set, chainName stays
        // null and is passed to the flow as it is.
        if (null == chainName) {
            chainName = _defaultExpressionChain;
        }
        return _flow.getProcessorChain(chainName);
    }

    /**
     * multiply sub-process will be executed.
     *
     * @param messageContext message context
     * @return MessageProcessor
     */
    private MessageProcessor multiRouter(MessageContext messageContext) throws ResFlowHandler, ResFlowException {
        // get target chain name
        Iterator<Map.Entry<RouteFilter, String>> iterator = _routePairMap.entrySet().iterator();
        // Unlike singleRouter, keeps every accepting chain name, in the map's iteration order.
        List<String> targetList = Lists.newLinkedList();
        while (iterator.hasNext()) {
            Map.Entry<RouteFilter, String> entry = iterator.next();
            RouteFilter key = entry.getKey();
            String val = entry.getValue();
            if (key.filteMessage(messageContext) == true) {
                targetList.add(val);
            }
        }

        // no target or only one target: behave as single router.
        if (targetList.size() == 0) {
            return _flow.getProcessorChain(_defaultExpressionChain);
        } else if (targetList.size() == 1) {
            return _flow.getProcessorChain(targetList.get(0));
        }
        // run all chains asynchronously.
        AsynchronizationExecutor executor = AsynchronizationExecutor.getDefaultExecutor();
        // Each target chain is registered with the default executor before the single call below
        // runs them all.
        for (String subChainName : targetList) {
            MessageProcessorChain chain = _flow.getProcessorChain(subChainName);
            executor.registryExecutionChain(chain);
        }
        // The -1L argument is passed to the executor unchanged; a null result is taken to mean at
        // least one sub-chain timed out, which is thrown from here as FlowTimeHandler.
        Vector<MessageContext> messageContexts = executor.executeMessageProcessorChains(messageContext, -1L);
        if (null == messageContexts) {
            StringBuffer reason = new StringBuffer();
            reason.append("some subProcess of choice-router ");
            reason.append(this.getName());
            reason.append(" were timeout.");
            throw new FlowTimeHandler(this, reason.toString());
        }
        // do aggregation with default behavior:
        MergeAggregation mergeAggregation = null;
        // Without a registered aggregation, a fresh MergeAggregation in LAZY merge mode is used.
        if (null == _aggregation) {
            mergeAggregation = new MergeAggregation();
            mergeAggregation._mergeMode = MergeStrategy.LAZY;
        } else {
            mergeAggregation = _aggregation.clone();
        }
        // The returned aggregation holds the sub-chain results and is itself the processor that
        // process then executes on the original context.
        mergeAggregation.addMessageContexts(messageContexts);
        return mergeAggregation;
    }

    public void setFlow(Flow flow) {
        this._flow = flow;
    }

    public void registryAggregation(Aggregation aggregation) {
        // Only a MergeAggregation is kept; any other Aggregation is ignored and the previous value
        // stays.
        if (aggregation instanceof MergeAggregation) {
            this._aggregation = (MergeAggregation) aggregation;
        }
    }

    @Override
    public MessageContext process(MessageContext messageContext) throws ResFlowException, ResFlowHandler {
        MessageProcessor processor = routeMessage(messageContext);
        if (processor != null) {
            //not execute sub-processor recursively.
            messageContext.getMessageExecutor().executeProcessor(processor, messageContext);
        } else {
            throw new RouteFailedFlowException("Can't find route chain");
        }
        return messageContext;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[ChoiceRouter (");
        MessageProcessorChain chain;
        stringBuffer.append("default:");
        // Needs a default chain name that the flow resolves; the first processor of each chain
        // stands for the whole chain, giving output shaped like [ChoiceRouter (default:P0 F1:P1
        // F2:P2)].
        chain = _flow.getProcessorChain(_defaultExpressionChain);
        stringBuffer.append(chain.getMessageProcessorChain().get(0).toString());
        Iterator<Map.Entry<RouteFilter, String>> iter = _routePairMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<RouteFilter, String> entry = iter.next();
            RouteFilter key = entry.getKey();
            String val = entry.getValue();
            chain = _flow.getProcessorChain(val);
            stringBuffer.append(" ");
            stringBuffer.append(key.toString());
            stringBuffer.append(":");
            //by side effect of the chain composing, the chain always has only one processor.
            stringBuffer.append(chain.getMessageProcessorChain().get(0).toString());
        }
        stringBuffer.append(")]");
        return stringBuffer.toString();
    }

}
