/*
 * Listens on one TCP port in its own thread and, for each accepted socket, opens a new AppServer
 * processor for the application and passes both to a fresh handler instance. The accepting flag,
 * guarded by this object's monitor, lets pause park the loop and resume wake it. Shutdown closes
 * the server socket, pauses, and stops the thread; it is triggered by the "Appl Shutdown" event or
 * by the loop ending. The constructor binds the socket, but the loop starts only through
 * startListening or startWithPriority.
 */
package com.zalroren.esb.socket.base;

import com.zalroren.base.core.EventInformation;
import com.zalroren.base.core.EventRegistrant;
import com.zalroren.base.core.ResSystem;
import com.zalroren.esb.appserver.AppServer;
import com.zalroren.esb.base.ListenerProcessor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

public class SocketListener implements EventRegistrant, Runnable {
    private String applicationName;
    ServerSocket serverSocket;
    Thread listenerThread;
    private Class handlerClass = null;
    /**
     * Holds handlers added through addHandler; pause calls shutdown on each one. Handlers created
     * in run are not added here by this class.
     */
    Vector handlers = new Vector(10);
    private boolean accepting = true;
    /**
     * Used as the accept timeout, so accept returns at least every 5 seconds and the loop can
     * recheck interruption; it is also the read timeout on each client socket.
     */
    private static int socketTimeout = 5000; // milliseconds

    /**
     * Read once per instance from the "Socket Listeners" section, defaulting to false.
     */
    private boolean announceClients = ResSystem.getConfig().getBooleanProperty("Socket Listeners", "AnnounceClientConnections", false);

    /**
     * Message codes passed to log notes, so that each failure kind can be identified in the log.
     */
    public static final String CODE_LISTENER_INIT = "SOCKL001";
    public static final String CODE_SECURITY_REJECT = "SOCKL002";
    public static final String CODE_SPAWN_FAILED = "SOCKL003";
    public static final String CODE_LISTEN_FAILED = "SOCKL004";
    public static final String CODE_PROCESSOR_FAILED = "SOCKL005";

    private boolean stopped = false;
    private String listenerName;
    private boolean enabled = true;

    public static final String CODE_SERVER_CONNECTION = "SRVCON98";

// ***** Constructor Section ****************************************************

    public SocketListener(String applicationName, int port, String listenerName, Class handlerClass) {
        // Probes the port before binding and throws IllegalArgumentException if something already
        // answers there.
        if (isPortInUse(port))
            throw new IllegalArgumentException("Listener already exists on port " + String.valueOf(port));
        this.applicationName = applicationName;

        setHandlerClass(handlerClass);
        try {
            // Creates a throwaway instance only to check that the class can be instantiated and
            // cast to ConnectionAcceptor.
            ConnectionAcceptor handler = (ConnectionAcceptor) handlerClass.newInstance();
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("SocketListener was passed a class which does not implement SocketHandler" + handlerClass.getName());
        } catch (Throwable t) {
            String msg = "SocketListener was passed a SocketHandler class which could not be instantiated";
            ResSystem.getLog().reportException(t, msg);
            throw new IllegalArgumentException(msg);
        }
        setListenerName(listenerName);
        try {
            // Binding here means the port is held from construction on, even before any listening
            // thread exists.
            serverSocket = new ServerSocket(port);
            serverSocket.setSoTimeout(socketTimeout);
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to create socket on port " + String.valueOf(port));
        }

        // Registers for "Appl Shutdown" so that notify can close the listener; the interest is
        // registered as weak.
        ResSystem.getEvents().registerWeakInterest("Appl Shutdown", this);
    }

    /**
     * Wakes a run loop parked in wait so it can return to accept.
     */
    public synchronized void resume() {
        accepting = true;
        notifyAll();
    }

    public void addHandler(ConnectionAcceptor aHandler) {
        getHandlers().addElement(aHandler);
    }


    public boolean isAnnounceClients() {
        return announceClients;
    }


    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Each accepted connection gets its own handler instance; a creation failure is logged and
     * turned into a RuntimeException.
     */
    public ConnectionAcceptor newHandler() {
        ConnectionAcceptor newHandler;
        try {
            newHandler = (ConnectionAcceptor) handlerClass.newInstance();
        } catch (Exception e) {
            String msg = "Unexpected exception while creating a SocketHandler";
            ResSystem.getLog().reportException(e, msg);
            throw new RuntimeException(msg);
        }
        return newHandler;
    }

    /**
     * Clearing accepting makes run park before its next accept; the registered handlers are then
     * shut down one by one.
     */
    public synchronized void pause() {
        accepting = false;
        notifyAll();
        for (Enumeration elements = getHandlers().elements(); elements.hasMoreElements(); ) {
            ConnectionAcceptor handler = (ConnectionAcceptor) elements.nextElement();
            handler.shutdown();
        }
    }


    /**
     * Any exception while reading the address yields the placeholder text instead, for example
     * when getInetAddress returns null on an unconnected socket.
     */
    public static String getClientAddress(Socket clientSocket) {
        try {
            return clientSocket.getInetAddress().getHostAddress();
        } catch (Exception ex) {
            return "'IP not available'";
        }
    }


    public String getListenerName() {
        return listenerName;
    }


    public int getPort() {
        return serverSocket.getLocalPort();
    }


    public Class getHandlerClass() {
        return handlerClass;
    }


    public Vector getHandlers() {
        return handlers;
    }

// attempt to establish a connect to the given port.  If the attempt fails, then assume 
// that nobody is listening

    private static boolean isPortInUse(int port) {
        // Any exception, not only a refused connection, is read as a free port; a successful probe
        // socket is closed at once.
        try {
            Socket s = new Socket("127.0.0.1", port);
            s.close();
            return true;
        } catch (Exception ioe) {
            return false;
        }
    }


