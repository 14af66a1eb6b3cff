/*
 * Subclass of the shared flow exception that adds no state and only forwards a message, and
 * optionally a cause, to its parent.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

/**
 * 当使用自定义Java组件时异常封装的统一异常类
 */
public class CustomJavaFlowException extends ResFlowException {

	private static final long serialVersionUID = 834908844861060113L;

	public CustomJavaFlowException(String msg) {
		super(msg);
	}

	public CustomJavaFlowException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
