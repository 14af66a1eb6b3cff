package com.zalroren.esb.processor.route;

import com.zalroren.esb.message.MessageContext;

/**
 * Decides whether a message belongs to an app: true on a match.
 */
public interface RouteFilter
{
	/**
	 * 
	 * @param message
	 * @return true when matching apps<br>
	 *         false else.
	 */
	public boolean filteMessage(MessageContext message);

}
