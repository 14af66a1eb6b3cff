/*
 * Distinct flow exception type with no extra fields; the constructors only forward a message and,
 * where supplied, the underlying cause.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

/**
 * 当找不到流程引用时抛出的异常
 */
public class SubFlowNotFoundFlowException extends ResFlowException{

	private static final long serialVersionUID = 1303929541634020685L;

	public SubFlowNotFoundFlowException(String message) {
		super(message);
	}

	public SubFlowNotFoundFlowException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
