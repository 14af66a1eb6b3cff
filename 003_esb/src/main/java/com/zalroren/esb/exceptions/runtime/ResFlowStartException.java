/*
 * Adds nothing beyond its type; both constructors forward a message, and optionally a cause, to
 * the shared flow exception.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

/**
 * 当启动Flow发生异常时抛出此异常
 */
public class ResFlowStartException extends ResFlowException {	
	
	public ResFlowStartException(String msg){
		super(msg);
	}
	
	public ResFlowStartException(String msg , Throwable cause){
		super(msg , cause);
	}
}
