/*
 * A plain flow exception subtype whose two constructors forward a message, with or without an
 * underlying cause, to the parent.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

/**
 * 输入、输出流正文为null时的异常
 */
public class NullPayloadFlowException extends ResFlowException {

	private static final long serialVersionUID = -512423174401509009L;

	public NullPayloadFlowException(String msg){
		super(msg);
	}

	public NullPayloadFlowException(String msg, Throwable cause){
		super(msg , cause);
	}

}
