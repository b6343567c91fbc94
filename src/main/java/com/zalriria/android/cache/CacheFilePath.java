package com.zalriria.android.cache;

import android.content.Context;

////////////////////////////////////////////////////////////////////////////////
public class CacheFilePath
{
   ////////////////////////////////////////////////////////
   // Members
   ////////////////////////////////////////////////////////

   private static String mLocalDir = null;

   ////////////////////////////////////////////////////////
   // Methods
   ////////////////////////////////////////////////////////

   /**
    * Records the app's local storage folder: its private files folder, which other apps can't read.
    */
   public CacheFilePath(Context aContext)
   {
      mLocalDir = aContext.getFilesDir().getAbsolutePath();
   }

   public static String localDir()
   {
      return mLocalDir;
   }
}
