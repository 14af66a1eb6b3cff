/*
 * Pairs a namespace prefix with its URI as a value object. Two instances are equal when both
 * prefix and URI match, and Guava's Objects helpers handle null fields in both equals and
 * hashCode.
 */
package com.zalroren.esb.processor.common;

import com.google.common.base.Objects;

public class ExprNamespace {
	private String _prefix;
	
	private String _uri;

	public ExprNamespace(String prefix,String uri) {
		_prefix = prefix;
		_uri = uri;
	}

	public String getPrefix() {
		return _prefix;
	}

	/**
	 * Returns the namespace URI.
	 */
	public String getURL() {
		return _uri;
	}
	@Override
    public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The exact class check means an instance of a subclass is never equal to a plain
		// ExprNamespace.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ExprNamespace that = (ExprNamespace) o;
		return Objects.equal(_prefix, that._prefix) && Objects
				.equal(_uri, that._uri);
    }

	@Override
    public int hashCode() {
	    return Objects.hashCode(_prefix, _uri);
    }
}
