package com.zalroren.esb.common;

/**
 * Set this interface to let SmartParser find namespaces defined by user
 * and add them into the object properly.
 */
public interface WithNamespaces {
	
	/**
	 * Completes the expressions of the object with the namespaces
	 * that were found for it.
	 */
	public void completeExpressions();
	
}
