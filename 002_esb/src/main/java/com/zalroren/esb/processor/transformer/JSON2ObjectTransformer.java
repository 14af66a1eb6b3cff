/*
 * Turns the payload's string form from JSON into an instance of the class named by _className,
 * through JSONUtils. setClassName must be called first, because the name is passed to the
 * conversion as it is.
 */
package com.zalroren.esb.processor.transformer;

import com.google.common.base.Objects;
import com.zalroren.common.json.JSONUtils;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.TranformFlowException;

public class JSON2ObjectTransformer extends Transformer {

    private String _className;

    public JSON2ObjectTransformer() {
    }

    public void setClassName(String className) {
        this._className = className;
    }

    @Override
    public Object transform(final Object payload) throws ResFlowException {
        String jsonString = payload.toString();
        try {
            return JSONUtils.JsonToObject(jsonString, _className);
        } catch (ClassNotFoundException e) {
            // An unknown class name surfaces as TranformFlowException carrying the original cause.
            throw new TranformFlowException("Class not found.", e);
        }
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JSON2ObjectTransformer that = (JSON2ObjectTransformer) o;
        // Equal only when both are exactly this class and the class name, _name and _id all match.
        return Objects.equal(_className, that._className) &&
                Objects.equal(_name, that._name) &&
                Objects.equal(_id, that._id);
    }

    @Override
    public String toString() {
        return "[" +
                "JSON2ObjectTransformer{" +
                "_className='" + _className + '\'' +
                ']';
    }
}
