/*
 * Turns an app-state code into an explicit launch of one of the app's activities, or finishes the
 * host activity when a state names none. Callers first set the optional inputs (account to delete
 * and its password, auto-lock, target URL, photo bucket id), then call resumeWorkerActivity with a
 * state constant. That method picks the class name, intent flags, extras bitmask and whether to
 * expect a result, turns each set bit into string extras, and starts the activity through the
 * Context, which must be an Activity. The setter-fed fields persist across calls; only the state,
 * result flag and request code are reset on each call.
 */
package com.zalriria.android.initialization;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.prime_radicals.R;
import com.zalriria.common.photo.PhotoBucketFetchDelegate;

/**
 * Holds no launch history: each resumeWorkerActivity call builds a fresh Intent, and only the last
 * state is kept for getAppRunningState.
 */
public class WorkerActivityLauncher {

	/**
	 * Used twice: as the package of every ComponentName and as the prefix of every class name
	 * built from the suffix constants below.
	 */
	private static final String BASE = "com.zalriria.android.prime_radicals"; 
	
	/**
	 * Each suffix constant is a subpackage; resumeWorkerActivity appends "." and an activity class
	 * name to it to form the full class name.
	 */
	private static final String TEST_HARNESS      = BASE + ".testharness";
   private static final String SERVER         	= BASE + ".server";
   private static final String PLAY             	= BASE + ".playground";
   private static final String VIMEO         	= BASE + ".vimeo";
   private static final String LOGIN         	= BASE + ".login";
   private static final String SETTINGS      	= BASE + ".settings";
   private static final String REGISTRATION     	= BASE + ".registration";
   private static final String ACCELEROMETER      = BASE + ".accelerometer";
   private static final String WEB                = BASE + ".web";
   private static final String YOUTUBE         	= BASE + ".youtube";
   private static final String GALLERY          	= BASE + ".gallery";
   // app states
   public static final int APP_STATE_UNINITIALIZED             = -1;   
   /**
    * States are matched by value in resumeWorkerActivity's switch, so they must stay distinct;
    * UNINITIALIZED, OPTIONS_CHILDREN and OPTIONS_SETTINGS_MENU have no case and fall to default,
    * which launches nothing.
    */
   public static final int APP_STATE_NEW_PLAYGROUND            =  0;   
   public static final int APP_STATE_LEAVE_IT_ALONE            =  2;
   public static final int APP_STATE_EXIT_NOW_PLEASE           =  3;
   public static final int APP_STATE_NEW_SERVER_SESSION        =  7;
   public static final int APP_STATE_ENTRY_SCREEN              =  8;
   public static final int APP_STATE_CHILD_CHOOSER             =  9;
   public static final int APP_STATE_DELETE_ALL_TEST_ACCOUNTS  =  10;
   public static final int APP_STATE_DELETE_TEST_ACCOUNT       =  11;
   public static final int APP_STATE_SYNC_ACCOUNT              =  12;
   public static final int APP_STATE_RESTART_LOGIN             =  13;
   public static final int APP_STATE_LOGIN_GENERIC             =  14;
   public static final int APP_STATE_AUTOREGISTER              =  15;
   public static final int APP_STATE_OPTIONS_MENU              =  16;
   public static final int APP_STATE_OPTIONS_CHILDREN          =  17;
   public static final int APP_STATE_OPTIONS_SETTINGS_MENU     =  18;
   public static final int APP_STATE_OPTIONS_APPLICATIONS      =  19;
   public static final int APP_STATE_LOGIN                     =  20;
   public static final int APP_STATE_REGISTRATION              =  21;
   public static final int APP_STATE_LAUNCH_WEBSITE            =  30;
   public static final int APP_STATE_LAUNCH_VIMEO              =  31;
   public static final int APP_STATE_LAUNCH_YOUTUBE            =  32;
   public static final int APP_STATE_LAUNCH_GALLERY            =  33;
   public static final int APP_STATE_PHOTO_FEED                =  34;
   public static final int APP_STATE_TEST_HARNESS              = 100;
   // result codes
   public static final int RESULT_CODE_OK                      =  0;
   /**
    * These values are passed as the request code of startActivityForResult, so the host activity
    * can tell which launch a returned result belongs to.
    */
   public static final int RESULT_CODE_CANNOT_CONNECT          = -2;
   public static final int RESULT_CODE_APPLICATION             =  100;
	public static final int RESULT_CODE_LOGIN                   =  101;
	public static final int RESULT_CODE_SYNC_ACCOUNT            =  102;
	public static final int RESULT_CODE_SETTINGS                =  103;
	public static final int RESULT_CODE_WEBSITE                 =  104;
	public static final int RESULT_CODE_VIMEO                   =  105;
	public static final int RESULT_CODE_YOUTUBE                 =  106;
	public static final int RESULT_CODE_GALLERY                 =  107;
	public static final int RESULT_CODE_PHOTO_FEED              =  108;
	
