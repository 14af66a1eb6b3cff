/*
 * Contract for a flow's named processor chains, including the main chain, plus its group, its
 * processor map and a timeout value.
 */
package com.zalroren.esb.flow;

import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.processor.common.MessageProcessorChain;

import java.util.Map;

public interface Flow {
	
	public FlowGroup getFlowGroup();	
	
	public MessageProcessorChain getFlowMainchain();
	
	public void setFlowMainchain(MessageProcessorChain chain);
	
	public MessageProcessorChain getProcessorChain(String chainName);

	public void putProcessorChain(String chainName, MessageProcessorChain chain);
	
	public void setProcessors(Map<String, MessageProcessor> processors);

	public void setTimeout(long timeout);

	public long getTimeout();
}
