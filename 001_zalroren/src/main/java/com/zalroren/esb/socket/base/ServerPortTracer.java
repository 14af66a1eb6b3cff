/*
 * Keeps one shared tracer that decides, per port, client id and message id, whether server socket
 * traffic is written to its TraceLog. The mode field holds Off, All, Client or MessageID.
 * setClientId and setMessageId switch the mode, and setMode clears whichever filter the new mode
 * does not use, so at most one filter value is kept. getInstance lazily creates the shared tracer
 * from the system configuration, and any createInstance call replaces it. The shouldTrace
 * overloads that take or default a port reject a port mismatch first, then accept on All mode or
 * on a matching filter.
 */
package com.zalroren.esb.socket.base;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.core.ResSystem;

public class ServerPortTracer extends AbstractTracer {

    public static final String MODE_OFF = "Off";
    public static final String MODE_ALL = "All";
    /**
     * These two keys double as mode values: setClientId and setMessageId store them in mode, and
     * isClientTraced and isMessageIdTraced compare mode against them.
     */
    public static final String KEY_MESSAGE_ID = "MessageID";
    public static final String KEY_CLIENT = "Client";
    /**
     * Stays 0 until setPort is called; shouldTrace overloads that compare ports return false on
     * any mismatch.
     */
    private int port;
    private String clientId;
    /**
     * 0 means no message id filter: matchesMessageId never matches when this is 0, so id 0 cannot
     * be selected.
     */
    private short messageId;
    /**
     * Starting at Off keeps isTracing false until TraceOn, enableAll or a filter setter changes
     * the mode.
     */
    private String mode = MODE_OFF;

    private static ServerPortTracer instance;


    protected ServerPortTracer() {
        super();
    }


    protected ServerPortTracer(ConfigurationProperties aConfig, String aSectionName) {
        this(defaultName(), aConfig, aSectionName);
    }

    /**
     * aSectionName configures the log, while aPropertyName names the section whose TraceOn value
     * is read.
     */
    protected ServerPortTracer(ConfigurationProperties aConfig, String aSectionName, String aPropertyName) {
        this(defaultName(), aConfig, aSectionName, aPropertyName);
    }


    /**
     * Uses the no-argument super constructor and then calls initialize here; if initialize ran
     * inside the super constructor, the field initializer would set mode back to Off after
     * enableAll.
     */
    protected ServerPortTracer(String aName, ConfigurationProperties aConfig, String aSectionName) {
        super();
        initialize(aName, aConfig, aSectionName);
    }

    protected ServerPortTracer(String aName, ConfigurationProperties aConfig, String aSectionName, String aPropertyName) {
        super();
        initialize(aName, aConfig, aSectionName, aPropertyName);
    }


    public void enableAll() {
        setMode(MODE_ALL);
    }


    public void disable() {
        setMode(MODE_OFF);
    }


    protected static String defaultName() {
        return "Server Port Tracer";
    }


    public String getClientId() {
        return clientId;
    }


    private String getTraceKey(ServerConnection aConnection) {
        return "";
    }


    public short getMessageId() {
        return messageId;
    }


    /**
     * On first use, builds the tracer from the "Server Port Trace Log" configuration section; the
     * lock and second null check stop two first callers from both creating one.
     */
    public static ServerPortTracer getInstance() {
        if (instance == null) {
            synchronized (ServerPortTracer.class) {
                if (instance == null) {
                    instance = createInstance(ResSystem.getConfig(), "Server Port Trace Log");
                }
            }
        }
        return instance;
    }


    public int getPort() {
        return port;
    }


    protected String getMode() {
        return mode;
    }


    /**
     * Only the exact, case-sensitive value "Yes" for TraceOn turns on All mode; a missing key
     * defaults to "No" and leaves the mode Off.
     */
    protected void initialize(String aName, ConfigurationProperties aConfig, String aSectionName) {
        super.initialize(aName, aConfig, aSectionName);
        if (aConfig.getProperty(aSectionName, "TraceOn", "No").equals("Yes")) {
            enableAll();
        }
    }


    protected void initialize(String aName, ConfigurationProperties aConfig, String aSectionName, String aPropertyName) {
        super.initialize(aName, aConfig, aSectionName);
        if (aConfig.getProperty(aPropertyName, "TraceOn", "No").equals("Yes")) {
            enableAll();
        }
    }


    /**
     * Every call overwrites the shared instance, so later getInstance calls return the newest
     * tracer, whose log headings are prefixed with "Server Port Trace".
     */
    public static ServerPortTracer createInstance(ConfigurationProperties aConfig, String aSectionName) {
        instance = new ServerPortTracer(aConfig, aSectionName);
        instance.getLog().setStandardHeadingPrefix(getTraceName());
        return instance;
    }

    public static ServerPortTracer createInstance(ConfigurationProperties aConfig, String aSectionName, String aPropertyName) {
        instance = new ServerPortTracer(aConfig, aSectionName, aPropertyName);
        instance.getLog().setStandardHeadingPrefix(getTraceName());
        return instance;
    }

