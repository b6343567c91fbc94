/*
 * Stand-in for Amazon Device Messaging's receiver (com.amazon.device.messaging), which no package
 * registry serves. It hands each push broadcast it receives to the service class it was given.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver
{
   private final Class<?> mServiceClass;

   public ADMMessageReceiver(Class<?> serviceClass)
   {
      mServiceClass = serviceClass;
   }

   @Override
   public final void onReceive(Context context, Intent intent)
   {
      Intent service = new Intent(intent);
      service.setClass(context, mServiceClass);
      context.startService(service);
   }
}
