/*
 * Supplies the key under which InstanceFactory stores an object or its class.
 */
package com.zalroren.base.core;

public interface InstanceFactoryRegistrant {

	String getFactoryRegistrationKey();
}
