/*
 * Keeps a process-wide registry of named bitmaps and a set of protected bitmaps, and recycles a
 * bitmap only when it is not protected. Every method synchronizes on the class, so both
 * collections stay consistent across threads.
 */
package com.zalriria.android.bitmaps;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

////////////////////////////////////////////////////////////////////////////////
public class BitmapManager
{
   ////////////////////////////////////////////////////////
   // Members
   ////////////////////////////////////////////////////////

   private static final Map<String, Bitmap> mBitmaps   = new HashMap<String, Bitmap>();
   /**
    * Membership is by bitmap object; protecting one bitmap twice keeps one entry, so a single
    * unProtectBitmap call clears it.
    */
   private static final Set<Bitmap>         mProtected = new HashSet<Bitmap>();

   ////////////////////////////////////////////////////////
   // Methods
   ////////////////////////////////////////////////////////

   public static synchronized void registerBitmap(String aName, Bitmap aBitmap)
   {
      mBitmaps.put(aName, aBitmap);
   }

   public static synchronized void protectBitmap(Bitmap aBitmap)
   {
      mProtected.add(aBitmap);
   }

   public static synchronized void unProtectBitmap(Bitmap aBitmap)
   {
      mProtected.remove(aBitmap);
   }

   /**
    * Recycles the bitmap unless it is protected.
    */
   public static synchronized void recycleBitmap(Bitmap aBitmap)
   {
      if (aBitmap != null && !mProtected.contains(aBitmap)) {
         // Removes the first registry entry found that maps to this bitmap, before it is recycled.
         mBitmaps.values().remove(aBitmap);
         aBitmap.recycle();
      }
   }
}
