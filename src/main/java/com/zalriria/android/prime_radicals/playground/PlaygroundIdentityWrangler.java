/*
 * Derives the device key and the stored login identity from the shared Preferences. The optional
 * context is used only to read the platform's ANDROID_ID. Without a context, setDeviceKey falls
 * back to the persisted GUID.
 */
package com.zalriria.android.prime_radicals.playground;

import android.content.Context;
import android.provider.Settings;

import com.zalriria.android.preferences.Preferences;

////////////////////////////////////////////////////////////////////////////////
public class PlaygroundIdentityWrangler
{
   ////////////////////////////////////////////////////////
   // Members
   ////////////////////////////////////////////////////////

   private Context      mContext;
   private Preferences  mPrefs;

   ////////////////////////////////////////////////////////
   // Constructors
   ////////////////////////////////////////////////////////

   public PlaygroundIdentityWrangler(Context aContext, Preferences aPrefs)
   {
      mContext = aContext;
      mPrefs   = aPrefs;
   }

   public PlaygroundIdentityWrangler(Preferences aPrefs)
   {
      // Leaves the context null, so setDeviceKey on this instance stores the preferences GUID.
      this(null, aPrefs);
   }

   ////////////////////////////////////////////////////////
   // Methods
   ////////////////////////////////////////////////////////

   /**
    * The app's version code, read through the prefs.
    */
   public int versionCodeHelper()
   {
      return mPrefs.versionCode();
   }

   /**
    * Keeps this device's ANDROID_ID as its key, or the app's GUID where there is none.
    */
   public void setDeviceKey()
   {
      String key = null;
      if (mContext != null) {
         key = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
      }
      // A null or empty ANDROID_ID, or no context, stores uniqueID(), which also creates and
      // persists the GUID on its first call.
      mPrefs.deviceKey((key != null && !key.isEmpty()) ? key : mPrefs.uniqueID());
   }

   public boolean getPlaygroundIdentity()
   {
      String name = mPrefs.getUsername();
      String pw   = mPrefs.plainTextPassword();
      // True only when both name and password are non-null and non-empty; a stored name with an
      // empty password gives false.
      return (name != null && !name.isEmpty() && pw != null && !pw.isEmpty());
   }

   public String getPlaygroundUsername()
   {
      return mPrefs.getUsername();
   }

   public String getPlaygroundPassword()
   {
      return mPrefs.plainTextPassword();
   }
}
