/*
 * Holds the symmetric decryption key and its identification; SecurityManager maps the
 * identification to this key when decryption is symmetric.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.ConfigurationDeclare;

public class SymmetricDecryptionConfig
{

	@ConfigurationDeclare( {"decryption", "symmetric_decryption","key"})
	protected String _key;
	
	@ConfigurationDeclare( {"decryption","symmetric_decryption", "identification"})
	protected String _identification;

	public String getSecretKey()
	{
		return _key;
	}

	public String getIdentification()
	{
		return _identification;
	}
}
