/*
 * Implements initialize() by passing the system configuration, the handler class section name and
 * a true flag to SystemInitializer.
 */
package com.zalroren.esb.socket.connector;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.core.SystemInitializer;

public class HandlerInitializer extends AbstractClassRegistrar

	{
	public static final String HANDLER_CONFIG_SECTION = "AppServer Classes - handlers";
	public void initialize()
		{
		SystemInitializer.initializeClassesFromConfigSection(ResSystem.getConfig(), HANDLER_CONFIG_SECTION, true);
		}
	}
