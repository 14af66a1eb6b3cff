/*
 * Binds a service node to one shared processor and passes each message to it with the node's Key1
 * fields and an access profile, timing the call for the statistics. open must run before process:
 * it fills args and picks or creates the node's processor in a static map shared by all instances,
 * so every AppServer of one node uses the same processor object. close drops only this instance's
 * reference and leaves the map entry in place.
 */
package com.zalroren.esb.appserver;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.ResLoader;
import com.zalroren.esb.appserver.common.AutomationAppProcessor;
import com.zalroren.esb.base.AccessProfile;
import com.zalroren.esb.base.ListenerProcessor;
import com.zalroren.esb.socket.connector.ExecutionTimer;
import com.zalroren.esb.socket.connector.StatisticsCollector;
import com.zalroren.soa.message.SOADispatchPolicy;

/**
 * The listener processor of a service node: it hands each message to the node's processor, the
 * class that [MessageBroker Application Classes] names for the node ("ClassN=node,class"), with
 * the fields of the node's Key1. A node's processor is made and initialized once.
 */
public class AppServer extends ListenerProcessor
{
    public static final String APPLICATION_CLASSES_SECTION = "MessageBroker Application Classes";

    private static final Map<String, AutomationAppProcessor> processors = new ConcurrentHashMap<String, AutomationAppProcessor>();

    private AutomationAppProcessor processor;

    private String[] args;

    private final AccessProfile profile = new AccessProfile();

    public void open(String nodeKey) throws Exception
    {
        // Key1 defaults to the node key; "N1, a ,b" becomes ["N1", "a", "b"], and process names
        // its timer after the first field.
        args = ResSystem.getConfig().getProperty(nodeKey, "Key1", nodeKey).split(",");
        for (int i = 0; i < args.length; i++)
            args[i] = args[i].trim();
        // The lock makes lookup, creation and insertion one step, so concurrent opens of a node
        // create its processor only once.
        synchronized (processors)
        {
            processor = processors.get(nodeKey);
            if (processor == null)
            {
                processor = createProcessor(nodeKey);
                processors.put(nodeKey, processor);
            }
        }
    }

    private AutomationAppProcessor createProcessor(String nodeKey) throws Exception
    {
        Properties classes = ResSystem.getConfig().getSection(APPLICATION_CLASSES_SECTION);
        if (classes != null)
        {
            for (String name : classes.stringPropertyNames())
            {
                String[] entry = classes.getProperty(name).split(",");
                // Only values with exactly two comma fields count, the node compared
                // case-insensitively; if several name the node, the one the property set yields
                // first is used.
                if (entry.length == 2 && entry[0].trim().equalsIgnoreCase(nodeKey))
                {
                    Object created = ResLoader.getClassForName(entry[1].trim(), null).getDeclaredConstructor().newInstance();
                    if (created instanceof SOADispatchPolicy)
                    {
                        ((SOADispatchPolicy) created).initializeSOAFactory(args);
                        // The BFRB mapping gets the seventh Key1 field only when one exists.
                        if (args.length > 6)
                            ((SOADispatchPolicy) created).initializeBFRBMapping(args[6]);
                    }
                    // A class that is not an AutomationAppProcessor fails here with
                    // ClassCastException, after any SOADispatchPolicy initialization has already
                    // run.
                    return (AutomationAppProcessor) created;
                }
            }
        }
        throw new IllegalStateException("No class in [" + APPLICATION_CLASSES_SECTION + "] for node " + nodeKey);
    }

    /**
     * The processor's time goes into the statistics of the transactions.
     */
    public String process(String message) throws Exception
    {
        ExecutionTimer timer = new ExecutionTimer(args[0]);
        timer.start();
        timer.mark();
        try
        {
            return processor.process(message, args, profile);
        }
        finally
        {
            // Runs whether or not the processor throws, so failed calls are recorded too.
            timer.mark();
            timer.stop();
            StatisticsCollector.record(timer);
        }
    }

    public void close()
    {
        processor = null;
    }
}
