/*
 * Carries no extra data; it exists as a distinct flow exception type, and its constructors only
 * forward message and cause upward.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

/**
 * 解析配置文件时发生的异常
 */
public class ParseDefinitionFlowException extends ResFlowException {

	private static final long serialVersionUID = 2826879048180777761L;
	
	public ParseDefinitionFlowException(String message){
		super(message);
	}
	
	public ParseDefinitionFlowException(String msg , Throwable cause){
		super(msg , cause);
	}

}
