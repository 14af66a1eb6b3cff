package com.zalroren.base.core;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.util.ResLoader;

import java.util.Properties;
import java.util.Vector;

/**
 * Runs the initialization tasks of an application.
 */
public class SystemInitializer {

	/**
	 * Runs each task in order: a SystemInitializationTask, or its Class or class name. Any other
	 * object is only made.
	 * 
	 * @param continueOnFailure whether the tasks after a failed one still run
	 * @return false when a task failed or could not be made
	 */
	public static boolean initialize(Vector tasks, ConfigurationProperties config, boolean continueOnFailure) {
		boolean success = true;
		for (Object task : tasks) {
			try {
				if (task instanceof String) {
					// A class name is loaded first and then instantiated like a Class.
					task = ResLoader.getClassForName((String) task, null);
				}
				if (task instanceof Class) {
					// Needs a no-argument constructor; the object made is kept only while its task
					// runs.
					task = ((Class) task).getDeclaredConstructor().newInstance();
				}
				// An object that is not a task counts as success; only making it can fail.
				if (task instanceof SystemInitializationTask
						&& !((SystemInitializationTask) task).performSystemInitializationTask(config)) {
					ResSystem.getLog().note("E", "INIT01", "Initialization task " + task + " failed.");
					success = false;
				}
			} catch (Exception e) {
				ResSystem.getLog().reportException(e, "Initialization task " + task + " failed.");
				success = false;
			}
			// With continueOnFailure false, the first failure stops the run. Otherwise success
			// stays false through to the end.
			if (!success && !continueOnFailure) {
				return false;
			}
		}
		return success;
	}

	/**
	 * Makes an instance of each class the section names (the value's last comma-separated field)
	 * and runs it when it is a SystemInitializationTask.
	 */
	public static boolean initializeClassesFromConfigSection(ConfigurationProperties config, String section,
			boolean continueOnFailure) {
		Properties classes = config.getSection(section);
		if (classes == null) {
			return true;
		}
		Vector<Object> tasks = new Vector<Object>();
		// Properties key order is not defined, so these classes may run in any order.
		for (String key : config.getSection(section).stringPropertyNames()) {
			String value = classes.getProperty(key).trim();
			// "Startup, MyTask" gives "MyTask"; a value with no comma is used whole.
			tasks.add(value.substring(value.lastIndexOf(',') + 1).trim());
		}
		return initialize(tasks, config, continueOnFailure);
	}
}
