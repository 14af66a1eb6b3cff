/*
 * Maps numeric debugging levels 2 to 6 onto constants. Each constant logs a message context's
 * payload, via toString, through the matching DebuggingLog print method.
 */
package com.zalroren.esb.util.enums;

import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.esb.message.MessageContext;

public enum LogLevel {
			
	ULTRADETAILEDINFO(6) {
		public void log(MessageContext mc) {
			DebuggingLog.printUltraDetailedInfo(mc.getPayload().toString());
		}
	},
	DETAILEDINFO(5) {
		public void log(MessageContext mc) {
			DebuggingLog.printDetailedInfo(mc.getPayload().toString());
		}
	},
	INFORMATION(4) {
		public void log(MessageContext mc) {
			DebuggingLog.printInformation(mc.getPayload().toString());
		}
	},
	WARNING(3) {
		public void log(MessageContext mc) {
			DebuggingLog.printWarning(mc.getPayload().toString());
		}
	},	
	ERROR(2){
		public void log(MessageContext mc) {
			DebuggingLog.printError(mc.getPayload().toString());
		}
	};
	
	private int _value;
	
	LogLevel(int value) {
		_value = value;
	}
	
	/**
	 * Linear search over the constants; any unmatched number, e.g. 1 or 7, yields
	 * ULTRADETAILEDINFO, while 3 yields WARNING.
	 */
	public static LogLevel value(int value) {
		LogLevel[] logs = LogLevel.values();
		
		for (LogLevel logLevel : logs) {
			if (value == logLevel._value) {
				return logLevel;
			}
		}
			
		return ULTRADETAILEDINFO;
	}
	
	public abstract void log(MessageContext mc);
}
