/*
 * Converts an XML payload into indented JSON text. It inherits message handling from Transformer
 * and overrides only transform, the string form and identity.
 */
package com.zalroren.esb.processor.transformer;

import com.google.common.base.Objects;
import com.zalroren.esb.exceptions.ResFlowException;

import net.sf.json.JSON;
import net.sf.json.xml.XMLSerializer;

/**
 * XML to JSON Transformer<br>
 */
public class XML2JSONTransformer extends Transformer {

	@Override
	public Object transform(Object payload) throws ResFlowException {
		XMLSerializer xmlSerializer = new XMLSerializer();
		// The payload's toString() is parsed, so any payload object whose string form is XML can
		// be used.
		JSON json = xmlSerializer.read(payload.toString());
		// toString(2) indents each nested JSON level by two spaces.
		return json.toString(2);
	}

	@Override
	public String toString() {
		return "[XML2JSONTransformer]";
	}

	/**
	 * Two instances are equal when they are of exactly the same class and have matching name and
	 * id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		XML2JSONTransformer that = (XML2JSONTransformer) o;
		return Objects.equal(_name, that._name)
				&& Objects.equal(_id, that._id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_name, _id);
	}

}
