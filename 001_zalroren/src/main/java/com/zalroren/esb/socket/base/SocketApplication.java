package com.zalroren.esb.socket.base;

import com.zalroren.base.core.ResApplication;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.core.SystemInitializer;

import java.util.Vector;

/**
 * Base class of the socket applications. It logs startup and shutdown
 * and runs the initializers on startup.
 */

public abstract class SocketApplication extends ResApplication {

	/**
	 * Created in initiateStartup; getRegistry returns null until startup has run.
	 */
	protected static ConnectionRegistry registry;

	/**
	 * Message ids of the log entries written at startup and shutdown.
	 */
	public static final String STARTUP_INFO_CODE = "SOCK01";
	public static final String SHUTDOWN_INFO_CODE = "SOCK02";
	public static final String STARTUP_FAILURE_CODE = "SOCK03";
	public static final String RESERVED_CODE_4 = "SOCK04";
	public static final String RESERVED_CODE_5 = "SOCK05";

	/**
	 * This method is called during startup to add additional
	 * initializers to the initialization process. In this implementation
	 * nothing further is added.
	 * 
	 * @param initializers The Collection of initializers which are
	 * 				to be executed.
	 */
	protected void addInitializers(Vector initializers) {

	}

	/* (non-Javadoc)
	 * @see com.zalroren.base.core.ResApplication#finalShutdown(int)
	 */
	public void finalShutdown(int rsn) {

		// Logged before the base shutdown runs.
		ResSystem.getLog().note(
			"I",
			SHUTDOWN_INFO_CODE,
			"Shutdown of " + getApplicationName() + " completed.");

		super.finalShutdown(rsn);
	}

	/**
	 * This method returns the name of this application. This
	 * name will be used when logging issues during startup and
	 * shutdown. 
	 */
	public abstract String getApplicationName();

	public static ConnectionRegistry getRegistry() {

		return registry;

	}

	/* (non-Javadoc)
	 * @see com.zalroren.base.core.ResApplication#initiateShutdown(int)
	 */
	protected void initiateShutdown(int rsn) {
		ResSystem.getLog().note(
			"I",
			SHUTDOWN_INFO_CODE,
			"Shutdown of " + getApplicationName() + " initiated.");

		super.initiateShutdown(rsn);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void initiateStartup() {

		// Base startup runs before the startup line is logged and the registry is created.
		super.initiateStartup();

		String userName = System.getProperty("user.name");
		String javaVersion = System.getProperty("java.version");
		String javaVendor = System.getProperty("java.vendor");

		ResSystem.getLog().note(
			"I",
			STARTUP_INFO_CODE,
			getApplicationName()
				+ " started by '"
				+ userName
				+ "' using JVM: "
				+ javaVendor
				+ " version "
				+ javaVersion);

		// A fresh registry on each startup; listeners registered earlier are dropped.
		registry = new ConnectionRegistry();

		Vector initializers = new Vector(50);

		// Subclasses add initializers here; in this class the list stays empty.
		addInitializers(initializers);

		if (!SystemInitializer.initialize(
			initializers,
			ResSystem.getConfig(),
			false)) {

			ResSystem.getLog().note(
				"E",
				STARTUP_FAILURE_CODE,
				"Startup of "
					+ getApplicationName()
					+ " failed. Aborting.");

			// The failure is logged with SOCK03 before aborting with -1.
			abort(-1);
		}
	}

}
