package com.zalroren.esb.socket.file;

/**
 * Holds a block of raw data.
 */

public class RawDataHolder
{

   /** The data. */
   private byte[] data = null;

   /**
    * Instantiates a new raw data holder.
    *
    * @param aBytes the data
    */
   public RawDataHolder(byte[] aBytes)
   {
      super();
      setData(aBytes);
   }

   /**
    * Gets the data.
    *
    * @return the data
    */
   public byte[] getData()
   {
      return data;
   }

   /**
    * Sets the data.
    *
    * @param aData the new data
    */
   public void setData(byte[] aData)
   {
      // Stores the array itself, not a copy, so later changes by the caller show through getData.
      data = aData;
   }


}
