/*
 * Flow exception that the parallel chain executor raises when its wait is interrupted or a branch
 * fails unexpectedly.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

public class AsynchronizationException extends ResFlowException {

	public AsynchronizationException(String message) {
		super(message);
	}

	public AsynchronizationException(String message, Throwable cause) {
		super(message, cause);
	}
}
