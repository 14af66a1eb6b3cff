/*
 * A one-way command: dispatch sends the built message and returns the command itself, since no
 * reply is read.
 */
package com.zalroren.soa.message.command;

import com.zalroren.soa.message.SOAException;
import com.zalroren.soa.message.SOAMessage;
import com.zalroren.soa.message.castormodels.common.CastorModelInterface;

public class SOASendMessageCommand extends SOACommand{

	public SOASendMessageCommand(String messageType,
			CastorModelInterface castorModel) {
		super(messageType, castorModel);
	}

	@Override
	protected Command dispatch(SOAMessage msg) throws SOAException {
		msg.send();
		return this;
	}
}
