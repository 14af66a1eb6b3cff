/*
 * ResFlowException subtype that only forwards a message, or a message and a cause, to its
 * superclass, adding no state beyond serialVersionUID.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

public class InvokeHttpBussinessFlowException extends ResFlowException 
{
	private static final long serialVersionUID = 8295962390519053533L;

	public InvokeHttpBussinessFlowException(String msg)
	{
		super(msg);
	}
	
	public InvokeHttpBussinessFlowException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
