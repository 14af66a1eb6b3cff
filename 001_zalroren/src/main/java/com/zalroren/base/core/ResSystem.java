package com.zalroren.base.core;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.logs.LogFile;
import com.zalroren.base.logs.MessageLog;
import com.zalroren.base.logs.StandardMessageLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;

/**
 * The system: its configuration, its logs, its events and the start-up handshake between the
 * broker and the nodes it starts.
 */
public final class ResSystem {

	private static final int PENDING = 0;

	private static final int COMPLETED = 1;

	private static final int FAILED = 2;

	private static ConfigurationProperties config = new ConfigurationProperties();

	/**
	 * Until initializeMessageLog runs, messages are only echoed to System.out, since the empty
	 * configuration names no file.
	 */
	private static StandardMessageLog standardLog = new StandardMessageLog(new LogFile(config, "Error Log", true));

	/**
	 * The log handed out by getLog. It follows standardLog only until setLog replaces it.
	 */
	private static MessageLog log = standardLog;

	private static final EventRegistry events = new EventRegistry();

	private static final Object initializationLock = new Object();

	/**
	 * PENDING, COMPLETED or FAILED; read and written only under initializationLock.
	 */
	private static int initializationState = PENDING;

	private ResSystem() {
	}

	public static ConfigurationProperties getConfig() {
		return config;
	}

	public static MessageLog getLog() {
		return log;
	}

	public static void setLog(MessageLog messageLog) {
		log = messageLog;
	}

	public static EventRegistry getEvents() {
		return events;
	}

	/**
	 * Reads the INI file into the configuration.
	 */
	public static void initializeConfigurationFrom(String path) throws FileNotFoundException {
		// A missing path, or a path that is a folder, is reported before any reading.
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		try {
			config.loadFromFile(path);
		} catch (IOException e) {
			// Any read failure is also reported as FileNotFoundException, so callers catch one
			// kind.
			throw new FileNotFoundException(path + ": " + e.getMessage());
		}
	}

	/**
	 * Reads the INI file, then the INI text of the proxy configuration over it.
	 */
	public static void initializeConfigurationFrom(String path, String proxyConfiguration) throws FileNotFoundException {
		initializeConfigurationFrom(path);
		try {
			// Keys in the proxy text replace the same keys from the file; sections are merged.
			config.load(new StringReader(proxyConfiguration));
		} catch (IOException e) {
			throw new FileNotFoundException(path + ": " + e.getMessage());
		}
	}

	/**
	 * Opens the message log of [Error Log] and the debugging log of [Debugging Log]; a second
	 * call closes and reopens them.
	 */
	public static void initializeMessageLog() {
		// The old log file is closed before the new one is opened.
		standardLog.close();
		StandardMessageLog opened = new StandardMessageLog(new LogFile(config, "Error Log", false));
		// A log installed with setLog is kept; only the default log is swapped.
		if (log == standardLog) {
			log = opened;
		}
		standardLog = opened;
		DebuggingLog.initialize(config);
	}

	/**
	 * Dates are taken from the JDK; there is no policy to set.
	 */
	public static void initializeDatePolicy() {
	}

	public static boolean isDevelopment() {
		// True only when DebugLevel is 6 or more.
		return DebuggingLog.willPrintUltraDetailedInfo();
	}

	public static void sleepForMilliseconds(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can see it; the sleep may end early.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Logs what cannot happen and ends the process.
	 */
	public static void abnormalExit(Throwable throwable, String text) {
		log.note("E", "SYS99", text);
		log.reportException(throwable, text);
		System.exit(1);
	}

	/**
	 * @return the working folder, ending with a separator.
	 */
	public static String currentWorkingDirectory() {
		return System.getProperty("user.dir") + File.separator;
	}

	public static void signalSystemInitializationReset() {
		setInitializationState(PENDING);
	}

	public static void signalSystemInitializationCompleted() {
		setInitializationState(COMPLETED);
	}

	public static void signalSystemInitializationFailed() {
		setInitializationState(FAILED);
	}

	public static void signalFailure() {
		// Same as signalSystemInitializationFailed.
		setInitializationState(FAILED);
	}

	/**
	 * Blocks until the initialization in progress has completed or failed.
	 */
	public static void waitForSystemInitialization() {
		synchronized (initializationLock) {
			// The loop guards against spurious wakeups. It returns at once when the state is
			// already completed or failed; after a reset, later callers wait again.
			while (initializationState == PENDING) {
				try {
					initializationLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					// An interrupt ends the wait while still pending; check
					// hasSystemInitializationCompleted afterwards.
					return;
				}
			}
		}
	}

	public static boolean hasSystemInitializationCompleted() {
		synchronized (initializationLock) {
			return initializationState == COMPLETED;
		}
	}

	private static void setInitializationState(int state) {
		synchronized (initializationLock) {
			initializationState = state;
			// Wakes every waiter, and each one rechecks the state.
			initializationLock.notifyAll();
		}
	}
}
