/*
 * Marks connector beans; the parser calls setName right after creating each one.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

public interface GlobalConfiguration
{
	public void setName(String name);
}