    /**
     * A thread blocked in accept sees the interrupt only after accept returns, at the latest when
     * socketTimeout expires.
     */
    public void interruptListener() {
        accepting = false;
        listenerThread.interrupt();
    }


    public boolean isAccepting() {
        return accepting;
    }


    /**
     * listenerThread is null until startListening or startWithPriority runs, so this and
     * isInterrupted need one of them first.
     */
    public boolean isRunning() {
        return listenerThread.isAlive();
    }


    public boolean isInterrupted() {
        return listenerThread.isInterrupted();
    }


    public boolean isStopped() {
        return stopped;
    }


    /**
     * The 2000 ms sleep after shutdown holds up the event caller for two seconds.
     */
    public void notify(EventInformation event) {
        // Only the "Appl Shutdown" event is acted on; any other event name is ignored.
        if (event.name.equals("Appl Shutdown")) {
            shutdown();
            ResSystem.sleepForMilliseconds(2000L);
        }
    }


    public void removeHandler(ConnectionAcceptor aHandler) {
        getHandlers().removeElement(aHandler);
    }

// begin the process of accepting connections

    public void run() {
        Socket clientSocket;
        // Each pass parks while paused, waits up to socketTimeout for a client, and hands on any
        // accepted socket. Per-connection failures are logged and the loop goes on; a listening
        // failure ends it.
        while (!listenerThread.isInterrupted()) {
            clientSocket = null;
            try {
                // Parks the thread in wait() until resume() sets accepting again. An interrupt
                // during the wait ends the parking too, and the loop then ends.
                if (!accepting) {
                    synchronized (this) {
                        // The condition is rechecked after each wake, so a notifyAll from pause
                        // leaves the thread waiting.
                        while (!accepting) {
                            try {
                                wait();
                            } catch (InterruptedException e) {
                                // the flag is set again, so the loop sees it
                                listenerThread.interrupt();
                                break;
                            }
                        }
                    }
                }
                try {
                    // On a timeout, accept throws InterruptedIOException; the loop retries unless
                    // the thread was interrupted.
                    clientSocket = serverSocket.accept();
                } catch (InterruptedIOException e) {
                    clientSocket = null;
                    // When the thread is interrupted, control falls through with a null socket to
                    // the interrupt check below, which ends the loop.
                    if (!listenerThread.isInterrupted())
                        continue;
                } catch (java.lang.SecurityException e) {
                    ResSystem.getLog().note("E", CODE_SECURITY_REJECT, "Client call rejected. Security exception: " + e.getMessage());
                    continue;
                }
                // A socket accepted after an interrupt is closed instead of being handed to a
                // handler.
                if (listenerThread.isInterrupted()) {
                    if (clientSocket != null)
                        clientSocket.close();
                    continue;
                }
                try {
                    // Each connection gets a new AppServer, opened with applicationName before the
                    // handler receives it.
                    ListenerProcessor listenerProcessor = new AppServer();

                    listenerProcessor.open(applicationName);

                    clientSocket.setSoTimeout(socketTimeout);

                    // After this call the handler holds the client socket and processor; this loop
                    // keeps no reference to them.
                    newHandler().handleConnection(clientSocket, this, listenerProcessor);

                } // try spawn client connection
                catch (IOException e) {
                    String msg = "Failed spawning a server connection on socket: " + clientSocket;
                    if (clientSocket != null)
                        clientSocket.close();
                    ResSystem.getLog().note("E", CODE_SPAWN_FAILED, msg);
                    ResSystem.getLog().reportException(e, msg);
                } // catch spawn client connection
                catch (Exception e) {
                    String msg = "Failed creating a listener processor";
                    if (clientSocket != null) {
                        clientSocket.close();
                    }
                    ResSystem.getLog().note("E", CODE_PROCESSOR_FAILED, msg);
                    ResSystem.getLog().reportException(e, msg);
                }
            } // try check new connection
            catch (IOException e) {
                String msg = "Error while listening on '" + getListenerName() + "' port: " + getPort();
                ResSystem.getLog().note("E", CODE_LISTEN_FAILED, msg);
                ResSystem.getLog().reportException(e, msg);
                break;
            }
        }
        // Runs on every exit from the loop, closing the server socket and shutting down the
        // handlers.
        shutdown();
    } // run()


    public void setAnnounceClients(boolean onOff) {
        announceClients = onOff;
    }


    public void setEnabled(boolean onOff) {
        enabled = onOff;
    }


    private void setListenerName(String newName) {
        listenerName = newName;
    }


    /**
     * stopped is changed only through this setter; this class never sets it itself.
     */
    public void setStopped(boolean onOff) {
        stopped = onOff;
    }


    private void setHandlerClass(Class aClass) {
        handlerClass = aClass;
    }

// immediately close the listening socket and kill the listener thread

    protected void shutdown() {
        try {
            // The socket is closed before pause, so an accept blocked in another thread fails
            // instead of waiting for the timeout.
            serverSocket.close();
        } catch (IOException e) {
            ResSystem.getLog().reportException(e, "Error during socket closure");
        }
        pause();
        listenerThread.stop();
    }


    public void startListening() {
        // spawn off a thread to listen for and create connections on the given port
        listenerThread = new Thread(this);
        listenerThread.start();
    }


    public void startWithPriority(int aPriority) {
        // spawn off a thread to listen for and create connections on the given port
        listenerThread = new Thread(this);
        // The priority is set before start, so the listener runs at that priority from its first
        // pass.
        listenerThread.setPriority(aPriority);
        listenerThread.start();
    }

}
