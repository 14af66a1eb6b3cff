/*
 * Runs an ordered list of message processors, one after another, on a single MessageContext, and
 * is itself a processor. Each step goes through the context's message executor rather than calling
 * the processor directly. After each step the flow context's state is checked so that a timeout
 * ends the chain early. toString and equals work only from the processor list.
 */
package com.zalroren.esb.processor.common;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.flow.Flow;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.util.enums.ExecuteState;

import java.util.ArrayList;
import java.util.List;

public class DefaultMessageProcessorChain extends MessageProcessorChain
{
	private String _chainName;
	private List<MessageProcessor> _processorChain = new ArrayList<MessageProcessor>();
	private Flow _basedFlow;
	
	public DefaultMessageProcessorChain(String chainName)
 	{
		_chainName = chainName;
	}
	
	public DefaultMessageProcessorChain(Flow flow)
 	{
		_basedFlow = flow;
		// A chain built from a flow is always named MAINCHAIN; the name-only constructor leaves
		// the flow null.
		_chainName = "MAINCHAIN";
	}

	public String getChainName()
    {
		return _chainName;
    }
	
	public Flow getFlow()
	{
		return _basedFlow;
	}
	
	public List<MessageProcessor> getMessageProcessorChain()
	{
		// Callers get the internal list itself, so changing it changes what process runs.
		return _processorChain;
	}
	
	public void putMessageProcessorIntoChain(MessageProcessor processor)
	{
		_processorChain.add(processor);
	}
	
	@Override
	public MessageContext process(MessageContext messageContext) throws ResFlowException,ResFlowHandler
	{
		for(int index=0; index < _processorChain.size(); index++) {
			MessageProcessor processor = _processorChain.get(index);
			messageContext.getMessageExecutor().executeProcessor(processor, messageContext);
			// The state is read after every step; if it is TIMEOUT after the second of three
			// processors, the third never runs.
			ExecuteState state = messageContext.getFlowContext().getCurrentState();
			if (state == ExecuteState.TIMEOUT) {
				break;
			}
		}
		// The same context object comes back whether the loop finished or broke on timeout.
		return messageContext;
	}
	
	@Override
	public String toString()
	{
		StringBuffer stringbuffer = new StringBuffer();
		if (0 == _processorChain.size()) {
			// An empty chain gives null, not an empty string.
			return null;
		}
		
		int index;
		// Arrows go only between entries, so A, B, C gives "A-->B-->C"; the last entry is appended
		// after the loop.
		for(index=0; index < _processorChain.size()-1; index++) {
			stringbuffer.append(_processorChain.get(index).toString());
			stringbuffer.append("-->");
		}
		stringbuffer.append(_processorChain.get(index).toString());
		return stringbuffer.toString();
	}
	
	@Override
	public boolean equals(Object messageProcessor)
	{
		if (this == messageProcessor) {
			return true;
		}
		
		// Chains are equal when their processors are equal pairwise in the same order; chain name
		// and flow are not compared.
		if (messageProcessor instanceof DefaultMessageProcessorChain) {
			DefaultMessageProcessorChain processorChain = (DefaultMessageProcessorChain)messageProcessor;
			if (_processorChain.size() != processorChain._processorChain.size()) {
				return false;
			}
			
			for(int index=0; index < _processorChain.size(); index++) {
				if (!_processorChain.get(index).equals(processorChain._processorChain.get(index))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
