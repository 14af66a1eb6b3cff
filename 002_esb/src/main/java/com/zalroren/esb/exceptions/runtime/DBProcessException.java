package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

/**
 * A database statement or transaction of a flow that failed.
 */
public class DBProcessException extends ResFlowException 
{
	private static final long serialVersionUID = 1L;

	public DBProcessException(String msg)
	{
		super(msg);
	}
	
	/**
	 * Keeps the underlying exception as cause so both traces are reported.
	 */
	public DBProcessException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
