package com.zalriria.android.prime_radicals.launch;

import android.app.Activity;
import android.os.Bundle;

import com.zalriria.android.initialization.WorkerActivityLauncher;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.screens.WelcomeScreen;
import com.zalriria.android.welcome.WelcomeScreenDelegate;

/**
 * The app's start: shows the welcome screen and routes its answers to the login screen or to
 * registration.
 */
public class LauncherActivity extends Activity implements WelcomeScreenDelegate
{
   ////////////////////////////////////////////////////////
   // Members
   ////////////////////////////////////////////////////////

   private Preferences     mPrefs;
   private WelcomeScreen   mWelcomeScreen;

   ////////////////////////////////////////////////////////
   // Life cycle
   ////////////////////////////////////////////////////////

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      mPrefs = new Preferences(this);
      mPrefs.appIsRunning(true);

      mWelcomeScreen = new WelcomeScreen(this);
      mWelcomeScreen.setDelegate(this);
      setContentView(mWelcomeScreen.mFrame);
      mWelcomeScreen.showMessageBox();
   }

   @Override
   protected void onDestroy()
   {
      mWelcomeScreen.release();
      super.onDestroy();
   }

   ////////////////////////////////////////////////////////
   // WelcomeScreenDelegate
   ////////////////////////////////////////////////////////

   /**
    * The login screen shows its form.
    */
   @Override
   public void onLogin()
   {
      mPrefs.setEnteypoint(true);
      new WorkerActivityLauncher(this).resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_ENTRY_SCREEN);
   }

   @Override
   public void onRegister()
   {
      new WorkerActivityLauncher(this).resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_REGISTRATION);
   }

   /**
    * The page was dismissed or timed out: the login screen logs in headless.
    */
   @Override
   public void onCancel()
   {
      mPrefs.setEnteypoint(false);
      new WorkerActivityLauncher(this).resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_ENTRY_SCREEN);
   }
}
