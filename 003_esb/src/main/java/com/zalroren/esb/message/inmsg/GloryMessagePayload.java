/*
 * Holds a message's payload value, its value at creation, and a type worked out from the value's
 * runtime class. init sets both values, while set replaces only the current one, and each runs the
 * same classification. clone copies the current value deeply for object-like types and by
 * reference for byte arrays, streams and strings, and keeps the original by reference. Equality
 * and hash use the current value and type, not the original.
 */
package com.zalroren.esb.message.inmsg;

import com.google.common.base.Objects;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.message.MessagePayload;
import com.zalroren.esb.util.enums.PayloadType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.axiom.om.OMElement;

public class GloryMessagePayload implements MessagePayload {
    private Object _originalPayload;
    private Object _currentPayload = "";
    private PayloadType _type = PayloadType.NULL;

    @Override
    public void init(Object initValue) {
        // init keeps a null value, unlike set, so get can then return null; its type is NULL.
        _originalPayload = initValue;
        _currentPayload = initValue;
        analyse(initValue);
    }

    @Override
    public void set(Object value) {
        // A null here becomes an empty string, so get after set never returns null; the type is
        // NULL, the same as for an empty string.
        if (value == null) {
            _currentPayload = "";
            _type = PayloadType.NULL;
            return;
        }
        _currentPayload = value;
        analyse(value);
    }

    @Override
    public Object get() {
        return _currentPayload;
    }


    @Override
    public Object getOriginal() {
        return _originalPayload;
    }

    @Override
    public PayloadType type() {
        return _type;
    }

    private void analyse(Object value) {
        if (value == null) {
            _type = PayloadType.NULL;
            return;
        }
        if (value instanceof OMElement) {
            _type = PayloadType.OMELEMENT;
            return;
        }
        if (value instanceof byte[]) {
            _type = PayloadType.BYTEARRAY;
            return;
        }
        if (value instanceof InputStream) {
            _type = PayloadType.INPUTSTREAM;
            return;
        }
        if (value instanceof String) {
            // An empty string counts as no payload, which is why set(null) stores one.
            if (value.equals(""))
                _type = PayloadType.NULL;
            else
                _type = PayloadType.STRING;
            return;
        }

        _type = PayloadType.UNKNOWN;
    }

    @Override
    public GloryMessagePayload clone() {
        GloryMessagePayload messagePayload = new GloryMessagePayload();

        // The copy is filled through set, so its type is recomputed from the copied value rather
        // than taken from this one.
        switch (_type) {
            case OMELEMENT:
            case JAXB:
            case UNKNOWN:
                messagePayload.set(copyObject(_currentPayload));
                break;
            case BYTEARRAY:
            case INPUTSTREAM:
            case STRING:
            case NULL:
                // These values are shared with the copy, so a byte array or stream changed or read
                // through one changes for the other. A null current value, possible after
                // init(null), becomes an empty string in the copy.
                messagePayload.set(_currentPayload);
                break;
            default:
                break;
        }
        messagePayload._originalPayload = this._originalPayload;
        return messagePayload;
    }

    private Object copyObject(Object object) {
        Object payload = object;
        if (!(object instanceof Serializable)) {
            // A value that is not Serializable is copied as its toString text, so the copy's type
            // becomes STRING, or NULL if that text is empty.
            payload = object.toString();
        }
        try {
            //将该对象序列化成流,因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(payload);
            //将流序列化成对象
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            return in.readObject();
        } catch (Exception e) {
            // On a failed copy the exception is recorded and null is returned, which set turns
            // into an empty payload of type NULL.
            ESBUtils.recordException(e);
            return null;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(_currentPayload);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GloryMessagePayload that = (GloryMessagePayload) o;

        if (!Objects.equal(_currentPayload, that._currentPayload)) return false;
        if (!Objects.equal(_type, that._type)) return false;


        return true;
    }

    @Override
    public int hashCode() {

        return Objects.hashCode(_currentPayload, _type);
    }
}
