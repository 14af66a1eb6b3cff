package com.zalroren.esb.common;

/**
 * The interface extended by all Objects that need to be built
 * after being fully constructed.
 */
public interface Buildable {
	/**
	 * A way for the Object to hook into an event fired by the
	 * framework after construction. A instance is only fully
	 * valid once this was called without an exception.
	 */
    public void build();
}
