package com.zalroren.esb.socket.file;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.core.ResSystem;
import com.zalroren.esb.socket.file.common.ConnectionMessage;

/**
 * Instance of this class is used to trace message traffic for a specific
 * server port, client or xml message ID (or ALL in any combination thereof).
 */

public class ServerPortTracer extends AbstractTracer
{
   /** Trace usage modes for server port tracer. */
   public static final String MODE_OFF = "Off";

   // Tracing involves any one of the following modes

   /** Trace all messages from all clients. */
   public static final String MODE_ALL = "All";

   /**
    * Tracing mode for a specific xml message that matches the value given
    * via <code>setMessageId()</code>.
    */
   public static final String MODE_MESSAGE_ID = "MessageID";

   /**
    * Traces messages from a specific client only (either ID or socket address).
    */
   public static final String MODE_CLIENT = "Client";
   /** Keyword for the specific client connection to be traced. */
   private String clientName;

   /** A numeric message ID to be traced. Only used in messageID mode. */
   private short messageId;

   /** Level verbosity of tracing. */
   private int level;

   /** The mode of the trace . . . off, all, message Id, client. */
   private String traceMode = MODE_OFF;

   /**
    * Single instance of the trace log class. This is loaded thru the
    * getInstance() method.
    */
   private static volatile ServerPortTracer instance = null;

   /**
    * Creates a server port tracer using the configuration and trace log
    * section provided.
    *
    * @param properties  the configuration properties
    * @param logSection  the log section
    */
   protected ServerPortTracer(ConfigurationProperties properties, String logSection)
   {
      // defaultName here resolves to this class's own static method, giving "Server Port Tracer".
      this(defaultName(), properties, logSection);
   }

   /**
    * Constructor for subclasses.
    */
   protected ServerPortTracer()
   {
      super();
   }

   /**
    * Constructs a server port tracer for the given attributes.
    * @param properties  the configuration properties
    * @param logSection the log section
    * @param traceSection  the trace section
    */
   protected ServerPortTracer(ConfigurationProperties properties, String logSection, String traceSection)
   {
      this(defaultName(), properties, logSection, traceSection);
   }

   /**
    * Constructs a server port tracer for the given attributes.
    * @param name the name
    * @param properties  the configuration
    * @param logSection the log section
    */
   protected ServerPortTracer(String name, ConfigurationProperties properties, String logSection)
   {
      // Calls this class's initialize overload, which also reads TraceOn from the same section.
      initialize(name, properties, logSection);
   }

   /**
    * Constructs a server port tracer for the given attributes.
    * @param name the name
    * @param properties the configuration properties
    * @param logSection the section for the saved log
    * @param traceSection the trace section
    */
   protected ServerPortTracer(String name, ConfigurationProperties properties, String logSection,
      String traceSection)
   {
      initialize(name, properties, logSection,  traceSection);
   }

   /**
    * Set the mode of operation to trace relevant messages, regardless of
    * client, message ID, etc.
    */
   public void traceAll()
   {
      setTraceMode(ServerPortTracer.MODE_ALL);
   }

   /**
    * Turn tracing off.
    */
   public void traceOff()
   {
      setTraceMode(ServerPortTracer.MODE_OFF);
   }

   /** The default name. */
   protected static String defaultName()
   {
      return "Server Port Tracer";
   }

   /** The name of client. */
   public String getClientName()
   {
      return clientName;
   }


   /**
    * Reads the key used to identify client connections.
    * @param connection the connection
    * @return the key
    */
   private String readMessageKey(ServerConnection connection)
   {
      String key;

      // Locks the connection so the key is read consistently with any writer that synchronizes on
      // it.
      synchronized (connection)
      {
         key = connection.getClientAddress();
      }
      return key;
   }

   /**
    * Get the message Id being traced.
    */
   public short getMessageId()
   {
      return messageId;
   }

   /** The instance. */
   public static ServerPortTracer getInstance()
   {
      // Double-checked locking on a volatile field; create, under the same lock, may also replace
      // the instance.
      if (instance == null)
      {
         synchronized (ServerPortTracer.class)
         {
            if (instance == null)
            {
               instance = create(ResSystem.getConfig(), "Server Port Trace Log");
            }
         }
      }
      return instance;
   }

   /**
    * The level of tracing being performed.
    */
   public int getLevel()
   {
      return level;
   }

   /**
    * Gets the mode of tracing. This is for reading the field directly rather
    * than relying on <code>isTraceOn()</code>.
    */
   protected String getTraceMode()
   {
      return traceMode;
   }

   /**
    * Sets the name and parameter configuration information associated with
    * instances of the tracer.
    * @param name  the name
    * @param properties the configuration
    * @param section the section
    */
   protected void initialize(String name, ConfigurationProperties properties, String section)
   {
      super.initialize(name,  properties, section);

      // Only the exact value "Yes" turns tracing on; anything else, including "yes", leaves the
      // mode Off.
      String useTrace = properties.getProperty(section, "TraceOn", "No");

      if (useTrace.equals("Yes"))
      {
         traceAll();
      }
   }

