package com.zalroren.esb.socket.file;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.util.TraceLog;

/**
 * Instance of this class is used to provide general support for debugging
 * services.
 */

public abstract class AbstractTracer
{
   /**
    * The trace name for instances of this class to be identified.
    */
   private String traceName;

   /**
    * The trace log instance to which all trace output is written.
    */
   private TraceLog traceLog;

   /**
    * The name of the server port tracer.
    */
   public static final String SERVER_PORT_TRACER_NAME =
         "Server Port Tracer";

   /**
    * The name of the host transaction tracer.
    */
   public static final String HOST_TRANSACTION_TRACER_NAME =
         "Host Transaction Tracer";

   /**
    * Constructor for subclasses.
    */
   protected AbstractTracer()
   {
      super();
   }

   /**
    * Constructor.
    *
    * @param properties  the configuration
    * @param traceSection  the config section for this trace
    */
   protected AbstractTracer(ConfigurationProperties properties, String traceSection)
   {
      // Subclasses get the name "Tracer" because a static method is not overridden.
      this(defaultName(), properties, traceSection);
   }

   /**
    * Constructor.
    *
    * @param name  the name of the trace
    * @param properties  the configuration
    * @param traceSection the config section for this trace
    */
   protected AbstractTracer(String name, ConfigurationProperties properties, String traceSection)
   {
      initialize(name, properties, traceSection);
   }

   /**
    * The name for the trace.
    * 
    * @return the default name
    */
   protected static String defaultName()
   {
      return "Tracer";
   }

   /** The name defined for the trace. */
   public String getTraceName()
   {
      return traceName;
   }

   /** The instance of the TraceLog used by this class. */
   public TraceLog getTraceLog()
   {
      return traceLog;
   }

   /**
    * Initializes the tracer.
    *
    * @param name the name of the trace
    * @param properties the properties
    * @param traceSection the trace section within the properties
    */
   protected void initialize(String name, ConfigurationProperties properties, String traceSection)
   {
      traceName = name;

      // A new TraceLog is built on every initialize, replacing any earlier one.
      TraceLog log = new TraceLog(properties, traceSection);

      traceLog = log;
   }

   /**
    * Indicates if trace is on or off.
    *
    * @return true if so.
    */
   public abstract boolean isTraceOn();

   /**
    * Returns a memento of the tracer.
    * @return the memento
    */
   public String toString()
   {
      // Reports only on or off; subclasses add mode detail.
      StringBuffer buffer = new StringBuffer("Trace Mode");

      if (isTraceOn())
      {
         buffer.append(" On ");
      }
      else
      {
         buffer.append(" Off ");
      }
      return buffer.toString();
   }
}
