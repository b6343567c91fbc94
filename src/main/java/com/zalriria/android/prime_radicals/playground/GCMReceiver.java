/*
 * Tells the GCM broadcast receiver which intent service should handle GCM intents, by returning
 * that service's fully qualified class name.
 */
package com.zalriria.android.prime_radicals.playground;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

///////////////////////////////////////////////////////////////////////////////
public class GCMReceiver extends GCMBroadcastReceiver 
{
   ////////////////////////////////////////////////////////
   // Methods
   ////////////////////////////////////////////////////////
   
   @Override
   protected String getGCMIntentServiceClassName(Context context)
   {
      // Must match GCMIntentService's package and class name exactly.
      return "com.zalriria.android.prime_radicals.playground.GCMIntentService";
   }
}
