package com.zalroren.esb.socket.file;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.message.common.TransactionParsingException;
import com.zalroren.esb.socket.base.ConnectionMessage;
import com.zalroren.esb.socket.base.PartialReadException;
import com.zalroren.esb.socket.base.RequestSender;
import com.zalroren.esb.socket.base.SendReceiveException;
import com.zalroren.esb.socket.base.SynchronousClient;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Utility class to work against other servers using raw socket communication.
 */
public class SocketConnector
{
   private static SocketConnector instance = null;
   private static final String TRANSACTION_TYPE = "BusinessTransactions";
   private static final String CONN_CODE_01 = "SOCKCONN01";
   private static final String CONN_CODE_02 = "SOCKCONN02";
   private static final String CONN_CODE_03 = "SOCKCONN03";
   private static final String CONN_CODE_11 = "SOCKCONN11";
   private static final String CONN_CODE_12 = "SOCKCONN12";
   private static final String CONN_CODE_13 = "SOCKCONN13";
   private static final String CONN_CODE_14 = "SOCKCONN14";
   private static final String CONN_CODE_15 = "SOCKCONN15";
   private static final String CONN_CODE_16 = "SOCKCONN16";

   /**
    * Constructor.
    */
   private SocketConnector()
   {
      super();
   }

   /**
    * Gets the singleton instance of the utility.
    *
    * @return the instance of the connector
    */
   public static synchronized SocketConnector getInstance()
   {
      if (SocketConnector.instance == null)
      {
         SocketConnector.instance = new SocketConnector();
      }
      return SocketConnector.instance;
   }

   /**
    * Sends a message and returns the response as a byte array. Failures are
    * logged with a code describing the kind of failure.
    * @param host -
    *           a host
    * @param port -
    *           a host's port
    * @param input the input to be sent to the host
    * @return the bytes of the response, or null when sending or receiving failed
    */
   public byte[] sendAndReceive(String host, int port, byte[] input)
   {
      ConnectionMessage message  = null;

      try
      {
         message =
            SynchronousClient.sendRequest(host, port, new ConnectionMessage(input,
               true));
      }
      catch (PartialReadException e)
      {
         logError("E", CONN_CODE_14, "Failure occurred on socket receiving : ", e);
      }
      catch (SendReceiveException e)
      {
         logError("E", CONN_CODE_15, "Failure occurred on socket sending : ", e);
      }
      catch (TransactionParsingException e)
      {
         logError("E", CONN_CODE_16, "Failure occurred on message parsing : ", e);
      }
      catch (InstantiationException e)
      {
         logError("E", CONN_CODE_12, "Failure occurred on socket instantiation : ", e);
      }
      catch (UnknownHostException e)
      {
         logError("E", CONN_CODE_11,"Failure occurred on unknown socket host : ", e);
      }
      catch (IOException e)
      {
         logError("E", CONN_CODE_13, "Failure occurred on IO operation : ", e);
      }
      catch (Exception e)
      {
         logError("E", "UNKNOWN", "Failure occurred on unexpected reason : ", e);
      }
      // Every failure is only logged, and then there is no response.
      return message == null ? null : message.getMessageData().getBytes();
   }

   /**
    * Sends a message without waiting for a response. Failures are logged
    * with a code describing the kind of failure.
    * @param host -
    *           a host
    * @param port -
    *           a host's port
    * @param message -
    *           the message to be sent to the host
    */
   public void sendMessage(String host, int port, byte[] message)
   {
      try
      {
         RequestSender.sendRequest(host, port, new ConnectionMessage(message,
            true));
      }
      catch (SendReceiveException e)
      {
         logError("E", CONN_CODE_15, "Failure occurred on socket sending : ", e);
      }
      catch (TransactionParsingException e)
      {
         logError("E", CONN_CODE_16, "Failure occurred on message parsing : ", e);
      }
      catch (InstantiationException e)
      {
         logError("E", CONN_CODE_12, "Failure occurred on socket instantiation : ", e);
      }
      catch (UnknownHostException e)
      {
         logError("E", CONN_CODE_11, "Failure occurred on unknown socket host : ", e);
      }
      catch (IOException e)
      {
         logError("E", CONN_CODE_13, "Failure occurred on IO operation : ", e);
      }
      catch (Exception e)
      {
         logError("E", "UNKNOWN", "Failure occurred on unexpected reason : ", e);
      }
   }

   /**
    * Logs the message provided as a note.
    *
    * @param severity -
    *           the severity of the note
    * @param logCode the log code
    * @param message -
    *           the text of the message
    * @param e the exception to log
    */
   public static void logError(String severity, String logCode, String message,
         Exception e)
   {
      // Any exception raised while logging is swallowed, so logError never throws.
      try
      {
         String outputMessage = message;
         // Only severities "E" and "W" add the exception text; other severities, or a null
         // exception, log the message alone.
         if ((severity.equals("E") || (severity.equals("W")))
               && (e != null))
         {
            outputMessage += " [" + e.getMessage() + "].";
            // Warnings carry only the exception message, while errors also log the full exception.
            if (severity.equals("E"))
            {
               // Errors also report the exception itself
               ResSystem.getLog().reportException(e, message);
            }
         }
         ResSystem.getLog().note(severity, logCode, outputMessage);
      }
      catch (Exception ex)
      {
         // Logging failures are ignored
      }
   }
}
