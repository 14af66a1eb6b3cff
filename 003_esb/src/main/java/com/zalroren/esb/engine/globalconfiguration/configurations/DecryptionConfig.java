/*
 * Holds both the symmetric and the asymmetric decryption settings and hands out only the one the
 * flag selects; the other getter returns null.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.BeanDeclare;

public class DecryptionConfig
{
	@BeanDeclare
	protected SymmetricDecryptionConfig _symmetricDecryptionConfig = new SymmetricDecryptionConfig();
	
	@BeanDeclare
	protected AsymmetricDecryptionConfig _asymmetricDecryptionConfig = new AsymmetricDecryptionConfig();


	/**
	 * Not annotated, so parsing leaves it false until SecurityManager copies the connector's flag
	 * in.
	 */
	private boolean _isSymmetric;

	public void setSymmetric( boolean isSymmetric )
	{
		_isSymmetric = isSymmetric;

	}

	public SymmetricDecryptionConfig getSymmetricConfig()
	{
		if (_isSymmetric)
		{
			return _symmetricDecryptionConfig;
		}
		return null;
	}

	public AsymmetricDecryptionConfig getAsymmetricDecryptionConfig()
	{
		if (!_isSymmetric)
		{
			return _asymmetricDecryptionConfig;
		}
		return null;
	}
}
