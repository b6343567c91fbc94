/*
 * Handles Google Cloud Messaging callbacks. Each incoming message is shown as a notification that
 * opens LauncherActivity with the message text, and the screen is woken for a few seconds. On
 * registration the id is sent to a server through an ApiRequestTask, with this object as the
 * delegate that logs the reply. GCMReceiver names this class so broadcasts are routed here.
 */
package com.zalriria.android.prime_radicals.playground;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.playrific.api.ApiRequestDelegate;
import android.playrific.api.ApiRequestTask;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.prime_radicals.launch.LauncherActivity;

import java.util.Timer;
import java.util.TimerTask;

////////////////////////////////////////////////////////////////////////////////
public class GCMIntentService extends GCMBaseIntentService implements ApiRequestDelegate
{
   ////////////////////////////////////////////////////////
   // Members
   ////////////////////////////////////////////////////////

	public static final String 	SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG       = "GCM Tutorial::Service";
	
	/**
	 * Static and separate from the ADM handler's field; assigned only in onRegistered.
	 */
	public static Preferences			mPrefs;
	
   ////////////////////////////////////////////////////////
   // Methods
   ////////////////////////////////////////////////////////
	
	public GCMIntentService()
	{
		// The sender id is handed to the GCM base class, which uses it when registering.
		super(SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId) 
	{
		// Registration or service errors are only logged.
		Log.e(TAG, "onError: errorId=" + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent data) 
	{
      // getStringExtra yields null when the intent has no "message" extra.
      String message = data.getStringExtra("message");
		
		Log.d(TAG,"Received Push Notification Message ["+message+"]");

      Intent intent = new Intent(this, LauncherActivity.class);
      intent.putExtra("message", message);
      // Same request code and FLAG_UPDATE_CURRENT for every message, so the single PendingIntent's
      // extras are replaced and any tap opens the latest message.
      PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      Notification n  = new Notification.Builder(this)
      				.setSmallIcon(getApplicationInfo().icon)
      				.setWhen(System.currentTimeMillis())
      				.setContentTitle(getString(getApplicationInfo().labelRes))
                  .setContentText(message)
      				.setContentIntent(pIntent).getNotification();

      // Auto-cancel clears the notification when it is tapped.
      n.flags |= Notification.FLAG_AUTO_CANCEL;

      NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      // A constant id (the label resource), so a newer message replaces the older notification.
      notificationManager.notify(getApplicationInfo().labelRes, n);
		
      // Uses the callback's context for the system service; the service itself would serve
      // equally.
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
      mWakelock.acquire();

      // Timer before putting Android device to sleep mode.
      final Timer timer = new Timer();
      // Releases the wake lock, then cancels the timer so its background thread stops.
      TimerTask task = new TimerTask() {
         @Override
         public void run() {
            mWakelock.release();
            timer.cancel();
         }
      };
      // Wakes the screen for five seconds (5000 ms).
      timer.schedule(task, 5000L);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) 
	{
		Log.i(TAG, "onRegistered: registrationId=" + registrationId);
		
      // Rebuilt on each registration; the uniqueID is sent as "guid" below.
      mPrefs = new Preferences(this);
      Log.i(TAG,"uniqueID() = "+mPrefs.uniqueID());
      
      ApiRequestTask mPlaygroundTask = new ApiRequestTask<>(this);

      // Replies return to onApiRequestResult or onApiErrorResult in this class.
      mPlaygroundTask.setDelegate(this);

      // Tags the id with "google" so the server can distinguish it from Amazon ids.
      mPlaygroundTask.execute(
            "http://203.0.113.10/exampleweb/api//register_for_notifications",
            "GET",
            "registration_id", registrationId,
            "service",         "google",
            "guid",            mPrefs.uniqueID(),
            "appid",           getApplicationContext().getPackageName());
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) 
	{
		// Unregistration is only logged; the server is not told.
		Log.i(TAG, "onUnregistered: registrationId=" + registrationId);

	}
	
   @Override
   public void onApiRequestResult(ApiRequestTask aTask, String aJson)
   {
      // Successful responses are logged at debug level only.
      Log.d(TAG, "Returned RVS validation check [" + aJson + "]");
   }
   
   @Override
   public void onApiErrorResult(ApiRequestTask aTask, String msg)
   {
      // Failures are logged as errors and not retried.
      Log.e(TAG, "Returned RVS validation check [" + msg + "]");
   }
}
