package com.zalroren.esb.socket.file;

import com.zalroren.base.core.ResApplication;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.core.SystemInitializer;

import java.util.Vector;

/**
 * Defines the methods for handling the startup activities of an application
 * and maintains a registry of all listeners defined for the application.
 * Subclasses of this should implement the <code>getApplicationName</code>
 * method to return the name of the application.
 */

public abstract class SocketApplication extends ResApplication
{
   /**
    * Stays null until initiateStartup runs; getListenerRegistry returns null before that.
    */
   private static SocketListenerRegistry listenerRegistry;
   protected static final String STARTED_NOTE_CODE = "AS0001";
   protected static final String SHUTDOWN_NOTE_CODE = "AS0002";
   protected static final String STARTUP_FAILED_CODE = "AS0003";
   protected static final String INITIALIZATION_CODE = "AS0004";
   protected static final String ERROR_CODE = "AS0005";
   /**
    * Constructor for instances of this class.
    */
   public SocketApplication()
   {
      super();
   }

   /**
    * Adds the initialization tasks to be run at startup.
    *
    * @param tasks
    *           the list to which the tasks are added
    */
   protected void addStartupTasks(Vector tasks)
   {
      // Subclasses can override as needed
   }

   /**
    * Shuts down the application.
    */
   public void finalShutdown(int exitCode)
   {
      ResSystem.getLog().note("I", SHUTDOWN_NOTE_CODE,
         "Shutdown of " + getApplicationName() + " completed.");
      // The completion note is logged before the superclass shutdown, which may end the process.
      super.finalShutdown(exitCode);
   }

   /**
    * Returns the string name of the application.
    *
    * @return the application name
    */
   public abstract String getApplicationName();

   /**
    * Return the registry which points to all defined socket listeners.
    *
    * @return a reference to the registry.
    */
   public static SocketListenerRegistry getListenerRegistry()
   {
      return listenerRegistry;
   }

   /**
    * Initiate the shutdown process at the application level.
    */
   protected void initiateShutdown(int exitCode)
   {
      ResSystem.getLog().note("I", SHUTDOWN_NOTE_CODE,
         "Shutdown of " + getApplicationName() + " initiated.");
      // The note is written before the superclass begins shutting down.
      super.initiateShutdown(exitCode);
   }

   /**
    * Prepares the system to start running.
    */
   protected void initiateStartup()
   {
      super.initiateStartup();

      String userName = System.getProperty("user.name");
      String jvmVersion = System.getProperty("java.version");
      String jvmVendor = System.getProperty("java.vendor");

      ResSystem.getLog()
            .note("I", STARTED_NOTE_CODE, getApplicationName()
               + " started by '"
               + userName
               + "' using JVM: "
               + jvmVendor + " version " + jvmVersion);
      // Create the repository of listeners . . .
      listenerRegistry = new SocketListenerRegistry();

      Vector startupTasks = new Vector(50);

      addStartupTasks(startupTasks);
      // Startup tasks run in the order the subclass added them; a false result aborts with exit
      // code -1.
      if (!(SystemInitializer.initialize(startupTasks, ResSystem.getConfig(),
         false)))
      {
         ResSystem.getLog().note("E", STARTUP_FAILED_CODE,
            "Startup of " + getApplicationName() + " failed. Aborting.");
         abort(-1);
      }
   }
}
