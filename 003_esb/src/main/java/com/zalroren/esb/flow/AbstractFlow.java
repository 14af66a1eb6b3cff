/*
 * Base store for a flow's named processor chains, its group, its processor map and its timeout.
 * The main chain is simply the chain saved under the key "MAINCHAIN".
 */
package com.zalroren.esb.flow;

import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.processor.common.MessageProcessorChain;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractFlow implements Flow {
	/**
	 * Plain HashMap keyed by chain name. Putting a name twice replaces the earlier chain, and an
	 * unknown name yields null.
	 */
	protected Map<String, MessageProcessorChain> _processorChains = new HashMap<String, MessageProcessorChain>();
	protected FlowGroup _flowGroup;
	protected Map<String, MessageProcessor> _processorIdMap;
	protected long _timeout;

	@Override
	public FlowGroup getFlowGroup() {
		return _flowGroup;
	}

	@Override
	public void setFlowMainchain(MessageProcessorChain chain) {
		putProcessorChain("MAINCHAIN", chain);
	}

	@Override
	public MessageProcessorChain getFlowMainchain() {
		return getProcessorChain("MAINCHAIN");
	}

	public MessageProcessorChain getProcessorChain(String chainName) {
		return _processorChains.get(chainName);
	}

	public void putProcessorChain(String chainName, MessageProcessorChain chain) {
		_processorChains.put(chainName, chain);
	}
	
	public void setProcessors(Map<String, MessageProcessor> processors) {
		// Keeps the caller's map itself, not a copy.
		_processorIdMap = processors;
	}

	public void setTimeout(long timeout) {
		_timeout = timeout;
	}

	public long getTimeout() {
		return _timeout;
	}

}
