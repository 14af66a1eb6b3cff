/*
 * Callback that EventRegistry.signal calls with an event of each name it was registered for.
 */
package com.zalroren.base.core;

public interface EventRegistrant {

	void notify(EventInformation event);
}