   /**
    * Sets the name and parameter configuration information associated with
    * instances of the tracer.
    * @param name  the name
    * @param properties the configuration
    * @param section the log section
    * @param traceSection  the trace section
    */
   protected void initialize(String name, ConfigurationProperties properties,
      String section, String traceSection)
   {
      super.initialize(name,  properties, section);

      // TraceOn is read from traceSection, while the log itself is configured from section.
      String useTrace = properties.getProperty(traceSection, "TraceOn", "No");

      if (useTrace.equals("Yes"))
      {
         traceAll();
      }
   }

   /**
    * Creates this tracer with the given configuration.
    * @param properties  the configuration
    * @param section the section for the config values
    * @return the created instance
    */
   public static synchronized ServerPortTracer create(ConfigurationProperties properties, String section)
   {
      instance = new ServerPortTracer(properties, section);
      instance.getTraceLog().setStandardHeadingPrefix(getHeadingPrefix());
      return instance;
   }

   /**
    * Creates this tracer with the given configuration.
    * @param properties  the configuration
    * @param section the section for the config values
    * @param traceSection  the trace section
    * @return the created instance
    */
   public static synchronized ServerPortTracer create(ConfigurationProperties properties, String section,
      String traceSection)
   {
      instance = new ServerPortTracer(properties, section, traceSection);
      instance.getTraceLog().setStandardHeadingPrefix(getHeadingPrefix());
      return instance;
   }

   /**
    * Creates this tracer with the given configuration.
    * @param name the name
    * @param properties  the configuration
    * @param section the section for the config values
    * @param traceSection  the trace section
    * @return the created instance
    */
   public static synchronized ServerPortTracer create(String name, ConfigurationProperties properties, String section,
      String traceSection)
   {
      instance = new ServerPortTracer(name, properties, section, traceSection);
      instance.getTraceLog().setStandardHeadingPrefix(getHeadingPrefix());
      return instance;
   }

   /**
    * Indicates if trace is on or off.
    * @return true if is is
    */
   public boolean isTraceOn()
   {
      return !getTraceMode().equals(ServerPortTracer.MODE_OFF);
   }

   /**
    * Check if this tracer should trace the client identified by the
    * connection.
    * @param connection  the connection
    * @return true if so.
    */
   public boolean shouldTrace(ServerConnection connection)
   {
      // Unlike the other shouldTrace overloads, this one ignores the level and client mode and
      // checks the key directly against the client name.
      if ((isAllMode()) || (matchesClient(readMessageKey(connection))))
      {
         return true;
      }
      return false;
   }

   /**
    * Determines whether a message with the given ID from the given client
    * should be traced at the currently configured level.
    * @param clientAddress  the client address
    * @param messageId  the message id
    * @return true if so.
    */
   public boolean shouldTrace(String clientAddress, short messageId)
   {
      return shouldTrace(clientAddress, messageId, getLevel());
   }

   /**
    * Determines whether <code>clientAddress</code> should indeed be traced
    * using the currently configuration <code>Level</code>.
    * @param clientAddress  the client address
    * @return true if so.
    */
   public boolean shouldTrace(String clientAddress)
   {
      return shouldTrace(clientAddress, getLevel());
   }

   /**
    * Determines whether <code>clientAddress</code> should indeed be traced
    * with given <code>level</code>.
    * @param clientAddress  the client address
    * @param level the level
    * @return true if so.
    */
   public boolean shouldTrace(String clientAddress, int level)
   {
      // First check whether the set level matches the one sent as parameter.
      if (getLevel() != level)
      {
         return false;
      }
      if (isAllMode())
      {
         return true;
      }
      else if (isClientMode() && matchesClient(clientAddress))
      {
         return true;
      }
      else if (isMessageIdMode())
      {
         // No message ID is available here, so the message is traced.
         return true;
      }
      return false;
   }

   /**
    * Determines whether <code>MessageId</code> should indeed be traced.
    * @param client the client
    * @param messageId  the message id
    * @param level  the level
    * @return true if so.
    */
   public boolean shouldTrace(String client, short messageId, int level)
   {
      if (getLevel() != level)
      {
         return false;
      }
      if (isAllMode())
      {
         return true;
      }
      else if (isClientMode() && matchesClient(client))
      {
         return true;
      }
      else if (isMessageIdMode() && matchesMessageId(messageId))
      {
         return true;
      }
      return false;
   }

   /**
    * @return boolean set to true if tracing off all messages irrespective
    *         of the client address is turned on. set to false otherwise.
    */
   protected boolean isAllMode()
   {
      return getTraceMode().equals(ServerPortTracer.MODE_ALL);
   }

   /**
    * Is set to true if tracing off a message completely matching the client
    * ID is turned on. set to false otherwise.
    * @return true if so.
    */
   protected boolean isClientMode()
   {
      return getTraceMode().equals(ServerPortTracer.MODE_CLIENT);
   }