   // extras bitmask
   public static final int EXTRAS_AUTO_LOCK                    =  1;
   /**
    * Each flag is a distinct power of two so several can be ORed into one int and tested
    * separately with a bitwise AND.
    */
   public static final int EXTRAS_GOTO_CHILD_CHOOSER           =  2;
   public static final int EXTRAS_LOCKING_INITIALIZED          =  4;
   public static final int EXTRAS_INCLUDE_GENERICS             =  8;
   public static final int EXTRAS_PASSWORD_INCORRECT           = 16;
   public static final int EXTRAS_EXIT_BUTTON_LENGTH           = 32;
   public static final int EXTRAS_LOGIN_WITH_USERNAME          = 64;
   public static final int EXTRAS_INCLUDE_ADMIN_LOGIN          = 128;
   public static final int EXTRAS_STOP_BEFORE_MEDIA_FEED       = 256;
   public static final int EXTRAS_STOP_AFTER_MEDIA_FEED        = 512;
   public static final int EXTRAS_INCLUDE_DELETE_ALL_TEST_ACCOUNTS_CMD = 1024;
   public static final int EXTRAS_INCLUDE_DELETE_TEST_ACCOUNT_CMD      = 2048;
   public static final int EXTRAS_INCLUDE_SYNC_ACCOUNT_CMD     = 4096;
   public static final int EXTRAS_INCLUDE_TARGET_URL           = 8192;
   public static final int EXTRAS_INCLUDE_PHOTO_FEED_CMD       = 16384;
   
   /**
    * Equals 8192 | 16384 = 24576, the two bits whose extras come from fields set through
    * setTargetUrl and setPhotoFetchId.
    */
   public static final int EXTRAS_INCLUDE_PREFS = EXTRAS_INCLUDE_TARGET_URL | EXTRAS_INCLUDE_PHOTO_FEED_CMD;
   
   
   /**
    * 4096 - 1 = 4095, so this mask covers bits 1 through 2048 and excludes the sync, target URL
    * and photo feed bits.
    */
   public static final int EXTRAS_MASK        = EXTRAS_INCLUDE_SYNC_ACCOUNT_CMD - 1;

	/**
	 * Cast to Activity for every launch and for finish, so it must be an Activity instance or
	 * those casts throw ClassCastException.
	 */
	private Context mContext;
	/**
	 * Only consulted for logging the running flag and for clearing it when no activity is
	 * launched.
	 */
	private Preferences mPref;
	private static final boolean ENABLE = true;
	
	private static final String TAG = "DEBUG -- WorkerActivityLauncher";
	
	/**
	 * Starts at UNINITIALIZED and is overwritten at the start of every resumeWorkerActivity call,
	 * even when that call launches nothing.
	 */
	private int    appRunningState     = APP_STATE_UNINITIALIZED;
	/**
	 * These launch settings are fields; resumeWorkerActivity resets them on each call.
	 */
	private boolean startForResult     = false;
	/**
	 * Despite its name, this value is the request code handed to startActivityForResult, not a
	 * result returned by the started activity.
	 */
	private int     resultCode         = RESULT_CODE_OK;
	/**
	 * Read only by DELETE_TEST_ACCOUNT; a null value is still put into the "email" extra.
	 */
	private String  account_to_delete = null;
	/**
	 * Defaults to true; the delete, sync, login and photo feed states read it to choose their
	 * extra bits.
	 */
	private boolean auto_lock_enabled = true;
	private String  account_to_delete_pw = null;
	/**
	 * Sent as the "URL" extra by the website, Vimeo and YouTube states; stays null unless
	 * setTargetUrl was called.
	 */
	private String  target_url = null;
	/**
	 * Sent as a decimal string, so the default of -1 arrives as "-1" if setPhotoFetchId was never
	 * called.
	 */
	private int photo_bucket_id = -1;
	private PhotoBucketFetchDelegate mPhotoFetchDelegate = null;
	
