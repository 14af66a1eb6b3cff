package com.zalroren.esb.socket.connector;

import com.zalroren.base.core.InstanceFactory;

public abstract class AbstractClassRegistrar implements Initializer

	{
	
	/* Subclasses register their classes with the given InstanceFactory during initialize(). */
	
	protected void registerClass(Class clazz, InstanceFactory factory)
		{
		factory.registerClass(clazz);
		}
	
	protected void registerClasses(Class[] classes, InstanceFactory factory)
		{
		// The whole array is handed to the factory in one call, so subclasses need not loop over
		// it.
		factory.registerClasses(classes);
		}
			
	
	}
