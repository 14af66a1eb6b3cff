package com.zalroren.esb.socket.file;

import java.net.Socket;

/**
 * Interface for implementing classes that wish to handle the socket traffic
 * for their connections.
 */
public interface SocketHandler
{
   /**
    * Close this connection.
    */
   void close();

   /**
    * Handles a connection on a socket.
    *
    * @param socket
    *           A socket which has connected with the port
    * @param listener
    *           The listener requesting the handling of this socket
    */
   void handleConnection(Socket socket, SocketListener listener);

}
