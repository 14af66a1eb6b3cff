package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

/**
 * when parse soap description file has exception ,throws a ParseWsDefinitionException
 */
public class ParseWsDefinitionException extends ResFlowException 
{
	public ParseWsDefinitionException(String message)
	{
		super(message);
	}
	
	public ParseWsDefinitionException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
