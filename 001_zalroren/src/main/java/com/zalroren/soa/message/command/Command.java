/*
 * A unit of work run against a CommandProcessor, returning the resulting command.
 */
package com.zalroren.soa.message.command;

import com.zalroren.soa.message.SOAException;

public interface Command {
	public Command execute(CommandProcessor processor) throws SOAException;
}