   /**
    * Determines whether current message should be traced based on the
    * client wished to be traced and the current message that is being
    * traced.
    * @param selectedClient the selected client
    * @return true if so.
    */
   protected boolean matchesClient(String selectedClient)
   {
      if (getClientName() == null)
      {
         return false;
      }
      // Comparison ignores case, so "HOSTA" matches "hosta"; a null selectedClient does not match.
      return getClientName().equalsIgnoreCase(selectedClient);
   }

   /**
    * Is set to true if tracing off a message with the specified
    * client ID and of specific message XML ID is turned on. set to
    * false otherwise.
    * @return true if so.
    */
   protected boolean isMessageIdMode()
   {
      return getTraceMode().equals(MODE_MESSAGE_ID);
   }

   /**
    * Determines whether current message should be traced based on the
    * XML message selected for tracing and the current message that is
    * being traced.
    * @param selectedMessageId  the message id
    * @return true if messages should be traced.
    */
   protected boolean matchesMessageId(short selectedMessageId)
   {
      // A selected ID of 0 never matches, because 0 marks no ID chosen.
      if (getMessageId() == 0)
      {
         return false;
      }
      if (getMessageId() == selectedMessageId)
      {
         return true;
      }
      return false;
   }

   /**
    * Specifies client to be traced.
    * @param client the client
    */
   public synchronized void setClientName(String client)
   {
      // Reset the message XML ID to null so that the messages of ALL selected
      // client ID can be traced
      clientName = client;
      // Mode is set after the name because setTraceMode clears the fields that do not belong to
      // the new mode.
      setTraceMode(MODE_CLIENT);
   }

   /**
    * Specify which message ID is to be traced.
    * @param id  the ID
    */
   public synchronized void setMessageId(short id)
   {
      // Reset the client Hostname variable to null so that the messages of
      // client other than currently selected one can also be traced
      messageId = id;
      // Switching to message ID mode clears clientName through resetUnusedFields.
      setTraceMode(MODE_MESSAGE_ID);
   }

   /**
    * Sets the verbosity level of tracing to be performed.
    * @param theLevel  the level
    */
   public synchronized void setLevel(int theLevel)
   {
      level = theLevel;
   }

   /**
    * Sets the needed trace mode within the server port tracer.
    * @param newMode  the new trace mode
    */
   protected synchronized void setTraceMode(String newMode)
   {
     traceMode = newMode;
      // Keeps only the field relevant to the mode; for example, traceAll clears both clientName
      // and messageId.
      resetUnusedFields();
   }

   /**
    * Returns a memento of the tracer.
    * @return the memento
    */
   public String toString()
   {
      StringBuffer buffer = new StringBuffer("Trace Mode");

      if (isTraceOn())
      {
         buffer.append(" On ");
         buffer.append(getTraceMode());
         if (isClientMode())
         {
            buffer.append(": " + getClientName());
         }
         else if (isMessageIdMode())
         {
            buffer.append(": " + getMessageId());
         }
      }
      else
      {
         buffer.append(" Off ");
      }
      return buffer.toString();
   }

   /**
    * Prints the contents of the server connection raw data in the Trace log.
    * @param connection the connection
    * @param message the message
    * @param dataDescription description
    */
   public synchronized void traceRawData(ServerConnection connection,
      ConnectionMessage message, String dataDescription)
   {
      // Make sure data logging is on
      if (!isTraceOn())
      {
         return;
      }
      // The check uses the tracer's current level, so it gives the same result as the level-free
      // overload.
      if (shouldTrace(readMessageKey(connection)))
      {
         byte[] data = message.getBytes();
         StringBuffer noteText = new StringBuffer();

         noteText.append(dataDescription);
         noteText.append("\n\nRaw data: \n <");
         // Bytes are decoded with the platform default charset.
         noteText.append(new String(data, 0, data.length));
         noteText.append(">\n");
         getTraceLog().bulkNote(noteText.toString());
      }
   }

   /**
    * Traces the message to the trace log when all messages are being traced.
    * @param theMessage  the message
    */
   public synchronized void traceMessage(String theMessage)
   {
      // Only All mode writes here; Client and MessageID modes log nothing through this method.
      if  (!(isAllMode()))
      {
            return;
      }
      getTraceLog().bulkNote(theMessage);
   }

   /** The heading prefix for a standard trace message.
    * @return the heading
    */
   private static String getHeadingPrefix()
   {
      return "Server Port Trace";
   }

   /**
    * This is used to reset the unused fields when the trace mode changes to any
    * specified value.
    */
   private void resetUnusedFields()
   {
      // Reset Client name if not in client mode
      if (!(isClientMode()))
      {
         // Called from setTraceMode while the lock is held, so the mode change and the cleared
         // field stay consistent.
         clientName = null;
      }
      // Reset Message ID if not in Message ID mode
      if (!(isMessageIdMode()))
      {
         messageId = 0;
      }
   }
}
