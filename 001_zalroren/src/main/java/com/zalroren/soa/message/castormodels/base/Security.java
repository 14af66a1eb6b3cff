/*
 * Carries the zip and encryption flags of a message, the name of the encryption in use and a
 * username token; both flags are false and the other two fields null until set.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Serializable;

/**
 * The security of an SOA message: how its payload is zipped and encrypted, and the user's token.
 */
public class Security implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isZipped;

	private boolean isEncrypted;

	private String encryptionInUse;

	private UsernameToken usernameToken;

	/**
	 * The boolean properties use get rather than is accessors, getIsZipped and getIsEncrypted,
	 * each with a matching setter.
	 */
	public boolean getIsZipped() {
		return isZipped;
	}

	public void setIsZipped(boolean isZipped) {
		this.isZipped = isZipped;
	}

	public boolean getIsEncrypted() {
		return isEncrypted;
	}

	public void setIsEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public String getEncryptionInUse() {
		return encryptionInUse;
	}

	public void setEncryptionInUse(String encryptionInUse) {
		this.encryptionInUse = encryptionInUse;
	}

	public UsernameToken getUsernameToken() {
		return usernameToken;
	}

	public void setUsernameToken(UsernameToken usernameToken) {
		this.usernameToken = usernameToken;
	}
}
