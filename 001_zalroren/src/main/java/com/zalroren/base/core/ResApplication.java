package com.zalroren.base.core;

/**
 * The start and stop skeleton of an application. Subclasses extend each step and call the
 * superclass first.
 */
public abstract class ResApplication {

	/**
	 * Startup hook; the subclasses run their initialization after it.
	 */
	protected void initiateStartup() {
	}

	/**
	 * Begins the shutdown: every registrant of "Appl Shutdown" is told.
	 */
	protected void initiateShutdown(int exitCode) {
		// The registrants run before this returns, so their work is done before finalShutdown.
		ResSystem.getEvents().signal("Appl Shutdown");
	}

	/**
	 * Ends the process with the exit code.
	 */
	public void finalShutdown(int exitCode) {
		// Does not return.
		System.exit(exitCode);
	}

	/**
	 * Shuts down after a failed startup.
	 */
	public void abort(int exitCode) {
		// Signals shutdown first, so the registrants run before the process ends.
		initiateShutdown(exitCode);
		finalShutdown(exitCode);
	}
}
