/*
 * Robolectric tests that start LoginActivity with the intent LauncherActivity produces from its
 * onLogin and onCancel callbacks. They then check the layout, stored preferences, the credential
 * file under the app's files folder and which activity comes next. setUp turns the static ENABLE
 * flag on and tearDown restores it; the classic-flow tests turn it off first. Helpers capture the
 * launcher's intent, type into the form, read the credential file and report the next started
 * activity, so each test reads as one scenario.
 */
package com.zalriria.android.prime_radicals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriria.android.cache.CacheFilePath;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.prime_radicals.launch.LauncherActivity;
import com.zalriria.android.prime_radicals.login.LoginActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 7-12: LoginActivity started as LauncherActivity starts it, with the form or headless.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
   /**
    * Package name of the app under test, used to build expected activity class names and to reach
    * its package info.
    */
   private static final String PKG = "com.zalriria.android.prime_radicals";

   private Application mApp;
   private Preferences mPrefs;
   private File        mCred;

   @Before
   public void setUp()
   {
      // Static flag shared with LoginActivity; resetting it before each test keeps a classic-flow
      // test from affecting the next one.
      LoginActivity.ENABLE = true;
      mApp   = RuntimeEnvironment.getApplication();
      mPrefs = new Preferences(mApp);
      // Constructing CacheFilePath records the files folder statically, and localDir needs that
      // before the credential path can be built.
      new CacheFilePath(mApp);
      // The file where the tests expect LoginActivity to keep the username and password as JSON.
      mCred  = new File(CacheFilePath.localDir() + "/zalriria/.data/login/cred");
   }

   @After
   public void tearDown()
   {
      LoginActivity.ENABLE = true;
   }

   private void versionCode(int aCode)
   {
      // Changes the version code Robolectric reports for the package, so the activity started
      // afterwards sees that code.
      shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(PKG).versionCode = aCode;
   }

   private LoginActivity start(boolean aForm)
   {
      // setup runs create, start and resume, so the welcome screen is up before the callback is
      // called.
      LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
      if (aForm) {
         launcher.onLogin();
      } else {
         launcher.onCancel();
      }
      // The first queued start-for-result is taken as the login screen's intent and replayed into
      // a fresh LoginActivity.
      Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
      // Pops the matching entry from the plain started-activity queue as well.
      shadowOf(launcher).getNextStartedActivity();
      return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
   }

   private static String launched(LoginActivity aLogin)
   {
      Intent next = shadowOf(aLogin).getNextStartedActivity();
      // Null when nothing was started; otherwise the class name, compared against fully qualified
      // names built from PKG.
      return next == null ? null : next.getComponent().getClassName();
   }

   private String cred() throws Exception
   {
      // Reads the whole file as UTF-8; a missing file throws, which fails the test.
      return new String(Files.readAllBytes(mCred.toPath()), StandardCharsets.UTF_8);
   }

   private static void type(LoginActivity aLogin, String aName, String aPassword)
   {
      ((EditText) aLogin.findViewById(R.id.usernameEdit)).setText(aName);
      ((EditText) aLogin.findViewById(R.id.passwordEdit)).setText(aPassword);
   }

   @Test
   public void formShowsVersionLayoutAndRememberedAccount()
   {
      // A remembered account is expected to be prefilled into the form.
      mPrefs.saveUsername("kid@example.org");
      mPrefs.password("pw");
      mPrefs.rememberMyPassword(true);
      LoginActivity login = start(true);

      assertEquals("1.0 (375)", ((TextView) login.findViewById(R.id.loginVersionDetails)).getText().toString());
      RelativeLayout.LayoutParams skip =
            (RelativeLayout.LayoutParams) login.findViewById(R.id.loginSkipButton).getLayoutParams();
      // The skip button must sit to the left of the login button in the relative layout.
      assertEquals(R.id.loginButton, skip.getRules()[RelativeLayout.LEFT_OF]);
      // Settings and remember-password controls are hidden and the new-account button is gone in
      // this flow; because the form is shown, nothing is started yet.
      assertEquals(View.INVISIBLE, login.findViewById(R.id.loginSettingsButton).getVisibility());
      assertEquals(View.INVISIBLE, login.findViewById(R.id.rememberMyPassword).getVisibility());
      assertEquals(View.GONE, login.findViewById(R.id.newAccButton).getVisibility());
      assertEquals("kid@example.org", ((EditText) login.findViewById(R.id.usernameEdit)).getText().toString());
      assertEquals("pw", ((EditText) login.findViewById(R.id.passwordEdit)).getText().toString());
      // The spinner stays hidden until a login is attempted.
      assertEquals(View.GONE, login.findViewById(R.id.loginSpinnerAnimation).getVisibility());
      assertNull(launched(login));
   }

   @Test
   public void loginButtonSavesAccountAndLogsIn() throws Exception
   {
      LoginActivity login = start(true);
      assertEquals(View.INVISIBLE, login.findViewById(R.id.newAccButton).getVisibility());
      // An empty username must be refused with a toast and start nothing.
      type(login, "", "secret");
      login.findViewById(R.id.loginButton).performClick();
      assertEquals(login.getString(R.string._error_phrase_106), ShadowToast.getTextOfLatestToast());
      assertNull(launched(login));

      type(login, "ann@example.org", "secret");
      login.findViewById(R.id.loginButton).performClick();
      // A valid submission saves both values to preferences and writes them to the credential file
      // as JSON.
      assertEquals("ann@example.org", mPrefs.getUsername());
      assertEquals("secret", mPrefs.plainTextPassword());
      assertEquals("{\"username\":\"ann@example.org\",\"password\":\"secret\"}", cred());
      assertTrue(mCred.getPath().startsWith(mApp.getFilesDir().getPath()));   // private to the app
      assertEquals(View.VISIBLE, login.findViewById(R.id.loginSpinnerAnimation).getVisibility());
      // The server session screen is started for a result with request code 101, and its flags are
      // passed as the strings "true", not as booleans.
      IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
      assertEquals(PKG + ".server.ServerSessionActivity", started.intent.getComponent().getClassName());
      assertEquals("true", started.intent.getStringExtra("autoStart"));
      assertEquals("true", started.intent.getStringExtra("loginWithUsernameKey"));
      assertEquals(101, started.requestCode);
   }

   @Test
   public void skipClearsAccount() throws Exception
   {
      mPrefs.saveUsername("ann@example.org");
      mPrefs.password("secret");
      LoginActivity login = start(true);
      // Skip clears the stored account in preferences, writes empty strings to the file and still
      // starts the session screen.
      login.findViewById(R.id.loginSkipButton).performClick();
      assertNull(mPrefs.getUsername());
      assertNull(mPrefs.password());
      assertEquals("{\"username\":\"\",\"password\":\"\"}", cred());
      Intent started = shadowOf(login).getNextStartedActivity();
      assertEquals(PKG + ".server.ServerSessionActivity", started.getComponent().getClassName());
      assertEquals("true", started.getStringExtra("autoStart"));
   }

   @Test
   public void headlessStartKeepsStoredAccount() throws Exception
   {
      mPrefs.saveUsername("ann@example.org");
      mPrefs.password("secret");
      // The headless start shows no form, keeps the stored account and writes it into the file.
      LoginActivity login = start(false);
      assertEquals("{\"username\":\"ann@example.org\",\"password\":\"secret\"}", cred());
      assertEquals("ann@example.org", mPrefs.getUsername());
      assertEquals("secret", mPrefs.password());
      assertEquals(PKG + ".server.ServerSessionActivity", launched(login));
   }

   @Test
   public void headlessStartClearsDemoAndResetsUnreadableFile() throws Exception
   {
      // With this prewritten file and a matching stored username, the headless start is expected
      // to clear the name and still open the session screen.
      mCred.getParentFile().mkdirs();
      Files.write(mCred.toPath(), "{\"username\":\"demo2@accounts.example\",\"password\":\"x\"}".getBytes());
      mPrefs.saveUsername("demo2@accounts.example");
      LoginActivity login = start(false);
      assertNull(mPrefs.getUsername());
      assertEquals(PKG + ".server.ServerSessionActivity", launched(login));

      // Content that is not JSON must be replaced with empty credentials, and the stored account
      // cleared.
      Files.write(mCred.toPath(), "not json".getBytes());
      mPrefs.saveUsername("ann@example.org");
      mPrefs.password("secret");
      login = start(false);
      assertNull(mPrefs.getUsername());
      assertEquals("{\"username\":\"\",\"password\":\"\"}", cred());
      assertEquals(PKG + ".server.ServerSessionActivity", launched(login));

      // a file that can't be read at all is reset the same way
      mCred.delete();
      // Replacing the file with a directory makes any read of it throw.
      mCred.mkdir();
      mPrefs.saveUsername("ann@example.org");
      mPrefs.password("secret");
      login = start(false);
      assertNull(mPrefs.getUsername());
      assertEquals(PKG + ".server.ServerSessionActivity", launched(login));
   }

   @Test
   public void version369AddsMemberDomain()
   {
      // With version code 369, the label reads "Username", a bare name gets a domain appended, and
      // neither start writes a credential file.
      versionCode(369);
      LoginActivity login = start(true);
      assertEquals("Username", ((TextView) login.findViewById(R.id.usernameLabel)).getText().toString());
      type(login, "bob", "pw");
      login.findViewById(R.id.loginButton).performClick();
      assertEquals("bob@members.example", mPrefs.getUsername());
      assertFalse(mCred.exists());

      login = start(false);
      assertEquals(PKG + ".server.ServerSessionActivity", launched(login));
      assertFalse(mCred.exists());
   }

   @Test
   public void classicFlowLogsInKnownIdentity()
   {
      // Turning ENABLE off selects the classic flow; tearDown turns it back on.
      LoginActivity.ENABLE = false;
      mPrefs.saveUsername("ann@example.org");
      mPrefs.password("secret");
      LoginActivity login = start(false);
      assertEquals("ann@example.org", mPrefs.getUsername());
      IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
      assertEquals(PKG + ".server.ServerSessionActivity", started.intent.getComponent().getClassName());
   }

   @Test
   public void classicFlowVersion350SendsSeventhUseToRegistration()
   {
      LoginActivity.ENABLE = false;
      versionCode(350);
      mPrefs.saveUsername("ann@example.org");
      mPrefs.password("secret");
      // With five uses recorded, the next start opens the session screen and the one after opens
      // registration, which clears the username and resets the counter to 0.
      String child = mPrefs.currentChildId();
      for (int i = 0; i < 5; i++) {
         mPrefs.incrementChildUseCounter(child);
      }
      assertEquals(PKG + ".server.ServerSessionActivity", launched(start(false)));
      assertEquals(PKG + ".registration.RegistrationActivity", launched(start(false)));
      assertNull(mPrefs.getUsername());
      assertEquals(0, mPrefs.getChildUseCounter(child));

      // a registered child logs in with the registered account
      mApp.getSharedPreferences("zalriria_preferences", 0).edit().putString("childRegCnt", Integer.toString(1)).commit();
      mPrefs.saveUsername("ann@example.org");
      mPrefs.password("secret");
      for (int i = 0; i < 6; i++) {
         mPrefs.incrementChildUseCounter(child);
      }
      // Preferences has no setter for childRegCnt, so the test writes it straight into the same
      // preferences file. The start is then expected to open the session screen, with the account
      // from resources replacing the stored one.
      assertEquals(PKG + ".server.ServerSessionActivity", launched(start(false)));
      assertEquals(mApp.getString(R.string.oceantales_registered_user_email), mPrefs.getUsername());
   }

   @Test
   public void classicFlowButtons()
   {
      LoginActivity.ENABLE = false;
      LoginActivity login = start(true);
      // The settings button is visible in the classic flow, unlike the form flow.
      assertEquals(View.VISIBLE, login.findViewById(R.id.loginSettingsButton).getVisibility());

      login.findViewById(R.id.newAccButton).performClick();
      assertEquals(PKG + ".registration.RegistrationActivity", launched(login));
      login.findViewById(R.id.loginSettingsButton).performClick();
      IntentForResult settings = shadowOf(login).getNextStartedActivityForResult();
      assertEquals(PKG + ".settings.SettingsActivity", settings.intent.getComponent().getClassName());
      // Settings opens for a result with request code 103; the matching plain-queue entry is
      // popped right after.
      assertEquals(103, settings.requestCode);
      shadowOf(login).getNextStartedActivity();
      // onEditAccount is called directly with a null view, as a click handler would be; it should
      // open registration.
      login.onEditAccount(null);
      assertEquals(PKG + ".registration.RegistrationActivity", launched(login));

      login.findViewById(R.id.loginSkipButton).performClick();
      // In the classic flow, skip stores the generic account from resources instead of clearing
      // the username.
      assertEquals(login.getString(R.string.generic_user_email), mPrefs.getUsername());
      assertEquals(PKG + ".server.ServerSessionActivity", launched(login));
   }
}
