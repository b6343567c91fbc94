/*
 * Stand-in for Amazon Device Messaging's handler service (com.amazon.device.messaging), which no
 * package registry serves. It turns the push service's intents into callbacks: a registration
 * id, an unregistration, a registration error or a message.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService
{
   public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
   public static final String ACTION_MESSAGE      = "com.amazon.device.messaging.intent.RECEIVE";

   protected ADMMessageHandlerBase(String name)
   {
      super(name);
   }

   @Override
   public final void onHandleIntent(Intent intent)
   {
      if (ACTION_REGISTRATION.equals(intent.getAction())) {
         if (intent.getStringExtra("error") != null) {
            onRegistrationError(intent.getStringExtra("error"));
         } else if (intent.getStringExtra("unregistered") != null) {
            onUnregistered(intent.getStringExtra("unregistered"));
         } else if (intent.getStringExtra("registration_id") != null) {
            onRegistered(intent.getStringExtra("registration_id"));
         }
      } else if (ACTION_MESSAGE.equals(intent.getAction())) {
         onMessage(intent);
      }
   }

   protected abstract void onMessage(Intent intent);

   protected abstract void onRegistered(String registrationId);

   protected abstract void onUnregistered(String registrationId);

   protected abstract void onRegistrationError(String errorId);
}
