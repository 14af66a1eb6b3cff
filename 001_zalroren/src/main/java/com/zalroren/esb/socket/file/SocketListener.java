package com.zalroren.esb.socket.file;

import com.zalroren.base.core.EventInformation;
import com.zalroren.base.core.EventRegistrant;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Accepts incoming connections from client applications. Creates a handler
 * for each connection request. The number of connections in use can be
 * limited through configuration.
 */
public class SocketListener
  implements EventRegistrant, Runnable
{
   /**
    * Set once during initialize; every handler is a fresh instance of this class, built through
    * its no-argument constructor.
    */
   private Class handlerClass = null;
   /**
    * Handlers are added by the listener and removed by the handlers themselves; pauseAccepting
    * closes every one that is still listed.
    */
   private Vector connections = new Vector(10);
   /**
    * Checked at the top of each pass of run; while false, the listening thread waits on this
    * object until resumeAccepting sets it again.
    */
   private boolean accepting = true;
   /**
    * Incremented after each accept and decremented by releaseConnection; accepting stops once it
    * is greater than maxConnections, so up to maxConnections + 1 sockets can be open.
    */
   private int connectionCount = 0;
   /**
    * Used both as the accept timeout and as the read timeout on each client socket, so the
    * listening thread wakes at least every 5 seconds to check for interruption.
    */
   private static int socketTimeout = 5000;

   /** The value of the AnnounceClientConnections configuration property. */
   private boolean announceConnections = ResSystem.getConfig()
      .getBooleanProperty("Socket Listeners", "AnnounceClientConnections", false);

   /** The value of the MaximumConnectionsThreshold configuration property. */
   private int maxConnections =
         ResSystem.getConfig().getIntegerProperty("Socket Listeners",
            "MaximumConnectionsThreshold", 100);

   /**
    * Opened in initialize and closed by shutdown; a listener cannot be restarted after shutdown.
    */
   private ServerSocket serverSocket;
   private static final String LISTENING_NOTE_CODE = "SOCKL001";
   private static final String CLIENT_REJECT_CODE = "SOCKL002";
   private static final String CONNECTION_FAILURE_CODE = "SOCKL003";
   private static final String READ_ERROR_CODE = "SOCKL004";
   private static final String SHUTDOWN_NOTE_CODE = "SRVCON98";
   private static final String SHUTDOWN_ERROR_CODE = "SRVCON99";
   private boolean stopping = false;

   /**
    * The description of the application for which this listener is established.
    */
   private String description;
   /**
    * Created by start; halt, shutdown and the isThread methods throw NullPointerException if start
    * has not been called.
    */
   private Thread thread;
   private boolean active = true;

   /**
    * Constructor.
    *
    * @param port the port
    * @param description the description
    * @param handlerClass the handler class
    */
   public SocketListener(int port, String description, Class handlerClass)
   {
      super();
      // Can throw IllegalArgumentException when the port is taken, the handler class is unusable,
      // or the socket cannot be opened.
      initialize(port, description, handlerClass);
   }

   /**
    * Resumes acceptance of new connections.
    */
   public synchronized void resumeAccepting()
   {
      // The accept loop takes up new connections again on its next pass.
      accepting = true;

      // Wake the thread that might be waiting . . .
      notifyAll();
   }

   /**
    * Adds a handler to the table tracking active connections.
    *
    * @param handler the handler
    */
   private void addConnectionHandler(SocketHandler handler)
   {
      getConnections().addElement(handler);
   }

   /**
    * Returns whether client connections should be announced.
    *
    * @return true/false
    */
   public boolean isAnnounceConnections()
   {
      return announceConnections;
   }

   /**
    * Returns whether the listener is active.
    *
    * @return a boolean
    */
   public boolean isActive()
   {
      return active;
   }

   /**
    * Constructs a socket handler.
    *
    * @return the socket handler
    */
   private SocketHandler createHandler()
   {
      try
      {
         // Each call to newInstance creates a new, unshared handler per connection.
         return (SocketHandler) (handlerClass.newInstance());
      }
      catch (Exception anError)
      {
         String errorMsg =
               "Unexpected exception while creating a SocketHandler";

         ResSystem.getLog().reportException(anError, errorMsg);

         // Turn it into a runtime (unchecked) exception
         throw (new RuntimeException(errorMsg));
      }
   }

   /**
    * Pause acceptance of new connections.
    */
   public synchronized void pauseAccepting()
   {
      // Clearing the flag before closing the handlers stops the accept loop from handing out new
      // connections while the existing ones are being closed.
      accepting = false;

      // Wake the thread that might be waiting . . .
      notifyAll();

      // Close all the connections
      for (Enumeration e = getConnections().elements(); e.hasMoreElements();)
      {
         ((SocketHandler) e.nextElement()).close();
      }
   }

   /**
    * Gets the readable address of the connected client.
    *
    * @param socket
    *           The socket connection
    * @return the address, or a placeholder text if it is not available
    */
   public static String getClientAddress(Socket socket)
   {
      String clientAddress;

      try
      {
         // Any failure here, such as an unconnected socket, gives the placeholder text in place of
         // an exception.
         clientAddress = socket.getInetAddress().getHostAddress();
      }
      catch (Exception e)
      {
         return ("'IP not available'");
      }
      return (clientAddress);
   }

   /**
    * Returns the description of the application served by this listener.
    *
    * @return the description
    */
   public String getDescription()
   {
      return description;
   }

   /**
    * Returns the local port of the listening socket.
    *
    * @return an int
    */
   public int getLocalPort()
   {
      return serverSocket.getLocalPort();
   }

   /**
    * Returns the class used to create socket handlers.
    *
    * @return the handler class
    */
   private Class getHandlerClass()
   {
      return handlerClass;
   }

   /**
    * Returns the table of active connection handlers.
    *
    * @return a vector
    */
   public Vector getConnections()
   {
      return connections;
   }

   /**
    * Test to determine if the specified port is already in use.
    *
    * @param port the port
    * @return true/false
    */
   private static boolean isPortInUse(int port)
   {
      try
      {
         // Only the loopback address is probed, so a listener bound to another local address is
         // not detected here.
         new Socket("127.0.0.1", port).close();

         // If connecting to this port succeeded, something is
         // already listening on the port . . .
         return (true);
      }
      catch (Exception e)
      {
         // Nothing accepted the connection, so the port is free . . .
         return (false);
      }
   }

   /**
    * Decrements the number of connections in use, never going below zero.
    */
   public synchronized void releaseConnection()
   {
      // Guards against more releases than accepts; for example, a count of 0 released once stays
      // at 0.
      if (--connectionCount < 0)
      {
         connectionCount = 0;
      }
   }

   /**
    * Resets the number of connections in use to zero.
    */
   public synchronized void resetConnectionCount()
   {
      connectionCount = 0;
   }

   /**
    * Initializes the listener.
    *
    * @param port the port
    * @param description the description
    * @param handlerClass the handler class
    */
   private void initialize(int port, String description, Class handlerClass)
   {
      // Checked before the handler class is tried, so a busy port is reported even if the class is
      // also invalid.
      if (isPortInUse(port))
      {
         throw (new IllegalArgumentException(
               "Listener already exists on port " + String.valueOf(port)));
      }
      setHandlerClass(handlerClass);

      try
      {
         // Check the class cast here to treat it as a configuration exception
         SocketHandler instance = (SocketHandler) handlerClass.newInstance();
      }
      catch (ClassCastException classException)
      {
         throw (new IllegalArgumentException(
               "SocketListener was passed a class which does not implement SocketHandler"
                  + handlerClass.getName()));
      }
      catch (Throwable anError)
      {
         String errorMsg =
            "SocketListener was passed a SocketHandler class which could not be instantiated";

         ResSystem.getLog().reportException(anError, errorMsg);
         throw new IllegalArgumentException(errorMsg);
      }

      setDescription(description);

      try
      {
         // Binds on all local addresses; a port value of 0 lets the system pick a free port, which
         // getLocalPort then reports.
         serverSocket = new ServerSocket(port);
         // Set a time out on the socket so that it can be periodically
         // reawakened . . .
         serverSocket.setSoTimeout(socketTimeout);
         ResSystem.getLog().note("I", LISTENING_NOTE_CODE,
               description + " server listening on port: "
                  + serverSocket.getLocalPort());
      }

      catch (IOException e)
      {
         throw (new IllegalArgumentException(
               "Failed to create socket on port " + String.valueOf(port)));
      }
      // Registered last, so a listener whose setup failed never receives the shutdown event.
      ResSystem.getEvents().registerInterest("Appl Shutdown",
            this);
   }

   /**
    * Halt the thread so that it will terminate on the next pass.
    *
    */
   public void halt()
   {
      // The interrupt also wakes a paused listener's wait in run, which then ends.
      accepting = false;
      thread.interrupt();
   }

   /**
    * Return whether the handler is accepting connection requests or not.
    *
    * @return true if so.
    */
   public boolean isAccepting()
   {
      return accepting;
   }

   /**
    * Returns whether the listening thread is alive.
    *
    * @return a boolean
    */
   public boolean isThreadAlive()
   {
      return thread.isAlive();
   }

   /**
    * Returns whether the listening thread has been interrupted.
    *
    * @return a boolean
    */
   public boolean isThreadInterrupted()
   {
      return thread.isInterrupted();
   }

   /**
    * Return whether the listener is in the process of stopping or running
    * normally.
    *
    * @return true if so.
    */
   public boolean isStopping()
   {
      return stopping;
   }

   /**
    * Is triggered upon detection of application shutdown.
    *
    * @param information -
    *           information about the event detected
    */
   public void notify(EventInformation information)
   {
      if (information.name.equals("Appl Shutdown"))
      {
         shutdown();
         // Gives connections two seconds to wind down before this event notification returns.
         ResSystem.sleepForMilliseconds(2000);
      }
   }

   /**
    * Deregisters a connection handler, typically after a particular exchange
    * has been handled.
    *
    * @param handler the handler
    */
   public void removeConnectionHandler(SocketHandler handler)
   {
      getConnections().removeElement(handler);
   }

   /**
    * Listens for incoming connection requests and spawns instances of the
    * handler class.
    */
   public void run()
   {
      Socket clientSocket;

      for (;;)
      {
         // Interruption is checked at the start of each pass, so halt takes effect within one
         // accept timeout.
         if (thread.isInterrupted())
         {
            break;
         }
         clientSocket = null;
         try
         {
            if (!accepting)
            {
               // Allow the listening thread to suspend for a while . . .
               synchronized (this)
               {
                  while (!accepting)
                  {
                     try
                     {
                        wait();
                     }
                     catch (InterruptedException ie)
                     {
                        // This exception will be thrown whenever the thread is
                        // interrupted; the flag is set again for the checks below.
                        thread.interrupt();
                        break;
                     }
                  }
               }
            }
            try
            {
               // If the number of connections in use exceeds the maximum,
               // wait before trying to accept a new connection
               if (connectionCount > maxConnections)
               {
                  ResSystem.sleepForMilliseconds(2000);
                  throw new InterruptedIOException();
               }
               clientSocket = serverSocket.accept();
               // Counted before the handler is created; the handler is expected to call
               // releaseConnection when it finishes.
               connectionCount++;
               DebuggingLog
                  .printInformation("The number of socket connections in use: "
                        + String
                           .valueOf(connectionCount));
            }
            catch (InterruptedIOException i)
            {
               // Check for interruption . . .
               if (!thread.isInterrupted())
               {
                  continue;
               }
            }
            catch (SecurityException se)
            {
               // Ignore the request
               String errorMsg = "Client call rejected. Security exception: "
                     + se.getMessage();

               ResSystem.getLog().note("E", CLIENT_REJECT_CODE, errorMsg);
               continue;
            }
            // Reached after an accept, or after a timeout while interrupted; in the timeout case
            // clientSocket is null, yet the count is still decremented.
            if (thread.isInterrupted())
            {
               if (clientSocket != null)
               {
                  clientSocket.close();
               }
               connectionCount--;
               break;
            }
            try
            {
               // The client socket takes the same timeout as the server socket, so a blocked read
               // ends with InterruptedIOException.
               clientSocket.setSoTimeout(socketTimeout);
               createHandler().handleConnection(clientSocket, this);
            }
            catch (IOException ioError)
            {
               String errorMsg =
                     "Failed spawning a server connection on socket: "
                           + clientSocket;

               if (clientSocket != null)
               {
                  clientSocket.close();
               }
               ResSystem.getLog().note("E", CONNECTION_FAILURE_CODE,
                  errorMsg);
               ResSystem.getLog().reportException(ioError, errorMsg);
            }
         }
         catch (IOException e)
         {
            String errorMsg =
                  "Error while listening on '" + getDescription()
                        + "' port: "
                        + getLocalPort();

            ResSystem.getLog().note("E", READ_ERROR_CODE, errorMsg);
            ResSystem.getLog().reportException(e, errorMsg);
            // Any other I/O error on the server socket ends the loop and shuts the listener down.
            break;
         }
      }
      // Also reached from the loop's own exit, so shutdown can run twice when halt is followed by
      // shutdown; close on an already closed server socket does nothing.
      shutdown();
   }

   /**
    * Sets whether client connections should be announced.
    *
    * @param value
    *           a boolean
    */
   private void setAnnounceConnections(boolean value)
   {
      announceConnections = value;
   }

   /**
    * Sets whether the listener is active.
    *
    * @param value
    *           a boolean
    */
   private void setActive(boolean value)
   {
      active = value;
   }

   /**
    * Sets the description of the application served by this listener.
    *
    * @param value
    *           a String
    */
   private void setDescription(String value)
   {
      description = value;
   }

   /**
    * Sets whether the listener is in the process of stopping.
    *
    * @param value
    *           a boolean
    */
   private void setStopping(boolean value)
   {
      stopping = value;
   }

   /**
    * Sets the class used to create socket handlers.
    *
    * @param value a Class
    */
   private void setHandlerClass(Class value)
   {
      handlerClass = value;
   }

   /**
    * Cleanup and shutdown. Closes the listening socket, stops accepting
    * requests, stops the listening thread and unregisters the listener from
    * the shutdown event.
    */
   public void shutdown()
   {
      try
      {
         serverSocket.close();
      }
      catch (IOException e)
      {
         ResSystem.getLog().reportException(e,
            "Error during socket closure");
      }

      // Closing the server socket first makes a blocked accept fail at once, before the handlers
      // are closed.
      pauseAccepting();
      // Thread.stop throws ThreadDeath in the target; when called from the listening thread itself
      // it ends here, and removeInterest is not reached.
      thread.stop();
      ResSystem.getEvents().removeInterest("Appl Shutdown", this);
   }

   /**
    * Starts the listener in a new execution thread.
    *
    * @param priority the priority
    */
   public void start(int priority)
   {
      thread = new Thread(this);
      thread.setPriority(priority);
      thread.start();
   }

   /**
    * Returns the number of connections in use.
    *
    * @return an int
    */
   public int getConnectionCount()
   {
      return connectionCount;
   }

   /**
    * Sets the number of connections in use.
    *
    * @param i the count
    */
   public void setConnectionCount(int i)
   {
      connectionCount = i;
   }

}
