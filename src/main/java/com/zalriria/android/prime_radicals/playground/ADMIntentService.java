/*
 * Handles Amazon Device Messaging callbacks. Each pushed message becomes a notification that
 * reopens LauncherActivity with the message text and briefly wakes the screen. A registration
 * sends its id to a server through an ApiRequestTask, and the task's reply comes back to this same
 * object as its delegate, which only logs it. The shared mPrefs is set only during registration
 * handling.
 */
package com.zalriria.android.prime_radicals.playground;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.playrific.api.ApiRequestDelegate;
import android.playrific.api.ApiRequestTask;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.prime_radicals.launch.LauncherActivity;

import java.util.Timer;
import java.util.TimerTask;

////////////////////////////////////////////////////////////////////////////////
public class ADMIntentService extends ADMMessageHandlerBase implements ApiRequestDelegate
{
   ////////////////////////////////////////////////////////
   // Members
   ////////////////////////////////////////////////////////

   private static final String TAG = "DEBUG: ADM::Service";

   /**
    * Static, so the Preferences built in onRegistered outlives the service instance; null until a
    * registration has been handled in this process.
    */
   public static Preferences	mPrefs;

   ////////////////////////////////////////////////////////
   // Methods
   ////////////////////////////////////////////////////////

   public ADMIntentService() 
   {
      // Passes the class name to the base constructor as the service's name.
      super(ADMIntentService.class.getName());
   }

   @Override
   protected void onMessage(final Intent rcdIntent) 
   {
      Log.i(TAG, "[Push Notification Received]");
      // getString returns null for an absent key, so msg or time may be null and are then logged
      // and shown as null.
      final Bundle extras = rcdIntent.getExtras();
      String msg = extras.getString("message");
      String time = extras.getString("time");

      Log.i(TAG, "Kindle Message: " + msg);
      Log.i(TAG, "Kindle Time: " + time);

      Intent intent = new Intent(this, LauncherActivity.class);
      intent.putExtra("message", msg);
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message and
      // overwrites its extras, so tapping any shown notification delivers the newest message.
      PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      Notification n  = new Notification.Builder(this)
      .setSmallIcon(getApplicationInfo().icon)
      .setWhen(System.currentTimeMillis())
      .setContentTitle(getString(getApplicationInfo().labelRes))
      .setContentText(msg)
      .setContentIntent(pIntent).getNotification();

      // Removes the notification once the user taps it.
      n.flags |= Notification.FLAG_AUTO_CANCEL;

      NotificationManager notificationManager = 
         (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

      // The id is the app label resource, a constant, so each new message replaces the earlier
      // notification instead of adding another.
      notificationManager.notify(getApplicationInfo().labelRes, n); 

      PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
      // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken rather than only keeping
      // it on.
      final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
      mWakelock.acquire();

      // Timer before putting Android device to sleep mode.
      final Timer timer = new Timer();
      // Releases the lock and then cancels the timer, which ends the Timer's thread; without the
      // cancel that thread would stay alive waiting for more tasks.
      TimerTask task = new TimerTask() 
      {
         @Override
         public void run() 
         {
            mWakelock.release();
            timer.cancel();
         }
      };
      // The screen stays awake for 5000 ms, five seconds, after the notification is posted.
      timer.schedule(task, 5000L);
   }

   @Override
   protected void onRegistered(final String registrationId)
   {
      //handle the registeration ID
      Log.i(TAG, "Kindle onRegistered: registrationId=" + registrationId);

      // A new Preferences is built on every registration and replaces the static one.
      mPrefs = new Preferences(this);
      Log.i(TAG,"uniqueID() = "+mPrefs.uniqueID());

      ApiRequestTask mPlaygroundTask = new ApiRequestTask<>(this);

      // Routes the task's outcome to onApiRequestResult or onApiErrorResult below.
      mPlaygroundTask.setDelegate(this);

      // "service" is "amazon" here and "google" in the GCM handler, so one endpoint can tell which
      // push channel the id belongs to.
      mPlaygroundTask.execute(
            "http://203.0.113.10/exampleweb/api//register_for_notifications",
            "GET",
            "registration_id", registrationId,
            "service",         "amazon",
            "guid",            mPrefs.uniqueID(),
            "appid",           getApplicationContext().getPackageName());
   }

   @Override
   protected void onUnregistered(String registrationId) {

   }

   @Override
   protected void onRegistrationError(String errorId) {

   }

   @Override
   public void onApiRequestResult(ApiRequestTask aTask, String aJson)
   {
      // The response is only logged; nothing is stored.
      Log.d(TAG, "Returned RVS validation check [" + aJson + "]");
   }
   
   @Override
   public void onApiErrorResult(ApiRequestTask aTask, String msg)
   {
      Log.e(TAG, "Returned RVS validation check [" + msg + "]");
   }
}
