package com.zalroren.esb.common;

import com.zalroren.esb.message.MessageContext;

/**
 * Outbound endpoint, call external resource or service
 *
 */
public interface OutboundEndPoint extends EndPoint {
	
	/**
	 * Sets the message context whose data the outbound call works with.
	 */
	void setMessageContext(MessageContext mc);
	
}
