/*
 * Starts the app through its launch intent under Robolectric, then drives the welcome page's
 * WebView by faking JavaScript alerts and load errors, and checks which activity each one starts
 * and with what request code. start() runs before each test and sets mLauncher and mPage; alert()
 * fires a chrome-client alert and drains the main looper so posted work has run before the next
 * started activity is read. Other tests call WelcomeScreen's public methods directly and check
 * WebActivity's domain lock, a static flag that start() resets to true because tests in this class
 * leave it false.
 */
package com.zalriria.android.prime_radicals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalriria.android.prime_radicals.launch.LauncherActivity;
import com.zalriria.android.prime_radicals.login.LoginActivity;
import com.zalriria.android.prime_radicals.web.WebActivity;
import com.zalriria.android.screens.WelcomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 1-6: the app's start, the welcome page's bridge, watchdog, load errors, public calls and
 * the website view.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest
{
   /**
    * Used both to look up the launch intent and as the prefix of every expected component class
    * name.
    */
   private static final String PKG = "com.zalriria.android.prime_radicals";

   private LauncherActivity mLauncher;
   private WebView          mPage;

   /** Starts the app as Android would: the manifest's MAIN/LAUNCHER activity. */
   @Before
   public void start() throws Exception
   {
      // The flag is static and outlives each test, so resetting it here keeps the tests
      // independent of their run order.
      WebActivity.domainLockedNavigation = true;
      Context app = RuntimeEnvironment.getApplication();
      // Resolves the manifest's launcher entry; if the package had none, launch would be null and
      // the next statement would throw a NullPointerException.
      Intent launch = app.getPackageManager().getLaunchIntentForPackage(PKG);
      // The class is loaded by the name in the intent rather than named directly, so the cast
      // fails if the launcher entry is not a LauncherActivity.
      mLauncher = (LauncherActivity) Robolectric.buildActivity(
            Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch)
            .setup().get();
      // Drains work posted to the main thread during setup, so the tests see the page in its
      // settled state.
      shadowOf(Looper.getMainLooper()).idle();
      mPage = (WebView) mLauncher.findViewById(R.id.interstitial_messageBox);
   }

   /**
    * Simulates the page calling alert(message) through the WebView's chrome client, with a
    * JsResult whose callback ignores the outcome, then returns the next activity started for
    * result, or null if there is none.
    */
   private IntentForResult alert(String message)
   {
      shadowOf(mPage).getWebChromeClient().onJsAlert(mPage, "http://www.example.com/", message,
            new JsResult(r -> { }) { });
      shadowOf(Looper.getMainLooper()).idle();
      return shadowOf(mLauncher).getNextStartedActivityForResult();
   }

   /**
    * Tests read this flag to tell an interactive login (true) from one that skips the form
    * (false).
    */
   private static boolean entryPoint(Context c)
   {
      return new com.zalriria.android.preferences.Preferences(c).getEnteypoint();
   }

   /**
    * Samples the top-left pixel of a decoded resource, so a view's background can be matched to a
    * resource by one pixel instead of by drawable identity.
    */
   private int pixel(int aResId)
   {
      return android.graphics.BitmapFactory.decodeResource(mLauncher.getResources(), aResId).getPixel(0, 0);
   }

   @Test
   public void appStartShowsBrandVersionAndNagPage()
   {
      TextView version = (TextView) mLauncher.findViewById(R.id.interstitial_loginVersionDetails);
      assertEquals("1.0 (375)", version.getText().toString());
      // Launching must also mark the app as running in preferences.
      assertTrue(new com.zalriria.android.preferences.Preferences(mLauncher).appIsRunning());
      // The first child of android.R.id.content is the root of the launcher's layout, whose
      // background must be the brand bitmap.
      View frame = ((android.view.ViewGroup) mLauncher.findViewById(android.R.id.content)).getChildAt(0);
      assertEquals(pixel(R.drawable.background_prime_radicals),
            ((BitmapDrawable) frame.getBackground()).getBitmap().getPixel(0, 0));
      assertEquals(pixel(R.drawable.logo_prime_radicals),
            ((BitmapDrawable) mLauncher.findViewById(R.id.imageViewLogo).getBackground()).getBitmap().getPixel(0, 0));
      // The nag page URL is the resource string with the package name appended as the appid query
      // parameter.
      assertEquals(mLauncher.getString(R.string.nagMessage_00) + "?appid=" + PKG,
            shadowOf(mPage).getLastLoadedUrl());
      // the handler exists before initialize(), so the bar and circle start hidden
      assertEquals(View.GONE, mLauncher.findViewById(R.id.interstitial_progressBar).getVisibility());
   }

   @Test
   public void loginAlertOpensLoginForm()
   {
      // The login alert starts LoginActivity for result with request code 101 and sets the
      // entry-point flag to true.
      IntentForResult started = alert("login");
      assertEquals(PKG + ".login.LoginActivity", started.intent.getComponent().getClassName());
      assertEquals(101, started.requestCode);
      assertTrue(entryPoint(mLauncher));
      // Once built from that intent, the login activity starts exactly one activity, and its
      // intent equals the one the login activity received.
      LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
      assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
      assertEquals(started.intent, shadowOf(login).getNextStartedActivity());
      assertNull(shadowOf(login).getNextStartedActivity());
   }

   @Test
   public void confirmAlertStartsRegistration()
   {
      Intent started = alert("confirm").intent;
      assertEquals(PKG + ".registration.RegistrationActivity", started.getComponent().getClassName());
   }

   @Test
   public void cancelAlertLogsInHeadless()
   {
      // After a cancel alert the entry-point flag is false, and a login activity built from the
      // started intent goes straight on to the server session activity.
      IntentForResult started = alert("cancel");
      assertFalse(entryPoint(mLauncher));
      LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
      Intent next = shadowOf(login).getNextStartedActivity();
      assertEquals(PKG + ".server.ServerSessionActivity", next.getComponent().getClassName());
   }

   @Test
   public void confirmUrlAlertOpensWebsite()
   {
      // the page is dismissed after the website starts
      assertEquals(PKG + ".login.LoginActivity",
            alert("Confirm url:'www.example.org/page'").intent.getComponent().getClassName());
      // The alert's first start is the login activity; the website start is next in the queue, so
      // it takes a second read.
      IntentForResult web = shadowOf(mLauncher).getNextStartedActivityForResult();
      assertEquals(PKG + ".web.WebActivity", web.intent.getComponent().getClassName());
      assertEquals("http://www.example.org/page", web.intent.getStringExtra("URL"));
      assertEquals(104, web.requestCode);
      // Opening a confirmed URL turns the domain lock off and stores playaState 1 in the shared
      // preferences file.
      assertFalse(WebActivity.domainLockedNavigation);
      assertEquals(1, mLauncher.getSharedPreferences("zalriria_preferences", 0).getInt("playaState", 0));

      alert("Confirm url:'https://www.example.org/a'");
      web = shadowOf(mLauncher).getNextStartedActivityForResult();
      assertEquals("https://www.example.org/a", web.intent.getStringExtra("URL"));
   }

   @Test
   public void watchdogCancelsSilentPage() throws Exception
   {
      // Waits seven seconds of wall time with no alert from the page, then drains the looper; by
      // then the watchdog must have started the login activity with the entry-point flag false.
      Thread.sleep(7000);
      shadowOf(Looper.getMainLooper()).idle();
      IntentForResult started = shadowOf(mLauncher).getNextStartedActivityForResult();
      assertEquals(PKG + ".login.LoginActivity", started.intent.getComponent().getClassName());
      assertFalse(entryPoint(mLauncher));
   }

   @Test
   public void loadErrorToasts()
   {
      ConnectivityManager cm = (ConnectivityManager) mLauncher.getSystemService(Context.CONNECTIVITY_SERVICE);
      // A connected Wi-Fi network, so the error handler sees an active connection.
      NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
      ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");   // the shadow leaves the name unset
      shadowOf(cm).setActiveNetworkInfo(wifi);
      // With a network, the toast shows the error description unchanged; with no active network,
      // as set below, it shows a fixed message instead.
      shadowOf(mPage).getWebViewClient().onReceivedError(mPage, -2, "host lookup failed", "http://x/");
      assertEquals("host lookup failed", ShadowToast.getTextOfLatestToast());

      shadowOf(cm).setActiveNetworkInfo(null);
      shadowOf(mPage).getWebViewClient().onReceivedError(mPage, -2, "host lookup failed", "http://x/");
      assertEquals("Loading Playground without Network Connection", ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void publicCalls()
   {
      // A second WelcomeScreen on the same activity, whose fields the test reads directly.
      WelcomeScreen screen = new WelcomeScreen(mLauncher);
      ProgressBar bar = screen.mProgressBar;
      // The maximum becomes 10, and progress 4 plus one increment gives 5.
      screen.setTotalBytesExpected(10);
      screen.updateProgress(4);
      screen.incrementProgress();
      assertEquals(10, bar.getMax());
      assertEquals(5, bar.getProgress());
      // Visibility is checked only after the looper is drained, so these calls may post their
      // changes instead of applying them at once.
      screen.showProgress();
      screen.showCircle();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(View.VISIBLE, bar.getVisibility());
      assertEquals(View.VISIBLE, screen.mCircle.getVisibility());
      screen.hideProgress();
      screen.hideCircle();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(View.GONE, bar.getVisibility());
      assertEquals(View.GONE, screen.mCircle.getVisibility());

      screen.setVersion("9.9 (1)");
      assertEquals("9.9 (1)", screen.getVersion().getText().toString());

      com.zalriria.android.preferences.Preferences prefs = new com.zalriria.android.preferences.Preferences(mLauncher);
      // The promo URL is the resource string plus count, platformId, device_key, appid and
      // childId, so a count of 3 appears as count=3.
      screen.showPromoBox(3);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(mLauncher.getString(R.string.promoMessage_00) + "?count=3&platformId=android&device_key="
            + prefs.deviceKey() + "&appid=" + PKG + "&childId=" + prefs.currentChildId(),
            shadowOf(screen.mWebView).getLastLoadedUrl());
      // No looper drain follows, so hideMessageBox must hide both the WebView and its container at
      // once.
      screen.hideMessageBox();
      assertEquals(View.GONE, screen.mWebView.getVisibility());
      assertEquals(View.GONE, screen.mWebContainer.getVisibility());

      View back = screen.mFrame.findViewById(R.id.interstitial_back);
      // The black background hides the back view; the rainbow background shows it again with a
      // drawable set.
      screen.setBackgroundToBlack();
      assertEquals(View.GONE, back.getVisibility());
      screen.setBackgroundToRainbow();
      assertEquals(View.VISIBLE, back.getVisibility());
      assertNotNull(back.getBackground());

      // The bitmap is captured before release() because release recycles it and swaps a
      // ColorDrawable onto the frame.
      BitmapDrawable background = (BitmapDrawable) screen.mFrame.getBackground();
      screen.release();
      assertTrue(background.getBitmap().isRecycled());
      assertTrue(screen.mFrame.getBackground() instanceof ColorDrawable);
   }

   @Test
   public void websiteKeepsToItsDomain()
   {
      Intent intent = new Intent().putExtra("URL", "http://www.example.org/page");
      // WebActivity loads its URL extra in the WebView that is the first child of its content
      // root.
      WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
      WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
      assertEquals("http://www.example.org/page", shadowOf(view).getLastLoadedUrl());
      android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
      // A false return lets the WebView load the URL: the same host passes, another host is
      // blocked while the lock is on, and everything passes once the lock is off.
      assertFalse(client.shouldOverrideUrlLoading(view, "http://www.example.org/other"));
      assertTrue(client.shouldOverrideUrlLoading(view, "http://elsewhere.example.net/"));
      WebActivity.domainLockedNavigation = false;
      assertFalse(client.shouldOverrideUrlLoading(view, "http://elsewhere.example.net/"));
   }
}
