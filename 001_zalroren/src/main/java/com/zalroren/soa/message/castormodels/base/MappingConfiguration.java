package com.zalroren.soa.message.castormodels.base;

import java.io.Serializable;

/**
 * The base of the mapping configurations of the SOA factory.
 */
public class MappingConfiguration implements Serializable {

	/**
	 * Changing this number makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;
}
