/*
 * Runs commands on behalf of one requester; the command calls back to getRequesterId to tag the
 * messages it builds.
 */
package com.zalroren.soa.message.command;

import com.zalroren.soa.message.SOAException;

public class SOACommandProcessor implements CommandProcessor {

	private String requesterId;
	/**
	 * Read when the no-argument constructor runs, so changing it affects only processors created
	 * afterwards.
	 */
	public static String defaultRequesterId = "12345678";
	
	public SOACommandProcessor() {
        setRequesterId(defaultRequesterId);
	}
	
	public SOACommandProcessor(String requesterId) {
        setRequesterId(requesterId);
	}
	
	public Command execute(Command cmd) throws SOAException {
		return cmd.execute(this);
	}

	public String getRequesterId() {
		return requesterId;
	}

	private void setRequesterId(String requesterId) {
		this.requesterId = requesterId;
	}
	
	
	
}
