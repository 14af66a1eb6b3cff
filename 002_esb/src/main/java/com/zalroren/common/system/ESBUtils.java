package com.zalroren.common.system;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;

import java.util.UUID;

/**
 * The engine's general helpers: logging, ids, class loading.
 */
public class ESBUtils {

	public static String generateID() {
		return UUID.randomUUID().toString();
	}

	public static String generateShortID() {
		// Masking with Long.MAX_VALUE clears the sign bit, so the base-36 text never starts with a
		// minus; 63 bits give at most 13 characters.
		return Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE, 36);
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isEmpty(Object value) {
		// Anything whose toString is empty counts as empty, not only strings.
		return value == null || value.toString().length() == 0;
	}

	/**
	 * Loads a class through the thread's context class loader, or this class's loader.
	 */
	public static Class loadClass(String className) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			try {
				// A class missing from the context loader is tried again below; only that second
				// failure propagates.
				return Class.forName(className, true, loader);
			} catch (ClassNotFoundException e) {
				// tried again below with this class's loader
			}
		}
		return Class.forName(className);
	}

	/**
	 * Boolean flags are stored as the property strings Yes and No.
	 */
	public static String parsePropertyBoolean(boolean value) {
		return value ? "Yes" : "No";
	}

	public static void logError(String text) {
		DebuggingLog.printError(text);
	}

	public static void logWarn(String text) {
		DebuggingLog.printWarning(text);
	}

	public static void logInfo(String text) {
		DebuggingLog.printInformation(text);
	}

	public static void logDetail(String text) {
		DebuggingLog.printDetailedInfo(text);
	}

	public static void logUltraDetailInfo(String text) {
		DebuggingLog.printUltraDetailedInfo(text);
	}

	public static void recordException(Throwable throwable) {
		// String.valueOf turns a null message into the text "null" rather than passing null on.
		ResSystem.getLog().reportException(throwable, String.valueOf(throwable.getMessage()));
	}

	public static void recordException(String text, Throwable throwable) {
		ResSystem.getLog().reportException(throwable, text);
	}
}
