/*
 * Marshals a payload object to XML, using JAXB or XStream depending on one flag; a null result
 * from either path is reported as TranformFlowException.
 */
package com.zalroren.esb.processor.transformer;

import com.google.common.base.Objects;
import com.zalroren.common.xml.JAXBUtils;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.TranformFlowException;

import javax.xml.bind.JAXBException;

public class Object2XMLTransformer extends Transformer {

    /**
     * Set through setIncludeNamespace: true selects JAXBUtils marshalling, and false, the default,
     * selects XStream.
     */
    private boolean _useJAXB;

    public void setIncludeNamespace(boolean useNS) {
        this._useJAXB = useNS;
    }

    @Override
    public boolean equals(Object messageProcessor) {
        if (this == messageProcessor)
            return true;
        if (messageProcessor == null || getClass() != messageProcessor.getClass())
            return false;
        Object2XMLTransformer that = (Object2XMLTransformer) messageProcessor;
        // equals also compares _useJAXB while hashCode uses only _name and _id; equal objects
        // still get equal hashes, since both of those fields feed equals too.
        return _useJAXB == that._useJAXB && Objects.equal(_name, that._name) && Objects.equal(_id, that._id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_name, _id);
    }

    @Override
    public Object transform(final Object src) throws ResFlowException {
        Object result;
        if (_useJAXB) {
            try {
                result = JAXBUtils.jaxbMarshallerPlus(src);
            } catch (JAXBException e) {
                // JAXB errors are wrapped with their cause; the XStream branch has no try, so its
                // exceptions pass through as thrown.
                throw new TranformFlowException("Translate failed.", e);
            }
        } else {
            result = XMLUtils.XStreamObject2Xml(src);
        }
        if (result == null) {
            throw new TranformFlowException("The payload of message can't be translated to XML.");
        }
        return result;
    }

    @Override
    public String toString() {
        return "[Object2XMLTransformer]";
    }
}
