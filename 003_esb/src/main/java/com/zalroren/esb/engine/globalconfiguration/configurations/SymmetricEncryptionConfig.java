/*
 * Holds the identification, key and algorithm for symmetric encryption; SecurityManager maps the
 * identification to the key when encryption is symmetric and does not read the algorithm.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.ConfigurationDeclare;

public class SymmetricEncryptionConfig
{
	
	@ConfigurationDeclare( {"encryption","symmetric_encryption", "identification"})
	protected String _identification;
	
	@ConfigurationDeclare( {"encryption","symmetric_encryption","key"})
	protected String _key;
	
	@ConfigurationDeclare( {"encryption","symmetric_encryption", "algorithm"})
	protected String _algorithm;
	
	public String getIdentification()
	{
		return _identification;
	}

	public String getKey()
	{
		return _key;
	}

	public String getAlgorithm()
	{
		return _algorithm;
	}
}
