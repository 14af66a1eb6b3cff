/*
 * ResFlowException subtype whose two constructors only pass a message, and optionally a cause,
 * upward.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

public class JMSSenderException extends ResFlowException {

	public JMSSenderException(String msg) {
		super(msg);
	}

	public JMSSenderException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

}
