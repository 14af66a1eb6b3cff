package com.zalroren.esb.socket.file;

import com.zalroren.esb.socket.file.common.ConnectionMessage;

import java.util.ArrayList;

/**
 * Represents a list of connection messages.
 *
 */
public class MessageList
{
   /** The list of messages. */
   private ArrayList messages;

   /**
    * Constructor.
    *
    */
   public MessageList()
   {
      super();
      // The initial capacity of 5 is only a sizing hint; the list grows as needed.
      messages = new ArrayList(5);
   }

   /**
    * Add a message to the list.
    *
    * @param message
    *           The message
    */
   public final void addMessage(ConnectionMessage message)
   {
      messages.add(message);
   }

   /**
    * Gets a message at a particular index in the list.
    *
    * @param index
    *           The index
    * @return The message
    */
   public final ConnectionMessage getMessage(int index)
   {
      // Throws IndexOutOfBoundsException outside 0 to getMessageCount() - 1.
      return (ConnectionMessage) messages.get(index);
   }

   /**
    * Returns a list of all the messages.
    *
    * @return The list of messages
    */
   public final ArrayList getMessages()
   {
      // Returns the live list, not a copy; changes made through it affect this MessageList.
      return messages;
   }

   /**
    * Returns the number of messages in the list.
    *
    * @return the count
    */
   public final int getMessageCount()
   {
      return messages.size();
   }

   /**
    * Sets the list of messages.
    *
    * @param messageList
    *           a list of messages
    */
   public final void setMessages(ArrayList messageList)
   {
      // Stores the given list itself; a null argument makes the other methods throw
      // NullPointerException.
      messages = messageList;
   }


}
