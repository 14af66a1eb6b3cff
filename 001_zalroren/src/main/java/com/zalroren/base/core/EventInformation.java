package com.zalroren.base.core;

/**
 * An event delivered to the registrants of its name.
 */
public class EventInformation {

	/**
	 * The event name as passed to EventRegistry.signal.
	 */
	public String name;

	public EventInformation(String name) {
		this.name = name;
	}
}
