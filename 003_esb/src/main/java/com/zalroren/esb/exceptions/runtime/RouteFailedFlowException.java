/*
 * Flow exception type with no added state; its two constructors hand the message and optional
 * cause to the parent class.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

public class RouteFailedFlowException extends ResFlowException {

	private static final long serialVersionUID = 3124994310601966604L;
	
	public RouteFailedFlowException(String message){
		super(message);
	}
	
	public RouteFailedFlowException(String msg , Throwable cause){
		super(msg , cause);
	}

}
