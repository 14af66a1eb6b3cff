package com.zalroren.esb.processor.route;

import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.processor.ProcessorContainer;

/**
 * The Aggregation class provides protocol implement upon your application executing result
 * organize.<br>
 * 
 * An aggregation can be merged to a router.
 */


public abstract class Aggregation extends MessageProcessor implements ProcessorContainer,
		Cloneable
{

	/**
	 * Starts false; mergeToRouter only ever sets it to true, and nothing here resets it.
	 */
	protected boolean isMerged = false;

	public void mergeToRouter()
	{
		this.isMerged = true;
	}

	public boolean isMergedToRouter()
	{
		return this.isMerged;
	}
}
