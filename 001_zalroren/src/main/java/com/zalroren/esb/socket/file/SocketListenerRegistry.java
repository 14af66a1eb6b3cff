package com.zalroren.esb.socket.file;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maintains a registry of SocketListeners and can stop all of them.
 */
public class SocketListenerRegistry
{
   private Hashtable listeners = new Hashtable(5);

   /**
    * Constructor.
    */
   public SocketListenerRegistry()
   {
      super();
   }

   /**
    * Register a running socket listener.
    *
    * @param portName the port name
    * @param listener
    *           a SocketListener
    */
   public void register(String portName, SocketListener listener)
   {
      // A second register under the same port name replaces the first listener; a null name or
      // listener makes Hashtable throw.
      listeners.put(portName, listener);
   }

   /**
    * Gets the listener for the given port.
    *
    * @param portName the port name
    * @return the listener for the port
    */
   public SocketListener getListener(String portName)
   {
      return (SocketListener) listeners.get(portName);
   }

   /**
    * Halts and shuts down all registered listeners.
    */
   public void stopAll()
   {
      Enumeration e = listeners.elements();

      for (; e.hasMoreElements();)
      {
         SocketListener listener = (SocketListener) e.nextElement();

         // Hashtable never stores null values, so this check always passes.
         if (listener != null)
         {
            // Halting first stops the accept loop from taking new clients; shutdown then closes
            // the socket and handlers.
            listener.halt();
            listener.shutdown();
         }
      }
   }

}
