/*
 * A distinct flow exception type with no extra behaviour; both constructors forward the message
 * and, when given, the wrapped cause.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

/**
 * 发送RR请求时当请求URL导致IO错误时发生的异常
 */
public class RRConfigurationFlowException extends ResFlowException {

	private static final long serialVersionUID = -7954379614763749370L;

	public RRConfigurationFlowException(String msg){
		super(msg);
	}

	public RRConfigurationFlowException(String msg, Throwable cause){
		super(msg , cause);
	}


}