    public static ServerPortTracer createInstance(String aName, ConfigurationProperties aConfig, String aSectionName, String aPropertyName) {
        ServerPortTracer.instance = new ServerPortTracer(aName, aConfig, aSectionName, aPropertyName);
        instance.getLog().setStandardHeadingPrefix(getTraceName());
        return instance;
    }


    public boolean isTracing() {
        return !getMode().equals(MODE_OFF);
    }


    /**
     * Applies no port check: the result is true in All mode or when the connection's trace key
     * matches the client filter.
     */
    public boolean shouldTrace(ServerConnection aConnection) {
        return (isAllTraced() || matchesClient(getTraceKey(aConnection)));
    }


    public boolean shouldTrace(String aClientId, short aMessageId) {
        return shouldTrace(aClientId, aMessageId, getPort());
    }


    public boolean shouldTrace(String aClientId) {
        return shouldTrace(aClientId, getPort());
    }


    /**
     * In MessageID mode this overload returns true without comparing ids, since none is passed.
     * The port test comes first even in All mode: with port still 0 and aPort 9000, the result is
     * false.
     */
    public boolean shouldTrace(String aClientId, int aPort) {
        if (getPort() != aPort)
            return false;
        if (isAllTraced()) {
            return true;
        }
        if (isClientTraced() && matchesClient(aClientId))
            return true;
        if (isMessageIdTraced()) {
            return true;
        }
        return false;
    }


    /**
     * With mode MessageID, messageId 42 and matching ports, aMessageId 42 gives true and
     * aMessageId 7 gives false.
     */
    public boolean shouldTrace(String aClientId, short aMessageId, int aPort) {
        if (getPort() != aPort)
            return false;
        if (isAllTraced()) {
            return true;
        }
        if (isClientTraced() && matchesClient(aClientId))
            return true;
        if (isMessageIdTraced() && matchesMessageId(aMessageId))
            return true;
        return false;
    }


    protected boolean isAllTraced() {
        return getMode().equals(MODE_ALL);
    }


    protected boolean isClientTraced() {
        return getMode().equals(KEY_CLIENT);
    }


    /**
     * A null filter never matches; otherwise case is ignored, so a filter of "ABC" matches "abc".
     */
    protected boolean matchesClient(String aClientId) {
        if (getClientId() == null)
            return false;
        return getClientId().equalsIgnoreCase(aClientId);
    }


    protected boolean isMessageIdTraced() {
        return getMode().equals(KEY_MESSAGE_ID);
    }


    protected boolean matchesMessageId(short aMessageId) {
        if (getMessageId() == 0)
            return false;
        if (getMessageId() == aMessageId)
            return true;
        return false;
    }


    /**
     * Switches to Client mode, and setMode then resets messageId to 0.
     */
    public synchronized void setClientId(String newClientId) {
        clientId = newClientId;
        setMode(KEY_CLIENT);
    }


    public synchronized void setMessageId(short newMessageId) {
        messageId = newMessageId;
        setMode(KEY_MESSAGE_ID);
    }


    public synchronized void setPort(int newPort) {
        port = newPort;
    }


    /**
     * Example: after setClientId("X") and then setMessageId(5), the mode is MessageID and clientId
     * is null again.
     */
    protected synchronized void setMode(String newMode) {
        mode = newMode;
        resetUnusedFilters();
    }


    /**
     * In Client mode with client id X, this yields "Trace Mode On Client: X"; when the mode is
     * Off, it yields "Trace Mode Off ".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("Trace Mode");
        if (isTracing()) {
            buf.append(" On ");
            buf.append(getMode());
            if (isClientTraced())
                buf.append(": " + getClientId());
            else if (isMessageIdTraced())
                buf.append(": " + getMessageId());
        } else
            buf.append(" Off ");
        return buf.toString();
    }


    /**
     * Filters through shouldTrace(String) with the connection's trace key and the current port. It
     * logs the prefix, then the raw bytes between angle brackets, decoded with the platform
     * default charset.
     */
    public synchronized void traceRawData(ServerConnection aConnection, ConnectionMessage aMessage, String aPrefix) {
        if (!isTracing()) return;

        if (shouldTrace(getTraceKey(aConnection))) {
            byte[] rawData = aMessage.getBytes();
            StringBuffer line = new StringBuffer();
            line.append(aPrefix);
            line.append("\n\nRaw data: \n <");
            line.append(new String(rawData, 0, rawData.length));
            line.append(">\n");
            getLog().bulkNote(line.toString());
        }
    }


    /**
     * Writes only in All mode; the Client and MessageID filters are not consulted here.
     */
    public synchronized void traceMessage(String aPrefix) {
        if (isAllTraced())
            getLog().bulkNote(aPrefix);
    }


    private static String getTraceName() {
        return "Server Port Trace";
    }

    // clears the client and message id filters that the current mode does not use
    private void resetUnusedFilters() {
        if (!isClientTraced())
            clientId = null;
        if (!isMessageIdTraced())
            messageId = 0;
    }
}