	public WorkerActivityLauncher(final Context aContext) {
		mContext = aContext;
		// Preferences is built from the same Context, so it shares that Context's lifetime.
		mPref = new Preferences(mContext);
	}
	
	public int getAppRunningState() {
		return appRunningState;
	}
	
	/**
	 * These setters only store values; they take effect on the next resumeWorkerActivity call and
	 * stay in force for later calls until changed.
	 */
	public void setAccountToDelete(String acct) {
		account_to_delete = acct;
	}
	
	public void setAccountToDeletePw(String pw) {
		account_to_delete_pw = pw;
	}
	
	public void setAutoLock(boolean val) {
		auto_lock_enabled = val;
	}
	
	public void setTargetUrl(String url) {
		this.target_url = url;
	}
	
	public void setPhotoFetchDelegate (final PhotoBucketFetchDelegate aDelegate) {
		mPhotoFetchDelegate = aDelegate;
	}
	
	public void setPhotoFetchId(final int which) {
		this.photo_bucket_id = which;
	}
	
	/**
	 * Only logs; this class is not an Activity, so the framework delivers results to the host
	 * activity's own onActivityResult.
	 */
	protected void onActivityResult (int requestCode, 
	                                 int resultCode, 
	                                 Intent data) {
		Log.v(TAG,"Returned from search");
	}
	
