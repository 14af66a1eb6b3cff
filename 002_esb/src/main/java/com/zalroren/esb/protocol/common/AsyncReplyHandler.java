package com.zalroren.esb.protocol.common;

import com.zalroren.esb.message.MessageContext;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Works as a future that is completed from outside: handle stores the message as the result, wakes
 * any thread blocked in get, and always returns true.
 */
public class AsyncReplyHandler extends FutureTask {
	
	private static final Callable EMPTY_CALLABLE = new Callable(){
		@Override
		public Object call() throws Exception {
			return null;
		}
	};
	
	public AsyncReplyHandler(){
		super(EMPTY_CALLABLE);
	}
	
	public boolean handle(MessageContext message) {
		set(message);
		return true;
	}

}
