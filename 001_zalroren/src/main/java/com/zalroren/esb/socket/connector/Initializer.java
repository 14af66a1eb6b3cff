/*
 * Contract for components that do their setup when initialize() is called.
 */
package com.zalroren.esb.socket.connector;

public interface Initializer

	{
	void initialize();
	}
