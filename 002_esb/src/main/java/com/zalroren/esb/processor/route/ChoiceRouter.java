/*
 * Picks one sub-chain of a flow for a message and runs it. Filters are tried in the order they
 * were added, since the map is a LinkedHashMap, and the first whose filteMessage returns true
 * names the chain. When no filter matches, the default chain name is used. process runs the chosen
 * chain through the message's executor and fails with RouteFailedFlowException when the lookup
 * gives no chain.
 */
package com.zalroren.esb.processor.route;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.RouteFailedFlowException;
import com.zalroren.esb.flow.Flow;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.processor.common.MessageProcessorChain;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChoiceRouter extends MessageRouter {
    /**
     * process name
     */
    private String _routerName;

    /**
     * execute all
     */
    private boolean _executeAll;

    /**
     * flow引用
     */
    private Flow _flow;

    /**
     * 路由对
     */
	private Map<RouteFilter, String> _routePairMap = new LinkedHashMap<RouteFilter, String>();

    /**
     * default expression chain
     */
    private String _defaultExpressionChain;

    @Override
    public MessageContext process(MessageContext messageContext) throws ResFlowException, ResFlowHandler {

        MessageProcessor processor = routeMessage(messageContext);
        // A null chain from the flow lookup ends routing with RouteFailedFlowException.
        if (processor != null) {

            // The executed chain's context replaces the incoming one.
            messageContext = messageContext.getMessageExecutor().executeProcessor(processor, messageContext);

        } else {
            throw new RouteFailedFlowException("Can't find route chain");

        }

        return messageContext;
    }

    /**
     * 设置是否需要执行所有的路由
     * @param executeAll
     */
    public void setExecuteAll(boolean executeAll) {
        this._executeAll = executeAll;
    }

    /**
     * 设置路由器的名称
     * @param routerName
     */
    public void setRouterName(String routerName) {
        this._routerName = routerName;

    }

	/**
	 * Ignored; routes are registered with a RouteFilter.
	 */
	public void addRoutePair(String expr, String chainName) {
	}

	/**
	 * Registers the chain to execute when the filter matches.
	 */
	public void addRoutePair(RouteFilter filter, String chainName) {
		_routePairMap.put(filter, chainName);
	}

    /**
     * 设置default的chain
     * @param defaultExpressionChain
     */
    public void setDefaultExpressionChain(String defaultExpressionChain) {
        this._defaultExpressionChain = defaultExpressionChain;
    }

    /**
     * 根据请求的路由规则，确定执行哪条MessageProcessorChain
     */
    @Override
    public MessageProcessor routeMessage(MessageContext messageContext) {

		Iterator<Map.Entry<RouteFilter, String>> iterator = _routePairMap.entrySet().iterator();

		String chainName = null;
		boolean filteResult;
		while(iterator.hasNext()){
			Map.Entry  entry = (Map.Entry)iterator.next();
			RouteFilter key = (RouteFilter)entry.getKey();
			String val      = (String)entry.getValue();

			// Example: with filters A then B that both match, A's chain is chosen and B is never
			// evaluated.
			filteResult = key.filteMessage(messageContext);

			if (filteResult) {
				chainName = val;
				break;
			}
		}

		if(null == chainName){
            // No filter matched, so the default chain name is looked up; it is null if
            // setDefaultExpressionChain was never called.
            chainName = _defaultExpressionChain;
		}
        return _flow.getProcessorChain(chainName);
    }

    /**
     * @return the _flow
     */
    public Flow getFlowConstruct() {
        return _flow;
    }

    public void setFlow(Flow flowConstruct) {
        this._flow = flowConstruct;
    }

    @Override
	public void registryAggregation(Aggregation aggregation) {
	}

	@Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("[ChoiceRouter (");
        stringBuffer.append("default:");

        // A router without otherwise has no default chain to print.
        MessageProcessorChain chain = _flow.getProcessorChain(_defaultExpressionChain);
        if (chain != null) {
            stringBuffer.append(chain.getMessageProcessorChain().get(0).toString());
        }

        Iterator<?> iter = _routePairMap.entrySet().iterator(); 

		while(iter.hasNext()){
			Map.Entry  entry = (Map.Entry)iter.next();
			RouteFilter key = (RouteFilter)entry.getKey();
			String val      = (String)entry.getValue();

			
			// Each route prints its filter text and the first processor of its chain.
			chain = _flow.getProcessorChain(val);
			stringBuffer.append(" ");
			stringBuffer.append(key.toString());
			stringBuffer.append(":");
            stringBuffer.append(chain.getMessageProcessorChain().get(0).toString());
		}

        stringBuffer.append(")]");
        return stringBuffer.toString();
    }
}
