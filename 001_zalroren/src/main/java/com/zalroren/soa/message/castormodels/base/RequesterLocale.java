/*
 * Holds a requester's country, language and variant as three separate strings, each null until
 * set; SoaHeader starts each header with one whose three fields are all null.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Serializable;

/**
 * The locale of the requester of an SOA message.
 */
public class RequesterLocale implements Serializable {

	private static final long serialVersionUID = 1L;

	private String country;

	private String language;

	private String variant;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}
}
