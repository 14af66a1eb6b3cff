package com.zalroren.base.util;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.logs.LogFile;
import com.zalroren.base.logs.MessageLog;
import com.zalroren.base.logs.StandardMessageLog;

/**
 * The events for the Tivoli monitor. The monitor is not part of this system: the events are
 * written to the file that [Tivoli Log] names, and nowhere when it names none.
 */
public class TivoliMessageLog implements MessageLog {

	/**
	 * All four MessageLog calls pass to this log unchanged. The class only chooses the
	 * configuration section.
	 */
	private final StandardMessageLog events;

	public TivoliMessageLog(ConfigurationProperties config) {
		// The file is taken from the "Tivoli Log" section. A different name here sends the events
		// to a different file setting.
		events = new StandardMessageLog(new LogFile(config, "Tivoli Log", false));
	}

	public void note(String severity, String code, String text) {
		events.note(severity, code, text);
	}

	public void note(String text) {
		events.note(text);
	}

	public void reportException(Throwable throwable, String text) {
		events.reportException(throwable, text);
	}

	public void bulkNote(String text) {
		events.bulkNote(text);
	}
}
