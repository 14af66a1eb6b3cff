package com.zalroren.esb.processor.route;

import com.zalroren.esb.flow.Flow;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;

/**
 * 
 * default message executing router. you may custom impl
 */
public abstract class MessageRouter extends MessageProcessor
{
	/**
	 * get the processor which contain flow&
	 */
	public abstract MessageProcessor routeMessage(MessageContext messageContext) throws Exception;

	/**
	 * Implementations receive the flow that routeMessage picks processors from.
	 */
	public abstract void setFlow(Flow flow);

	/**
	 * Lets an Aggregation join this router; see Aggregation.mergeToRouter.
	 */
	public abstract void registryAggregation(Aggregation aggregation);
}
