/*
 * Provides a named tracer whose TraceLog is built from one section of a ConfigurationProperties
 * object. Subclasses decide through isTracing whether tracing is active, and toString reports only
 * On or Off from that answer.
 */
package com.zalroren.esb.socket.base;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.util.TraceLog;

public abstract class AbstractTracer {

    public static final String SERVER_PORT_TRACER = "Server Port Tracer";
    public static final String HOST_TRANSACTION_TRACER = "Host Transaction Tracer";
    private TraceLog log;
    private String name;


    /**
     * Leaves name and log null, so getName and getLog return null until a subclass calls
     * initialize.
     */
    protected AbstractTracer() {
        super();
    }


    protected AbstractTracer(ConfigurationProperties aConfig, String aSectionName) {
        this(defaultName(), aConfig, aSectionName);
    }


    /**
     * Calls initialize from within the constructor, so an overriding initialize runs before the
     * subclass's own field initializers.
     */
    protected AbstractTracer(String aName, ConfigurationProperties aConfig, String aSectionName) {
        super();
        initialize(aName, aConfig, aSectionName);
    }


    protected static String defaultName() {
        return "Tracer";
    }


    public String getName() {
        return name;
    }


    public TraceLog getLog() {
        return log;
    }


    protected void initialize(String aName, ConfigurationProperties aConfig, String aSectionName) {
        name = aName;
        log = new TraceLog(aConfig, aSectionName);
    }


    public abstract boolean isTracing();


    /**
     * Gives "Trace Mode On " or "Trace Mode Off ", with a trailing space in both cases.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("Trace Mode");
        if (isTracing())
            buf.append(" On ");
        else
            buf.append(" Off ");
        return buf.toString();
    }
}
