/*
 * Copies the display's pixel width and height into static fields on construction; they stay 0
 * until an instance is created and reflect the orientation at that moment.
 */
package com.zalriria.common.misc;

import android.content.Context;
import android.util.DisplayMetrics;

////////////////////////////////////////////////////////////////////////////////
public class ScreenDimensions
{
   public static int mScreenWidth  = 0;
   public static int mScreenHeight = 0;

   public ScreenDimensions(Context aContext)
   {
      DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
      mScreenWidth  = metrics.widthPixels;
      mScreenHeight = metrics.heightPixels;
   }
}
