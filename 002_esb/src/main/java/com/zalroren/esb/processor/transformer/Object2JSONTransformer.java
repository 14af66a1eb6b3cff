/*
 * Serializes any payload to JSON through JSONUtils.ObjectToJson and returns that result unchanged;
 * equality rests on the inherited _name and _id, and toString is a fixed label.
 */
package com.zalroren.esb.processor.transformer;

import com.google.common.base.Objects;
import com.zalroren.common.json.JSONUtils;
import com.zalroren.esb.exceptions.ResFlowException;

public class Object2JSONTransformer extends Transformer {
	
	
	@Override
	public Object transform(final Object payload) throws ResFlowException {
		return JSONUtils.ObjectToJson(payload);
	}
	
	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Object2JSONTransformer that = (Object2JSONTransformer) o;

		return Objects.equal(_name, that._name) &&
				Objects.equal(_id, that._id);
	}
	
	@Override
	public String toString() {
		return "[Object2JSONTransformer]";
	}	
}
