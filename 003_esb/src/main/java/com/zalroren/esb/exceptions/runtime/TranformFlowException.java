/*
 * Adds no behaviour of its own; both constructors forward the message, and optionally the cause,
 * to the flow exception parent.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

/**
 * 当消息过滤器过滤失败抛出此异常
 */
public class TranformFlowException extends ResFlowException {

	private static final long serialVersionUID = -4849969446773042321L;

	public TranformFlowException(String msg){
		super(msg);
	}

	public TranformFlowException(String msg, Throwable cause){
		super(msg , cause);
	}

}
