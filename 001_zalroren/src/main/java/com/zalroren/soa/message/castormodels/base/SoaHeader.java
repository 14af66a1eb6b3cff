/*
 * Holds the routing, security and status fields of one SOA message header as plain bean
 * properties. Booleans start false, the status code 0 and the other references null, except the
 * locale.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Serializable;

/**
 * The header of an SOA message.
 */
public class SoaHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	private String soaDispatch;

	private String URI;

	private String encryptionInUse;

	private String requesterId;

	private String responseTo;

	private boolean isSynchronous;

	/**
	 * Zip and encryption flags and the encryption name appear both here and in Security; this
	 * class does not keep the two in step.
	 */
	private boolean isZipped;

	private boolean isEncrypted;

	private int soaStatusCode;

	// a header always has a locale, empty until one is set or read
	private RequesterLocale requesterLocale = new RequesterLocale();

	/**
	 * Null until set, so getSoaErrors returns null on a fresh header.
	 */
	private SoaErrors soaErrors;

	private Security security;

	public String getSoaDispatch() {
		return soaDispatch;
	}

	public void setSoaDispatch(String soaDispatch) {
		this.soaDispatch = soaDispatch;
	}

	public String getURI() {
		return URI;
	}

	public void setURI(String uri) {
		URI = uri;
	}

	public String getEncryptionInUse() {
		return encryptionInUse;
	}

	public void setEncryptionInUse(String encryptionInUse) {
		this.encryptionInUse = encryptionInUse;
	}

	public String getRequesterId() {
		return requesterId;
	}

	public void setRequesterId(String requesterId) {
		this.requesterId = requesterId;
	}

	public String getResponseTo() {
		return responseTo;
	}

	public void setResponseTo(String responseTo) {
		this.responseTo = responseTo;
	}

	public boolean getIsSynchronous() {
		return isSynchronous;
	}

	public void setIsSynchronous(boolean isSynchronous) {
		this.isSynchronous = isSynchronous;
	}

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

	public int getSoaStatusCode() {
		return soaStatusCode;
	}

	public void setSoaStatusCode(int soaStatusCode) {
		this.soaStatusCode = soaStatusCode;
	}

	public RequesterLocale getRequesterLocale() {
		return requesterLocale;
	}

	/**
	 * Stores the given object, null included, so the locale created with the header is replaced.
	 */
	public void setRequesterLocale(RequesterLocale requesterLocale) {
		this.requesterLocale = requesterLocale;
	}

	public SoaErrors getSoaErrors() {
		return soaErrors;
	}

	public void setSoaErrors(SoaErrors soaErrors) {
		this.soaErrors = soaErrors;
	}

	public Security getSecurity() {
		return security;
	}

	/**
	 * Stores the reference as given, so the header and the caller then share one Security object.
	 */
	public void setSecurity(Security security) {
		this.security = security;
	}
}
