/*
 * Contract for reducing a vector of cached message contexts to one result object.
 */
package com.zalroren.esb.custom;

import com.zalroren.esb.message.MessageContext;

import java.util.Vector;

public interface MergeInterface 
{
	/**
	 * 
	 * @param msgCache
	 * @return
	 */
	public Object mergeMessage(Vector<MessageContext> msgCache);
}
