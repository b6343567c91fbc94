/*
 * Wraps the app's private shared preferences file and stores identity, account, app state and
 * per-child use counters under fixed keys. It also reads the package version and network state
 * from the context. Every write is committed before the setter returns. Each string setter goes
 * through one helper that deletes the key on null. Getters that default to null therefore can't
 * tell a stored null from a missing key. uniqueID creates and persists a random UUID on first use,
 * so later calls and later instances get the same value.
 */
package com.zalriria.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

////////////////////////////////////////////////////////////////////////////////
public class Preferences
{
   ////////////////////////////////////////////////////////
   // Members
   ////////////////////////////////////////////////////////

   private static final String PREFS_NAME = "zalriria_preferences";

   private Context            mContext;
   /**
    * Opened once in the constructor in private mode; every getter and setter goes through it.
    */
   private SharedPreferences  mSettings;

   ////////////////////////////////////////////////////////
   // Constructor
   ////////////////////////////////////////////////////////

   public Preferences(Context aContext)
   {
      mContext  = aContext;
      mSettings = aContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
   }

   ////////////////////////////////////////////////////////
   // Identity
   ////////////////////////////////////////////////////////

   public String uniqueID()
   {
      String id = mSettings.getString("uniqueID", null);
      // On first use nothing is stored, so a random UUID is generated and committed; later calls
      // read that value back.
      if (id == null) {
         id = UUID.randomUUID().toString();
         putString("uniqueID", id);
      }
      return id;
   }

   public String deviceKey()                   { return mSettings.getString("deviceKey", null); }
   public void   deviceKey(String aKey)        { putString("deviceKey", aKey); }

   ////////////////////////////////////////////////////////
   // App state
   ////////////////////////////////////////////////////////

   public boolean appIsRunning()               { return mSettings.getBoolean("appIsRunning", false); }
   /**
    * commit blocks until the value is written, so a new Preferences instance opened right after
    * sees it.
    */
   public void    appIsRunning(boolean aFlag)  { mSettings.edit().putBoolean("appIsRunning", aFlag).commit(); }

   public void serverSessionState(String aState) { putString("serverSessionState", aState); }

   /**
    * LauncherActivity sets this true before the login form is shown and false before the headless
    * start.
    */
   public boolean getEnteypoint()              { return mSettings.getBoolean("entrypoint", false); }
   public void    setEnteypoint(boolean aFlag) { mSettings.edit().putBoolean("entrypoint", aFlag).commit(); }

   public void hasGallery(boolean aFlag)       { mSettings.edit().putBoolean("hasGallery", aFlag).commit(); }

   public void playaState(int aState)          { mSettings.edit().putInt("playaState", aState).commit(); }

   ////////////////////////////////////////////////////////
   // Account
   ////////////////////////////////////////////////////////

   public String getUsername()                 { return mSettings.getString("username", null); }
   public void   saveUsername(String aName)    { putString("username", aName); }

   public String password()                    { return mSettings.getString("password", null); }
   public void   password(String aClearText)   { putString("password", aClearText); }
   /**
    * Returns exactly what password() returns, with no transformation.
    */
   public String plainTextPassword()           { return password(); }

   public boolean rememberMyPassword()              { return mSettings.getBoolean("rememberMyPassword", false); }
   public void    rememberMyPassword(boolean aFlag) { mSettings.edit().putBoolean("rememberMyPassword", aFlag).commit(); }

   ////////////////////////////////////////////////////////
   // Children
   ////////////////////////////////////////////////////////

   public String currentChildId()              { return mSettings.getString("currentChildId", null); }
   public String childRegCnt()                 { return mSettings.getString("childRegCnt", null); }

   /**
    * Each child has its own key built from its id, so id "7" uses "childUseCounter_7". An id that
    * has never been counted reads as 0.
    */
   public int  getChildUseCounter(String anId)       { return mSettings.getInt("childUseCounter_" + anId, 0); }
   public void resetChildUseCounter(String anId)     { mSettings.edit().putInt("childUseCounter_" + anId, 0).commit(); }
   /**
    * Reads the current count and commits count + 1; for an id that has never been counted, the
    * stored value becomes 1.
    */
   public void incrementChildUseCounter(String anId) { mSettings.edit().putInt("childUseCounter_" + anId, getChildUseCounter(anId) + 1).commit(); }

   ////////////////////////////////////////////////////////
   // Package and device
   ////////////////////////////////////////////////////////

   public String versionName()
   {
      PackageInfo info = packageInfo();
      return (info == null) ? null : info.versionName;
   }

   public int versionCode()
   {
      // When the package lookup fails, versionName gives null and versionCode gives 0.
      PackageInfo info = packageInfo();
      return (info == null) ? 0 : info.versionCode;
   }

   /**
    * "none" when no network is connected, else the connected network's type name.
    */
   public String networkSpeed()
   {
      ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      // A missing ConnectivityManager or no active network is treated the same as a disconnected
      // one.
      NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
      if (info == null || !info.isConnected()) {
         return "none";
      }
      // The type name, such as "WIFI" or "MOBILE", stands for the network kind, not a measured
      // speed.
      return info.getTypeName();
   }

   ////////////////////////////////////////////////////////
   // Helpers
   ////////////////////////////////////////////////////////

   private PackageInfo packageInfo()
   {
      // Looks up the app's own package with no extra flags; NameNotFoundException becomes null, so
      // callers fall back to defaults.
      try {
         return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      }
   }

   private void putString(String aKey, String aValue)
   {
      // A null value removes the key instead of storing it, so the getter afterwards returns its
      // default.
      if (aValue == null) {
         mSettings.edit().remove(aKey).commit();
      } else {
         mSettings.edit().putString(aKey, aValue).commit();
      }
   }
}
