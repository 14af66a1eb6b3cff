/*
 * ResFlowException subtype that only forwards a message, or a message and a cause, to its
 * superclass, adding no state beyond serialVersionUID.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

public class InvokeSoapBussinessFlowException extends ResFlowException 
{
	private static final long serialVersionUID = 4126569961650882731L;

	public InvokeSoapBussinessFlowException(String msg)
	{
		super(msg);
	}
	
	public InvokeSoapBussinessFlowException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
