/*
 * Holds both the symmetric and the asymmetric encryption settings and hands out only the one the
 * flag selects; the other getter returns null.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.BeanDeclare;

public class EncryptionConfig
{
	
	@BeanDeclare
	protected SymmetricEncryptionConfig _symmetricConfig = new SymmetricEncryptionConfig();
	
	@BeanDeclare
	protected AsymmetricEncryptionConfig _asymmetricConfig = new AsymmetricEncryptionConfig();
		
	/**
	 * Defaults to false and changes only through setSymmetric, which SecurityManager calls on
	 * registration.
	 */
	private boolean isSymmetric;

	public void setSymmetric( boolean isSymmetric )
	{
		this.isSymmetric = isSymmetric;

	}

	public SymmetricEncryptionConfig getSymmetricConfig()
	{
		if (isSymmetric)
		{
			return _symmetricConfig;
		}
		return null;
	}

	public AsymmetricEncryptionConfig getAssymetricConfig()
	{
		if (!isSymmetric)
		{
			return _asymmetricConfig;
		}
		return null;
	}
}
