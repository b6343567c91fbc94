/*
 * Robolectric tests that feed push broadcasts to the GCM and ADM receivers, run the intent service
 * each one starts, and check the resulting notification or registration request. A local
 * HttpServer on a system-chosen port records each request line. It answers with a fixed JSON body
 * and a status the test can set. The API base system property points ApiRequestTask at that
 * server, keeping each URL's path and query. The task runs off the main thread and reports on the
 * main looper, so results are found by polling logged messages.
 */
package com.zalriria.android.prime_radicals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.playrific.api.ApiRequestTask;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.google.android.gcm.GCMBaseIntentService;
import com.sun.net.httpserver.HttpServer;
import com.zalriria.android.prime_radicals.launch.LauncherActivity;
import com.zalriria.android.prime_radicals.playground.ADMIntentService;
import com.zalriria.android.prime_radicals.playground.ADMReceiver;
import com.zalriria.android.prime_radicals.playground.GCMIntentService;
import com.zalriria.android.prime_radicals.playground.GCMReceiver;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Jobs 14-15: push broadcasts through the receivers into the services, registration reported to
 * a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
   /**
    * Log tags the two services write under; awaitLog looks messages up by tag.
    */
   private static final String GCM_TAG = "GCM Tutorial::Service";
   private static final String ADM_TAG = "DEBUG: ADM::Service";

   private Application                 mApp;
   private HttpServer                  mServer;
   /**
    * Filled on the server's thread and polled with a timeout on the test thread, hence a blocking
    * queue.
    */
   private final BlockingQueue<String> mRequests = new LinkedBlockingQueue<String>();
   /**
    * volatile, so a status set on the test thread is seen by the server's handler thread.
    */
   private volatile int                mStatus   = 200;

   @Before
   public void setUp() throws Exception
   {
      mApp    = RuntimeEnvironment.getApplication();
      // Port 0 lets the system pick a free port; getAddress later reports which one.
      mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      mServer.createContext("/", exchange -> {
         mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
         byte[] body = "{\"status\":\"ok\"}".getBytes("UTF-8");
         // The content length is the body's byte count, 15 here, so the client reads exactly that
         // body.
         exchange.sendResponseHeaders(mStatus, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      mServer.start();
      System.setProperty(ApiRequestTask.API_BASE_PROPERTY, "http://127.0.0.1:" + mServer.getAddress().getPort());
   }

   @After
   public void tearDown()
   {
      // Cleared so that later tests in the same JVM reach their normal URLs.
      System.clearProperty(ApiRequestTask.API_BASE_PROPERTY);
      mServer.stop(0);
   }

   /** The push service's broadcast, through the receiver, handled by the service it starts. */
   private void push(BroadcastReceiver aReceiver, Class<? extends IntentService> aService, Intent aBroadcast)
         throws Exception
   {
      aReceiver.onReceive(mApp, aBroadcast);
      // The receiver is expected to start exactly this service; its intent is handed on unchanged.
      Intent started = shadowOf(mApp).getNextStartedService();
      assertEquals(aService.getName(), started.getComponent().getClassName());
      IntentService service = Robolectric.buildIntentService(aService, started).create().get();
      // Calls onHandleIntent by reflection on the concrete class, so the service handles the
      // intent on the test thread.
      aService.getMethod("onHandleIntent", Intent.class).invoke(service, started);
   }

   private String awaitLog(String aTag, String aPrefix) throws Exception
   {
      // Up to 100 rounds of 100 ms, about 10 seconds. Each round first runs pending main-looper
      // tasks so the result callback can log, then scans this tag's messages for the prefix.
      for (int i = 0; i < 100; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(aTag)) {
            if (item.msg.startsWith(aPrefix)) {
               return item.msg;
            }
         }
         Thread.sleep(100);
      }
      fail("no log " + aPrefix);
      return null;
   }

   private void assertRegistration(String aService) throws Exception
   {
      // uniqueID returns the GUID the service already persisted in the same preferences file.
      String guid = new com.zalriria.android.preferences.Preferences(mApp).uniqueID();
      // Registration is expected as one GET carrying the id, service name, GUID and package name.
      // poll waits up to 10 seconds and gives null on timeout, which fails the comparison.
      assertEquals("GET /exampleweb/api//register_for_notifications?registration_id=reg-1&service=" + aService
            + "&guid=" + guid + "&appid=" + mApp.getPackageName(), mRequests.poll(10, TimeUnit.SECONDS));
   }

   private void assertNotified(String aText)
   {
      NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
      Notification n = shadowOf(nm).getAllNotifications().get(0);
      assertEquals(aText, shadowOf(n).getContentText());
      assertEquals(LauncherActivity.class.getName(),
            shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
      // The most recent wake lock must still be held after the message is handled.
      assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
   }

   @Test
   public void gcmRegistrationReachesServer() throws Exception
   {
      push(new GCMReceiver(), GCMIntentService.class,
            new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "reg-1"));
      // The service logs the response body inside brackets after this prefix.
      assertEquals("Returned RVS validation check [{\"status\":\"ok\"}]", awaitLog(GCM_TAG, "Returned"));
      assertRegistration("google");
   }

   @Test
   public void gcmMessagePostsNotification() throws Exception
   {
      push(new GCMReceiver(), GCMIntentService.class,
            new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("message", "hello"));
      assertNotified("hello");
   }

   @Test
   public void admRegistrationReachesServer() throws Exception
   {
      push(new ADMReceiver(), ADMIntentService.class,
            new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION).putExtra("registration_id", "reg-1"));
      assertEquals("Returned RVS validation check [{\"status\":\"ok\"}]", awaitLog(ADM_TAG, "Returned"));
      assertRegistration("amazon");
   }

   @Test
   public void admMessagePostsNotification() throws Exception
   {
      push(new ADMReceiver(), ADMIntentService.class, new Intent(ADMMessageHandlerBase.ACTION_MESSAGE)
            .putExtra("message", "hi").putExtra("time", "12:00"));
      assertNotified("hi");
      assertEquals("Kindle Time: 12:00", awaitLog(ADM_TAG, "Kindle Time"));
   }

   @Test
   public void serverErrorReachesErrorResult() throws Exception
   {
      // A 500 status makes ApiRequestTask report "HTTP 500" plus the reason phrase through its
      // error path, and the service logs that with the same prefix.
      mStatus = 500;
      push(new GCMReceiver(), GCMIntentService.class,
            new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "reg-1"));
      assertEquals("Returned RVS validation check [HTTP 500 Internal Server Error]", awaitLog(GCM_TAG, "Returned"));
   }
}
