/*
 * Stand-in for the GCM client helper's broadcast receiver (com.google.android.gcm), which no
 * package registry serves. It hands each push broadcast it receives to the app's GCM intent
 * service, named by getGCMIntentServiceClassName.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
   @Override
   public final void onReceive(Context context, Intent intent)
   {
      Intent service = new Intent(intent);
      service.setClassName(context, getGCMIntentServiceClassName(context));
      context.startService(service);
   }

   protected String getGCMIntentServiceClassName(Context context)
   {
      return context.getPackageName() + ".GCMIntentService";
   }
}
