/*
 * Switches the window of the activity given at construction to full screen, hiding the status bar;
 * the context must be an Activity, otherwise disable throws ClassCastException.
 */
package com.zalriria.common.misc;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

////////////////////////////////////////////////////////////////////////////////
public class StatusBarManager
{
   private Context mContext;

   public StatusBarManager(Context aContext)
   {
      mContext = aContext;
   }

   /**
    * Hides the status bar of the activity's window.
    */
   public void disable()
   {
      ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
}
