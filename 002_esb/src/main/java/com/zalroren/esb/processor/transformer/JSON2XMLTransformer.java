/*
 * Converts a JSON payload into indented XML text. It reads the payload's toString with XStream's
 * Jettison-backed mapped driver, copies the resulting node stream into a PrettyPrintWriter over a
 * StringWriter, and returns the XML as a String.
 */
package com.zalroren.esb.processor.transformer;

import com.google.common.base.Objects;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.TranformFlowException;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.copy.HierarchicalStreamCopier;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public class JSON2XMLTransformer extends Transformer {

    @Override
    public Object transform(final Object payload) throws ResFlowException {
        String jsonString = payload.toString();

        // A new driver, reader and writer are built on each call, so no state is shared between
        // messages.
        HierarchicalStreamDriver driver = new JettisonMappedXmlDriver();

        StringReader reader = new StringReader(jsonString);

        HierarchicalStreamReader hsr = driver.createReader(reader);

        StringWriter writer = new StringWriter();

        new HierarchicalStreamCopier().copy(hsr, new PrettyPrintWriter(writer));
        try {
            // Closing a StringWriter has no effect on its buffer, so toString below still returns
            // the copied XML.
            writer.close();
        } catch (IOException e) {
            throw new TranformFlowException("Close writer failed.", e);
        }
        return writer.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "[JSON2XMLTransformer]";
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JSON2XMLTransformer that = (JSON2XMLTransformer) o;

        // Equality uses only _name and _id.
        return Objects.equal(_name, that._name) &&
                Objects.equal(_id, that._id);
    }
}
