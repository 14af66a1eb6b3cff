package com.zalroren.base.core;

import com.zalroren.base.collections.ConfigurationProperties;

/**
 * A startup step. When it is named by class or by class name, it needs a no-argument constructor.
 */
public interface SystemInitializationTask {

	/**
	 * @return false when the system cannot start.
	 */
	boolean performSystemInitializationTask(ConfigurationProperties config);
}
