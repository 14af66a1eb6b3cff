/*
 * Prints the message payload to standard output and leaves the message unchanged: an array payload
 * prints an "Echo:" header and then each element on its own line, while any other payload prints
 * on one line.
 */
package com.zalroren.esb.processor.simple;

import com.google.common.base.Objects;
import com.zalroren.esb.message.MessageContext;

public class EchoComponent extends SimpleProcessor {

    public void onCall(MessageContext messageContext) {
        // A null payload prints nothing.
        if (messageContext.getPayload() == null) {
            return;
        }
        if (messageContext.getPayload() instanceof Object[]) {
            System.out.println("Echo:");
            for (Object object : (Object[]) messageContext.getPayload()) {
                System.out.println(object.toString());
            }
        } else {
            System.out.println("Echo:" + messageContext.getPayload().toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "[EchoComponent]";
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EchoComponent that = (EchoComponent) o;

        // Equality rests only on the inherited _name and _id fields.
        return Objects.equal(_name, that._name) &&
                Objects.equal(_id, that._id);
    }
}
