/*
 * Abstract processor that holds a named, ordered list of processors tied to a flow;
 * DefaultMessageProcessorChain is the implementation here.
 */
package com.zalroren.esb.processor.common;

import com.zalroren.esb.flow.Flow;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.processor.ProcessorContainer;

import java.util.List;

public abstract class MessageProcessorChain extends MessageProcessor implements ProcessorContainer
{
	
	public abstract String getChainName();
	
	public abstract Flow getFlow();
	
	public abstract List<MessageProcessor> getMessageProcessorChain();

	/**
	 * Adds a processor at the end of the chain.
	 */
	public abstract void putMessageProcessorIntoChain(MessageProcessor miscTransformer);
}
