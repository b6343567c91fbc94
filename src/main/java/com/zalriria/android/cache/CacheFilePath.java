package com.zalriria.android.cache;

import android.content.Context;

import java.io.File;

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
    * Records the app's local storage folder: its external files folder, else its files folder.
    */
   public CacheFilePath(Context aContext)
   {
      File dir = aContext.getExternalFilesDir(null);
      if (dir == null) {
         dir = aContext.getFilesDir();
      }
      mLocalDir = dir.getAbsolutePath();
   }

   public static String localDir()
   {
      return mLocalDir;
   }
}
