/*
 * ResFlowException subtype whose constructors only hand a message, and optionally a cause, to the
 * superclass.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

public class SocketConnectionException extends ResFlowException 
{
	public SocketConnectionException(String msg)
	{
		super(msg);
	}
	
	public SocketConnectionException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
