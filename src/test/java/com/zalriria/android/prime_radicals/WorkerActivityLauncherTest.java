/*
 * Checks the intent WorkerActivityLauncher builds for each app state, launched from a bare host
 * activity: the target class, flags, string extras and request code. forResult reads the host
 * shadow's queue of for-result starts. Activity.startActivity also goes through that queue with
 * request code -1, so plain() reuses it and asserts -1. Setters such as auto-lock, the account,
 * the target URL and the photo id change the intents built after them, so each test calls them
 * before the state they affect. The exit state finishes the host instead of starting anything, and
 * so does the options-children state, for which no intent is checked.
 */
package com.zalriria.android.prime_radicals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalriria.android.initialization.WorkerActivityLauncher;
import com.zalriria.android.preferences.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Job 13: each app state's component, flags, extras and request code.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerActivityLauncherTest
{
   /**
    * The package name, and the prefix of every expected component class name.
    */
   private static final String PKG = "com.zalriria.android.prime_radicals";

   private Activity               mHost;
   private WorkerActivityLauncher mLauncher;

   @Before
   public void setUp()
   {
      // A bare Activity is enough as the host, since the launcher only starts activities through
      // it or finishes it.
      mHost     = Robolectric.buildActivity(Activity.class).setup().get();
      mLauncher = new WorkerActivityLauncher(mHost);
   }

   private IntentForResult forResult(int aState)
   {
      mLauncher.resumeWorkerActivity(aState);
      IntentForResult started = shadowOf(mHost).getNextStartedActivityForResult();
      assertEquals(PKG, started.intent.getComponent().getPackageName());
      return started;
   }

   private Intent plain(int aState)
   {
      IntentForResult started = forResult(aState);
      assertEquals(-1, started.requestCode);   // startActivity, not for result
      return started.intent;
   }

   @Test
   public void loginStatesAndRunningState()
   {
      // The entry screen opens LoginActivity with RESULT_CODE_LOGIN, and getAppRunningState then
      // reports the last state resumed.
      IntentForResult entry = forResult(WorkerActivityLauncher.APP_STATE_ENTRY_SCREEN);
      assertEquals(PKG + ".login.LoginActivity", entry.intent.getComponent().getClassName());
      assertEquals(WorkerActivityLauncher.RESULT_CODE_LOGIN, entry.requestCode);
      assertEquals(WorkerActivityLauncher.APP_STATE_ENTRY_SCREEN, mLauncher.getAppRunningState());

      IntentForResult login = forResult(WorkerActivityLauncher.APP_STATE_LOGIN);
      // Extras are the string "true", not booleans, so a getBooleanExtra read would not find them.
      assertEquals(PKG + ".server.ServerSessionActivity", login.intent.getComponent().getClassName());
      // no new task: it would cancel the login result at once
      assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.intent.getFlags());
      assertEquals("true", login.intent.getStringExtra("autoStart"));
      assertEquals("true", login.intent.getStringExtra("loginWithUsernameKey"));
      assertNull(login.intent.getStringExtra("stopBeforeMediaFeed"));
      // Turning auto-lock off adds stopBeforeMediaFeed to the login intent, which had no such
      // extra before.
      mLauncher.setAutoLock(false);
      login = forResult(WorkerActivityLauncher.APP_STATE_LOGIN);
      assertEquals("true", login.intent.getStringExtra("stopBeforeMediaFeed"));
      assertEquals(WorkerActivityLauncher.APP_STATE_LOGIN, mLauncher.getAppRunningState());
   }

   @Test
   public void plainLaunchAfterForResult()
   {
      // A for-result start comes first, so registration's request code of -1 shows that it uses a
      // plain start rather than repeating the earlier call.
      forResult(WorkerActivityLauncher.APP_STATE_ENTRY_SCREEN);
      Intent reg = plain(WorkerActivityLauncher.APP_STATE_REGISTRATION);
      assertEquals(PKG + ".registration.RegistrationActivity", reg.getComponent().getClassName());
      assertEquals("true", reg.getStringExtra("autoStart"));
   }

   @Test
   public void accountDeletion()
   {
      mLauncher.setAccountToDelete("ann@example.org");
      mLauncher.setAccountToDeletePw("secret");
      Intent delete = plain(WorkerActivityLauncher.APP_STATE_DELETE_TEST_ACCOUNT);
      assertEquals(PKG + ".server.ServerSessionActivity", delete.getComponent().getClassName());
      // Account deletion uses NO_HISTORY as well as CLEAR_TOP and passes the stored email and
      // password through as extras.
      assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP, delete.getFlags());
      assertEquals("ann@example.org", delete.getStringExtra("email"));
      assertEquals("secret", delete.getStringExtra("password"));
      assertEquals("true", delete.getStringExtra("deleteAccount"));
      assertEquals("true", delete.getStringExtra("autoStart"));
      assertEquals("true", delete.getStringExtra("stopBeforeMediaFeed"));

      // With auto-lock off, deletion drops both autoStart and stopBeforeMediaFeed, while the login
      // state gains stopBeforeMediaFeed.
      mLauncher.setAutoLock(false);
      delete = plain(WorkerActivityLauncher.APP_STATE_DELETE_TEST_ACCOUNT);
      assertNull(delete.getStringExtra("autoStart"));
      assertNull(delete.getStringExtra("stopBeforeMediaFeed"));

      // Deleting all test accounts passes the admin credentials read from string resources.
      Intent all = plain(WorkerActivityLauncher.APP_STATE_DELETE_ALL_TEST_ACCOUNTS);
      assertEquals(mHost.getString(R.string.admin_username), all.getStringExtra("adminUsername"));
      assertEquals(mHost.getString(R.string.admin_password), all.getStringExtra("adminPassword"));
      assertEquals("true", all.getStringExtra("deleteAllTestAccounts"));
   }

   @Test
   public void websiteSyncAndPhotoFeed()
   {
      // The target URL is passed as the URL extra, with NO_HISTORY as the only flag.
      mLauncher.setTargetUrl("http://www.example.org/");
      IntentForResult web = forResult(WorkerActivityLauncher.APP_STATE_LAUNCH_WEBSITE);
      assertEquals(PKG + ".web.WebActivity", web.intent.getComponent().getClassName());
      assertEquals("http://www.example.org/", web.intent.getStringExtra("URL"));
      assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, web.intent.getFlags());
      assertEquals(WorkerActivityLauncher.RESULT_CODE_WEBSITE, web.requestCode);

      IntentForResult sync = forResult(WorkerActivityLauncher.APP_STATE_SYNC_ACCOUNT);
      assertEquals("true", sync.intent.getStringExtra("syncAccount"));
      assertEquals(WorkerActivityLauncher.RESULT_CODE_SYNC_ACCOUNT, sync.requestCode);

      // The integer fetch id 5 is sent as the string "5".
      mLauncher.setPhotoFetchId(5);
      IntentForResult feed = forResult(WorkerActivityLauncher.APP_STATE_PHOTO_FEED);
      assertEquals(PKG + ".server.ServerSessionActivity", feed.intent.getComponent().getClassName());
      assertEquals("true", feed.intent.getStringExtra("fetchPhotoFeed"));
      assertEquals("5", feed.intent.getStringExtra("fetchPhotoFeedId"));
      assertEquals(WorkerActivityLauncher.RESULT_CODE_PHOTO_FEED, feed.requestCode);
   }

   @Test
   public void exitAndUnlistedStatesFinish()
   {
      Preferences prefs = new Preferences(mHost);
      // The running flag is set first, so the test can see the exit state clear it.
      prefs.appIsRunning(true);
      mLauncher.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_EXIT_NOW_PLEASE);
      assertTrue(mHost.isFinishing());
      assertFalse(prefs.appIsRunning());
      assertNull(shadowOf(mHost).getNextStartedActivity());

      // A fresh host is needed because the first one is already finishing.
      Activity other = Robolectric.buildActivity(Activity.class).setup().get();
      new WorkerActivityLauncher(other).resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_OPTIONS_CHILDREN);
      assertTrue(other.isFinishing());
   }
}
