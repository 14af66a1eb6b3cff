/*
 * Adds no fields or logic; both constructors pass the message, and optionally the cause, straight
 * to the flow exception parent.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

/**
 * 输出流至消息过滤器时出现的异常
 */
public class FilterFlowException extends ResFlowException {

	private static final long serialVersionUID = -2003076626577368606L;

	public FilterFlowException(String msg){
		super(msg);
	}

	public FilterFlowException(String msg, Throwable cause){
		super(msg , cause);
	}

}
