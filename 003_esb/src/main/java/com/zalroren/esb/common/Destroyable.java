package com.zalroren.esb.common;

/**
 * The interface extended by Objects that need to perform any cleanup actions
 * before being destructed.
 */
public interface Destroyable {
	/**
	 * A way for the Object to hook into an event fired by the
	 * framework before destruction. The object instance will be
	 * unusable once this has finished.
	 */
    public void destroy();
}
