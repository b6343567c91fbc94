/*
 * Stand-in for the GCM client helper's intent service (com.google.android.gcm), which no package
 * registry serves. It turns the push service's intents into callbacks: a registration id, an
 * unregistration, an error or a message.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
   public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
   public static final String ACTION_MESSAGE      = "com.google.android.c2dm.intent.RECEIVE";

   protected GCMBaseIntentService(String senderId)
   {
      super("GCMIntentService-" + senderId);
   }

   @Override
   public final void onHandleIntent(Intent intent)
   {
      Context context = getApplicationContext();
      if (ACTION_REGISTRATION.equals(intent.getAction())) {
         String regId = intent.getStringExtra("registration_id");
         if (intent.getStringExtra("error") != null) {
            onError(context, intent.getStringExtra("error"));
         } else if (intent.getStringExtra("unregistered") != null) {
            onUnregistered(context, intent.getStringExtra("unregistered"));
         } else if (regId != null) {
            onRegistered(context, regId);
         }
      } else if (ACTION_MESSAGE.equals(intent.getAction())) {
         onMessage(context, intent);
      }
   }

   protected abstract void onError(Context context, String errorId);

   protected abstract void onMessage(Context context, Intent intent);

   protected abstract void onRegistered(Context context, String registrationId);

   protected abstract void onUnregistered(Context context, String registrationId);
}
