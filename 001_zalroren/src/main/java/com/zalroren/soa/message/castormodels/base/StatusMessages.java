package com.zalroren.soa.message.castormodels.base;

/**
 * The status messages of an SOA response's payload: a list like the header's SOA errors.
 */
public class StatusMessages extends SoaErrors {

	/**
	 * Adds no fields; it keeps the SoaErrors list under its own type.
	 */
	private static final long serialVersionUID = 1L;
}
