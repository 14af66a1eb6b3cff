package com.zalroren.soa.message.castormodels.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of status messages.
 */
public class StatusMessages implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<StatusMessage> statusMessages = new ArrayList<StatusMessage>();

	public void addStatusMessage(StatusMessage statusMessage) {
		statusMessages.add(statusMessage);
	}

	public StatusMessage getStatusMessage(int index) {
		return statusMessages.get(index);
	}

	public StatusMessage[] getStatusMessage() {
		return statusMessages.toArray(new StatusMessage[statusMessages.size()]);
	}

	public int getStatusMessageCount() {
		return statusMessages.size();
	}
}