	/**
	 * The switch reads this parameter and records it in the field of the same name.
	 */
	public void resumeWorkerActivity(final int appRunningState) {

      // Saved before the switch so getAppRunningState reports the requested state even when the
      // switch finds no activity and the host finishes.
      this.appRunningState = appRunningState;
      // Reset here so a result expectation from an earlier call cannot carry over to a state that
      // does not set one.
      startForResult       = false;
      resultCode           = RESULT_CODE_OK;

      // Starts empty; each case ORs in only the extras its activity needs, and the tests after the
      // switch turn each set bit into intent extras.
      int extras_bm         = 0;
      Intent  launchIntent  = new Intent(Intent.ACTION_MAIN);
      String  activityName  = null;
      // Defaults to BASE, so a case that sets no package, such as AUTOREGISTER, resolves its class
      // directly under BASE.
      String  pkgName       = BASE;
      // Zero means no flags are set on the intent; the check after the switch skips setFlags in
      // that case.
      int     flag          = 0;
		switch (appRunningState) {
         case APP_STATE_LEAVE_IT_ALONE:
            // Same as NEW_PLAYGROUND plus NO_HISTORY, so this playground instance is not kept in
            // the back stack once the user leaves it.
            flag          = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            activityName  = "PlaygroundActivity";
            pkgName       = PLAY;
            extras_bm     = EXTRAS_AUTO_LOCK;
            break;
         case APP_STATE_NEW_PLAYGROUND:  
            // CLEAR_TASK only takes effect together with NEW_TASK, so the two are set as a pair to
            // restart the playground in a fresh task.
            flag          = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            activityName  = "PlaygroundActivity";
            pkgName       = PLAY;
            extras_bm     = EXTRAS_AUTO_LOCK;
            break;
         case APP_STATE_ENTRY_SCREEN:  
         	Log.d(TAG,"APP_STATE_ENTRY_SCREEN");
          	// Started for a result with flag left at 0, so no NEW_TASK is set and the login result
          	// can be delivered back.
          	startForResult = true;
          	resultCode = RESULT_CODE_LOGIN;
            activityName  = "LoginActivity";
				pkgName       = LOGIN;
            break;
         case APP_STATE_NEW_SERVER_SESSION:  
            flag          = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            activityName  = "ServerSessionActivity";
            pkgName       = SERVER;
            extras_bm     = EXTRAS_AUTO_LOCK;
            break;
         case APP_STATE_DELETE_TEST_ACCOUNT:  
            flag           = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            activityName  = "ServerSessionActivity";
            pkgName       = SERVER;
            extras_bm     = EXTRAS_INCLUDE_DELETE_TEST_ACCOUNT_CMD;
            // With auto-lock on, the bitmask becomes 2048 | 1 | 256 = 2305; with it off, it stays
            // 2048 and no auto-start or stop-before-feed extras are sent.
            if (auto_lock_enabled) {
            	extras_bm    |= (EXTRAS_AUTO_LOCK | EXTRAS_STOP_BEFORE_MEDIA_FEED);
            }
            break;                   
         case APP_STATE_DELETE_ALL_TEST_ACCOUNTS:  
            flag           = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            activityName  = "ServerSessionActivity";
            pkgName       = SERVER;
            // Sets 128 | 1024 = 1152, which adds the admin username and password from string
            // resources and the delete-all command; auto-lock raises it to 1409.
            extras_bm     = EXTRAS_INCLUDE_ADMIN_LOGIN | EXTRAS_INCLUDE_DELETE_ALL_TEST_ACCOUNTS_CMD;
            if (auto_lock_enabled) {
            	extras_bm    |= (EXTRAS_AUTO_LOCK | EXTRAS_STOP_BEFORE_MEDIA_FEED);
            }
            break;
         case APP_STATE_SYNC_ACCOUNT:  
            flag           = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            startForResult = true;
            resultCode     = RESULT_CODE_SYNC_ACCOUNT;
            activityName  = "ServerSessionActivity";
            pkgName       = SERVER;
            // Starts as 4096; with auto-lock it becomes 4096 | 1 | 256 = 4353.
            extras_bm     = EXTRAS_INCLUDE_SYNC_ACCOUNT_CMD;
            if (auto_lock_enabled) {
            	extras_bm    |= (EXTRAS_AUTO_LOCK | EXTRAS_STOP_BEFORE_MEDIA_FEED);
            }
            break;
         case APP_STATE_EXIT_NOW_PLEASE:  
            // A null name skips the launch block, so this state clears the running flag and
            // finishes the host activity.
            activityName  = null;
            break;
         
         case APP_STATE_AUTOREGISTER:
            // pkgName is left at BASE, so the class resolves directly under the base package.
            activityName  = "RegistrationAutoActivity";
            break;
         case APP_STATE_OPTIONS_MENU:
            startForResult = true;
            resultCode     = RESULT_CODE_SETTINGS;
            activityName  = "SettingsActivity";
            pkgName       = SETTINGS;
            break;
         
         case APP_STATE_OPTIONS_APPLICATIONS:
            startForResult = true;
            resultCode     = RESULT_CODE_SETTINGS;
            activityName  = "SettingsApplicationsActivity";
            pkgName       = SETTINGS;
            break;
            
         case APP_STATE_RESTART_LOGIN:  
         	Log.d(TAG,"APP_STATE_RESTART_LOGIN");
            flag          = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
         	startForResult = true;
         	resultCode = RESULT_CODE_LOGIN;
            activityName  = "LoginActivity";
            pkgName       = LOGIN;
            break;
            
         case APP_STATE_LOGIN:  
            // Started for a result, so no NEW_TASK (nor CLEAR_TASK, which needs it): a new task
            // would cancel the result at once.
            flag          = Intent.FLAG_ACTIVITY_CLEAR_TOP;
         	startForResult = true;
         	resultCode     = RESULT_CODE_LOGIN;
            activityName   = "ServerSessionActivity";
            pkgName        = SERVER;
      		// The two branches differ only in STOP_BEFORE_MEDIA_FEED: auto-lock on gives 1 | 64 =
      		// 65, auto-lock off gives 1 | 64 | 256 = 321.
      		if (auto_lock_enabled) {
      			extras_bm = EXTRAS_AUTO_LOCK | EXTRAS_LOGIN_WITH_USERNAME;
      		} else {
      			extras_bm = EXTRAS_AUTO_LOCK | EXTRAS_LOGIN_WITH_USERNAME | EXTRAS_STOP_BEFORE_MEDIA_FEED;
      		}
            break;
            
         case APP_STATE_REGISTRATION:  
            activityName   = "RegistrationActivity";
            pkgName        = REGISTRATION;
            extras_bm      = EXTRAS_AUTO_LOCK;
            break;
            
         case APP_STATE_LOGIN_GENERIC:  
         	Log.d(TAG,"APP_STATE_LOGIN_GENERIC");
            pkgName       = SERVER;
         	startForResult = true;
         	resultCode = RESULT_CODE_LOGIN;
            activityName  = "ServerSessionActivity";
            extras_bm     = EXTRAS_AUTO_LOCK | EXTRAS_INCLUDE_GENERICS;
            
            break;
            
         case APP_STATE_CHILD_CHOOSER:  
            pkgName       = SERVER;
            activityName  = "ServerSessionActivity";
            // Bits 4 | 2 = 6 send the locking-initialized and child-chooser extras; this case
            // neither sets flags nor expects a result.
            extras_bm     = EXTRAS_LOCKING_INITIALIZED | EXTRAS_GOTO_CHILD_CHOOSER;
            break;
            
         case APP_STATE_LAUNCH_WEBSITE:
         	startForResult = true;
         	resultCode = RESULT_CODE_WEBSITE;
            activityName  = "WebActivity";
            pkgName       = WEB;
            extras_bm     = EXTRAS_INCLUDE_TARGET_URL;
            // NO_HISTORY without NEW_TASK keeps the for-result launch valid while dropping the web
            // page from the back stack once left.
            flag = Intent.FLAG_ACTIVITY_NO_HISTORY;
            break;
            
         case APP_STATE_LAUNCH_VIMEO: 
         	startForResult = true;
         	resultCode = RESULT_CODE_VIMEO;
            activityName  = "VimeoActivity";
            extras_bm     = EXTRAS_INCLUDE_TARGET_URL;
            pkgName       = VIMEO;
            flag = Intent.FLAG_ACTIVITY_NO_HISTORY;
            break;
            
         case APP_STATE_LAUNCH_GALLERY:
         	startForResult = true;
         	resultCode = RESULT_CODE_GALLERY;
         	// Sends the photo feed extras (fetch flag plus bucket id) to the gallery activity,
         	// with no auto-lock bits.
         	extras_bm     = EXTRAS_INCLUDE_PHOTO_FEED_CMD;
            activityName  = "GalleryActivity";
            pkgName       = GALLERY;
            flag = Intent.FLAG_ACTIVITY_NO_HISTORY;
            break;
            
         case APP_STATE_LAUNCH_YOUTUBE: 
         	startForResult = true;
         	resultCode = RESULT_CODE_YOUTUBE;
            activityName  = "YouTubeActivity";
            extras_bm     = EXTRAS_INCLUDE_TARGET_URL;
            pkgName       = YOUTUBE;
            flag = Intent.FLAG_ACTIVITY_NO_HISTORY;
            break;
            
         case APP_STATE_PHOTO_FEED:
         	this.startForResult = true;
         	resultCode = RESULT_CODE_PHOTO_FEED;
            activityName  = "ServerSessionActivity";
            pkgName       = SERVER;
            extras_bm     = EXTRAS_INCLUDE_PHOTO_FEED_CMD;
            if (auto_lock_enabled) {
            	// Uses STOP_AFTER_MEDIA_FEED, unlike the delete and sync states, which use
            	// STOP_BEFORE; with auto-lock the bitmask is 16384 | 1 | 512 = 16897.
            	extras_bm |= (EXTRAS_AUTO_LOCK | EXTRAS_STOP_AFTER_MEDIA_FEED);
            }
            flag = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
           	break;
            
         case APP_STATE_TEST_HARNESS:  
            flag          = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            pkgName       = TEST_HARNESS;
            activityName  = "TestHarnessActivity";
            break;
         // Unknown or unhandled states keep activityName null, which leads to the finish branch
         // below.
         default:
            break;
		}
		// The length test also routes an empty name to the finish branch, treating it like null.
		if (activityName != null && activityName.length() > 0) {
			Log.d(TAG, "Launching [" + activityName +"] appIsRunning ["+mPref.appIsRunning()+"]");
			
			if (flag != 0) {
				launchIntent.setFlags(flag);
			}
			// Each bit is tested on its own, so any combination of extras can be sent; every
			// flag-style extra is the string "true", not a boolean.
			if ((extras_bm & EXTRAS_INCLUDE_ADMIN_LOGIN) != 0) {
            launchIntent.putExtra("adminUsername", mContext.getString(R.string.admin_username));
            launchIntent.putExtra("adminPassword", mContext.getString(R.string.admin_password));
			}
			if ((extras_bm & EXTRAS_INCLUDE_DELETE_ALL_TEST_ACCOUNTS_CMD) != 0) {
            launchIntent.putExtra("deleteAllTestAccounts", "true");
			}
			if ((extras_bm & EXTRAS_INCLUDE_DELETE_TEST_ACCOUNT_CMD) != 0) {
				Log.v(TAG, "Setting up for account deletion");
            launchIntent.putExtra("email",    account_to_delete);
            launchIntent.putExtra("password", account_to_delete_pw);
            launchIntent.putExtra("deleteAccount", "true");
			}
			if ((extras_bm & EXTRAS_INCLUDE_SYNC_ACCOUNT_CMD) != 0) {
            launchIntent.putExtra("syncAccount", "true");
			}
			if ((extras_bm & EXTRAS_STOP_BEFORE_MEDIA_FEED) != 0) {
            launchIntent.putExtra("stopBeforeMediaFeed", "true");
			}
			if ((extras_bm & EXTRAS_AUTO_LOCK) != 0) {
            launchIntent.putExtra("autoStart", Boolean.TRUE.toString());
			}
			if ((extras_bm & EXTRAS_GOTO_CHILD_CHOOSER) != 0) {
            launchIntent.putExtra("gotoChildChooserKey", Boolean.TRUE.toString());
			}
			if ((extras_bm & EXTRAS_LOCKING_INITIALIZED) != 0) {
            launchIntent.putExtra("lockingInitializedKey", Boolean.TRUE.toString());
			}
			if ((extras_bm & EXTRAS_LOGIN_WITH_USERNAME) != 0) {
            launchIntent.putExtra("loginWithUsernameKey", Boolean.TRUE.toString());
			}
			// This and the next test both write "keyEntryToastMsg"; if both bits are set, the
			// EXIT_BUTTON_LENGTH message overwrites the PASSWORD_INCORRECT one.
			if ((extras_bm & EXTRAS_PASSWORD_INCORRECT) != 0) {
            launchIntent.putExtra("keyEntryToastMsg", mContext.getString(R.string._error_phrase_200));
			}
			if ((extras_bm & EXTRAS_EXIT_BUTTON_LENGTH) != 0) {
            launchIntent.putExtra("keyEntryToastMsg", mContext.getString(R.string._error_phrase_302));
			}
			// The bucket id is sent as a string, matching the string type of the other extras.
			if ((extras_bm & EXTRAS_INCLUDE_PHOTO_FEED_CMD) != 0) {
				launchIntent.putExtra("fetchPhotoFeed", Boolean.TRUE.toString());
				launchIntent.putExtra("fetchPhotoFeedId", Integer.valueOf(photo_bucket_id).toString());
			}
			if ((extras_bm & EXTRAS_INCLUDE_TARGET_URL) != 0) {
            launchIntent.putExtra("URL", target_url);
			}
			Log.d(TAG, "  Launching ==> [" + BASE + "]  [" + pkgName +"." + activityName +"] ["+launchIntent+"]");
			// The package is always BASE and the class is pkgName plus activityName. For example,
			// LOGIN gives "com.zalriria.android.prime_radicals.login.LoginActivity". AUTOREGISTER
			// keeps pkgName at BASE, giving
			// "com.zalriria.android.prime_radicals.RegistrationAutoActivity".
			launchIntent.setComponent(new ComponentName(BASE, pkgName + "." + activityName));
			// The for-result path relies on the case leaving NEW_TASK off the flags; every case
			// that sets startForResult does so.
			if (startForResult) {
				Log.d(TAG, "Launching for result");
				((Activity)mContext).startActivityForResult(launchIntent, resultCode);
			} else {
			   ((Activity) mContext).startActivity(launchIntent);
			}
		} else {
		   // nothing to launch: mark the app as stopped and close the activity
		   mPref.appIsRunning(false);
   		// In this branch the running flag has already been cleared through mPref before the host
   		// activity is finished.
   		if (mContext != null) {
   			((Activity)mContext).finish();
   		}
		}
	}

}
