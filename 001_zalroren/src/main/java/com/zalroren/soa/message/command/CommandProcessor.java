/*
 * Runs a given command and returns the command that results from it.
 */
package com.zalroren.soa.message.command;

import com.zalroren.soa.message.SOAException;

public interface CommandProcessor {
	public Command execute(Command cmd) throws SOAException;
}
