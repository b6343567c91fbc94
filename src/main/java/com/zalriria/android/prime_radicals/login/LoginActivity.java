/*
 * Runs the login screen, deciding on each resume whether to show the username and password form or
 * to skip it by handing stored or fixed credentials to WorkerActivityLauncher. Credentials pass
 * through the shared static Preferences object mPrefs: saveUserData copies form input into it, and
 * update, create and read mirror it to a JSON file named cred under CacheFilePath.localDir(). The
 * static flag ENABLE picks between two whole branches of behavior, and DEBUG gates extra logging.
 * onCreate must run before screenInit, update or read, because it builds mPrefs, mContext, the
 * identity wrangler and mLoginScreen, which they all use.
 */
package com.zalriria.android.prime_radicals.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriria.android.cache.CacheFilePath;
import com.zalriria.android.initialization.WorkerActivityLauncher;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.prime_radicals.R;
import com.zalriria.android.prime_radicals.playground.PlaygroundIdentityWrangler;
import com.zalriria.android.screens.LoginScreen;
import com.zalriria.common.misc.ScreenDimensions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.lang.ClassUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity controls the process of "logging in" the user. Currently, this activity
 * accepts and saves the username and password fields.
 */

public class LoginActivity extends FragmentActivity
{
	/**
	 * When true, extra log lines are written, including stored usernames and the JSON text written
	 * to or read from the cred file.
	 */
	public static boolean DEBUG = false;
	/**
	 * When true, onResume, onSkip and onLogin take the cred-file flow and screenInit hides the
	 * settings, register and remember-password controls; when false, onResume takes the playground
	 * identity flow instead.
	 */
	public static boolean ENABLE = true;
	private final String TAG = "DEBUG -- " + ClassUtils.getShortClassName(this.getClass());
	/**
	 * Static so that the static update() can reach it; each onCreate replaces it, so update() only
	 * works after the first onCreate has run.
	 */
	public static Preferences mPrefs = null;
	private static Context mContext = null;
	/**
	 * Read only by onActivityResult, which ignores all results while this is null.
	 */
	private String nameOfActivityForResult = null;
	private LoginScreen mLoginScreen = null;
	/**
	 * Guards screenInit so the layout is set and listeners are attached only once per instance,
	 * even though onResume may call it on every resume.
	 */
	private boolean mInitialized = false;
	private PlaygroundIdentityWrangler mIdenWrangler;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mPrefs = new Preferences(this);
		mContext = this;
		// The wrangler shares mPrefs, and setDeviceKey runs here, before any branch in onResume
		// consults the wrangler.
		mIdenWrangler = new PlaygroundIdentityWrangler(this, mPrefs);
		mIdenWrangler.setDeviceKey();
		
		// Inflate our UI from its XML layout description.
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This layout is inflated only to read its tag, which is logged as the screen size; the
		// tag must be non-null or toString() throws.
		RelativeLayout pageSize = (RelativeLayout)inflater.inflate(R.layout.page_size, null);
		Log.v(TAG,"Screen Size is [" + pageSize.getTag().toString() + "]");
				
		// Check screen dimensions.
		new ScreenDimensions(this);

		// The static mScreenWidth and mScreenHeight are read only after the ScreenDimensions
		// constructor above has run.
		Log.v(TAG,"Screen Dimensions are [" + ScreenDimensions.mScreenWidth + "] x [" + ScreenDimensions.mScreenHeight + "]");
		
		// Init screen
		mLoginScreen = new LoginScreen(this);
		// Marks the session state as stateSplash in preferences before any resume logic runs.
		mPrefs.serverSessionState("stateSplash");
	}
	
	public void screenInit()
	{
		if (!mInitialized)
		{
			// Give over control of the screen to our Login object.
			setContentView(mLoginScreen.getLayout());

			// Restore any previously saved user information
			preloadUserData();			
			
			// Look up the buttons of the Login screen
			Button uSettingsButton  = (Button)findViewById(R.id.loginSettingsButton);
			Button uSkipButton  = (Button)findViewById(R.id.loginSkipButton);
			Button uRegisterButton	= (Button)findViewById(R.id.newAccButton);
			Button uLoginButton		= (Button)findViewById(R.id.loginButton);
			
			// For this version code the label reads Username, because saveUserData adds a domain
			// suffix and preloadUserData strips it, so only the part before it is typed.
			if(mIdenWrangler.versionCodeHelper() == 369){
				TextView TextLabel  = (TextView)findViewById(R.id.usernameLabel);
				TextLabel.setText("Username");
			}
			
			CheckBox uRememberPassword = (CheckBox)findViewById(R.id.rememberMyPassword);
			
			if (ENABLE){
				// For HL hide the Settings, Register and Remember password controls
				if (uSettingsButton != null)
					uSettingsButton.setVisibility(View.INVISIBLE);
				
				if (uRegisterButton != null)
					uRegisterButton.setVisibility(View.INVISIBLE);
				
				if (uRememberPassword != null)
					uRememberPassword.setVisibility(View.INVISIBLE);
			}

			// Register Settings button
			uSettingsButton.setOnClickListener(new View.OnClickListener()
			{
				// Each listener only forwards to the matching on* method, so those methods can
				// also be called directly.
				public void onClick(View v)
				{
					onSettings(v);
				}
			});
			
			// Register Skip button
			uSkipButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onSkip(v);
				}
			});
	
			// Register Register button
			uRegisterButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onRegister(v);
				}
			});
	
			// Register Login button
			uLoginButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onLogin(v);
				}
			});
			
			// if user has existing account --hide register button
			existingAccount();
			
			// Set only after every step above has finished, so an exception partway through lets
			// the next call to screenInit try again.
			mInitialized = true;
			Log.v(TAG, "Initializing Complete");
		}
	}
	
	
	/**
	 * Logs in without the form: it stores the given credentials in mPrefs and resumes the worker
	 * activity in the generic login state. When versionCodeHelper returns 369 the fixed domain
	 * suffix is appended first, so callers pass only the local part; for example, "kid" is saved
	 * as "kid" followed by the suffix.
	 */
	public void onHardCodedId(String u_id, String pClearTextPassword)
	{
		// Login
		WorkerActivityLauncher wal = new WorkerActivityLauncher(this);
		mLoginScreen.showSpinner();
		
		
		if(mIdenWrangler.versionCodeHelper() == 369){
			u_id = u_id + "@members.example";
		}		
		mPrefs.saveUsername(u_id);
		mPrefs.password(pClearTextPassword);
		
		if (DEBUG)
			Log.d(TAG, "Starting app with Username [" + u_id + "] Password [****]");

		wal.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_LOGIN_GENERIC);
	}
	
	/**
	 * With ENABLE, clears the stored credentials and, unless the version code is 369, rewrites the
	 * cred file through update(), which then holds empty strings because the username is null.
	 * Without ENABLE, it stores the generic account from string resources. Both branches then
	 * resume the worker in the generic login state.
	 */
	public void onSkip(View v)
	{
		
		WorkerActivityLauncher wal = new WorkerActivityLauncher(this);
		Log.d(TAG, "Skipping the login");
		
		mLoginScreen.showSpinner();
		
		
		if(ENABLE){
			Log.d(TAG, "HL skip");
			mPrefs.saveUsername(null);
			mPrefs.password(null);
			
			if (mIdenWrangler.versionCodeHelper() != 369) {
				update();
			}
		} else {
			mPrefs.saveUsername(getString(R.string.generic_user_email));
			mPrefs.password(getString(R.string.generic_user_pw));
		}		
		wal.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_LOGIN_GENERIC);
	}
	
	/**
	 * Copies the form into prefs only if both fields are filled, but ignores the result of
	 * saveUserData, so registration opens even when the fields are blank.
	 */
	public void onRegister(View v)
	{ 
		WorkerActivityLauncher wal = new WorkerActivityLauncher(this);
		Log.d(TAG, "Going to Register");
		
		saveUserData();
		// don't validate id and password....
		wal.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_REGISTRATION);		
	}
	
	/**
	 * Like onRegister, it goes on to the options menu whether or not saveUserData stored anything;
	 * only this path shows the spinner first.
	 */
	public void onSettings(View v)
	{ 
		WorkerActivityLauncher wal = new WorkerActivityLauncher(this);
		mLoginScreen.showSpinner();
		Log.d(TAG, "Going to Settings");
		
		saveUserData();
		// don't validate id and password....
		wal.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_OPTIONS_MENU);
	}

	
	/**
	 * Both branches continue only when saveUserData reports two non-empty fields, and otherwise
	 * show the error toast. With ENABLE, the cred file is rewritten (unless the version code is
	 * 369) before the spinner appears; without it, the spinner is shown before the fields are
	 * checked.
	 */
	public void onLogin(View v)
	{ 
		if(ENABLE){
			if (saveUserData()){
				
				if (mIdenWrangler.versionCodeHelper() != 369) {
					update();
				}
				// Login
				WorkerActivityLauncher wal = new WorkerActivityLauncher(this);
				Log.d(TAG, "Starting Login");
				   
				mLoginScreen.showSpinner();
				wal.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_LOGIN);
			} else {
				Toast.makeText(this, R.string._error_phrase_106 , Toast.LENGTH_LONG).show();
			}
		}else {
			// Login
			WorkerActivityLauncher wal = new WorkerActivityLauncher(this);
			Log.d(TAG, "Starting Login");
			   
			mLoginScreen.showSpinner();
			if (saveUserData()){
				wal.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_LOGIN);
			} else {
				Toast.makeText(this, R.string._error_phrase_106 , Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Same steps as onRegister: the form is saved if filled, and registration opens either way.
	 */
	public void onEditAccount(View v)
	{ 
		WorkerActivityLauncher wal = new WorkerActivityLauncher(this);
		Log.d(TAG, "Starting EditAccount");
		
		saveUserData();
		wal.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_REGISTRATION);
	}
	
	/**
	 * Runs on every return to the foreground: it hides the spinner, then picks a path. With
	 * ENABLE, a true getEnteypoint() shows the form. Otherwise, for version code 369, a non-empty
	 * stored username goes straight to generic login and an empty one shows the form, and any
	 * other version goes through the cred file via checkAppLoginStatus. Without ENABLE, a
	 * playground identity logs in automatically, and if there is none the form is shown.
	 */
	protected void onResume()
	{
		super.onResume();

		Log.d(TAG, "== onResume");
		
		mLoginScreen.hideSpinner();
		mLoginScreen.setFocus();
		
		if(ENABLE){
			Log.d(TAG,"======Its a HL login screenInit()=======");
			Log.e(TAG, "[CEP]");
			
			if(mPrefs.getEnteypoint()){
				Log.e(TAG, "[EP is PA]");
				screenInit();
			} else {
				Log.e(TAG, "[EP is LA]");
				
				if (mIdenWrangler.versionCodeHelper() == 369) {
					Log.e(TAG, "[EP is LA for TechStars]");
					
					if ((mPrefs.getUsername() != null && !mPrefs.getUsername().isEmpty())){
						Log.e(TAG, "[User already logged in for TechStars]");
						WorkerActivityLauncher wal = new WorkerActivityLauncher(this);
						
						mLoginScreen.showSpinner();
						
						if (DEBUG)
							Log.d(TAG, "Starting app with Username [" + mPrefs.getUsername() + "] Password [****]");
						
						wal.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_LOGIN_GENERIC);
					}else {
						Log.e(TAG, "[Loading login screen for TechStars]");
						screenInit();
					}
					
				} else {
					checkAppLoginStatus();
				}
				
			}
			
		}else {
		
			// Each resume on the playground path counts one use for the current child before
			// choosing credentials.
			if(mIdenWrangler.getPlaygroundIdentity())
			{
				mPrefs.hasGallery(false);
				String cid = mPrefs.currentChildId();
				mPrefs.incrementChildUseCounter(cid);
				
				// Check if build is OceanTales
				if(mIdenWrangler.versionCodeHelper()==350){
					Log.d(TAG, "ChildRegCount [" + mPrefs.childRegCnt() + "]");
	
					// Any childRegCnt other than "1", including null, takes this branch; "1"
					// instead uses the fixed registered account from string resources.
					if(!"1".equals(mPrefs.childRegCnt())){
						Log.d(TAG, "ChildUseCounter [" + mPrefs.getChildUseCounter(cid) + "]");
	
						// When the use counter divides by 7 (for example 7 or 14), credentials are
						// cleared, the counter is reset and registration opens; any other count
						// logs in with the playground credentials.
						if (mPrefs.getChildUseCounter(cid) % 7 == 0){
							mPrefs.password(null);
							mPrefs.saveUsername(null);
							mPrefs.resetChildUseCounter(cid); 
							WorkerActivityLauncher wal = new WorkerActivityLauncher(this);
							wal.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_REGISTRATION);
						}
						else{
							onHardCodedId(mIdenWrangler.getPlaygroundUsername(), mIdenWrangler.getPlaygroundPassword());
						}
					} else{
						onHardCodedId(getString(R.string.oceantales_registered_user_email), getString(R.string.oceantales_registered_user_pw));
					}
					
				} else {
					onHardCodedId(mIdenWrangler.getPlaygroundUsername(), mIdenWrangler.getPlaygroundPassword());
				}
			}
			else
			{
				screenInit();
			}
			
		}
	} // onResume
	
	
	/**
	 * create() makes sure the cred file exists, seeding it from mPrefs when it is absent, and
	 * read() then loads it back and starts login. The order matters because read expects the file
	 * to be there. It always returns true.
	 */
	private boolean checkAppLoginStatus()
	{
		create();
		read();
		return true;
	}
	
	/**
	 * Constructs CacheFilePath before reading localDir(), as create and update do, then removes
	 * the cred file if it exists.
	 */
	private void delete(){
		Log.e(TAG, "[D()]");
		new CacheFilePath(this);
		
		File filename = new File(CacheFilePath.localDir()+"/zalriria/.data/login/"+"cred");
		
		if (filename.exists()){
			filename.delete();
		}
	}
	
	/**
	 * Overwrites cred with a JSON object of username and password taken from mPrefs. Empty strings
	 * are written instead when either value is null or empty, or when the username matches one of
	 * three fixed demo addresses in any case, so read() later loads empty credentials. The
	 * emptiness check uses password(), but the value written comes from plainTextPassword().
	 */
	public static void update(){
		Log.e("DEBUG:--LoginActivity", "[U()]");
		new CacheFilePath(mContext);
		File filename = new File(CacheFilePath.localDir()+"/zalriria/.data/login");

		if (DEBUG)
			Log.e("DEBUG:--LoginActivity", "Update Username ["+mPrefs.getUsername()+"] Password [****]");


		JSONObject jObjectData = new JSONObject();
		try{
			if((mPrefs.getUsername() != null && !mPrefs.getUsername().isEmpty()) && (mPrefs.password() != null && !mPrefs.password().isEmpty()) && (!mPrefs.getUsername().equalsIgnoreCase("demo1@accounts.example")) && (!mPrefs.getUsername().equalsIgnoreCase("demo2@accounts.example")) && (!mPrefs.getUsername().equalsIgnoreCase("demo3@accounts.example"))){
				jObjectData.put("username",mPrefs.getUsername());
				jObjectData.put("password",mPrefs.plainTextPassword());
			}else{
				jObjectData.put("username","");
				jObjectData.put("password","");
			}
		}catch (JSONException jse){
			jse.printStackTrace();
			Log.e("DEBUG:--LoginActivity", "Unable to store JSON ["+jse.getMessage()+"]");
		}catch(Exception e){ 
			e.printStackTrace();
			Log.e("DEBUG:--LoginActivity", "["+e.getMessage()+"]");
		}
		
		if (DEBUG)
			Log.e("DEBUG:--LoginActivity", "JSON Object data [ "+jObjectData.toString()+"]");
		
		
		// Makes the login directory when it is missing, because FileWriter cannot create parent
		// directories.
		if(!filename.exists())
			filename.mkdirs();
		File _cacheFile = new File(filename,"cred"); 
		
		FileWriter fw = null;
		BufferedWriter bw = null;
		
		try{
            // FileWriter replaces any existing cred contents rather than appending.
            fw = new FileWriter(_cacheFile);
            bw = new BufferedWriter(fw);
            bw.write(jObjectData.toString());
            bw.close();
            
		}catch(Exception e){
			e.printStackTrace();
			Log.e("DEBUG:--LoginActivity", "Error in writing file to external storage ["+e.getMessage()+"]");
		}
	}
	
	/**
	 * Reads cred line by line, joining the lines with newlines; a missing or unreadable file
	 * leaves the content empty. Valid JSON stores its two fields and starts generic login. Text
	 * that does not parse, such as the empty string left by a failed read, clears the credentials,
	 * rewrites the file as empty fields through update(), and also starts generic login.
	 */
	private void read(){
		Log.e(TAG, "[R()]");
		// Does not construct CacheFilePath itself; it relies on create() having done so just
		// before in checkAppLoginStatus.
		File fileLogin = new File(CacheFilePath.localDir()+"/zalriria/.data/login/"+"cred");
		
		if (!fileLogin.exists())
			Log.e(TAG, "[File should exist at this point]");
		
		
		BufferedReader br;
		String currentLine;
		String fileContent = "";
		try {
			br = new BufferedReader(new FileReader(fileLogin));
			while ((currentLine = br.readLine()) != null) {
				fileContent += currentLine + "\n";
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Unable to read the file ["+e.getMessage()+"]");
			fileContent = "";
		}
		
		if (DEBUG)
			Log.e(TAG, "File content ["+fileContent+"]");

		
		try {
			JSONObject jObj = new JSONObject(fileContent);
			
			if (mIdenWrangler.versionCodeHelper() == 369) {
				// For version code 369 the stored local part gets the domain suffix appended
				// again, matching the form it has after saveUserData.
				mPrefs.saveUsername(jObj.getString("username")+"@members.example");
				mPrefs.password(jObj.getString("password"));
			}else{
				// Any of the three demo addresses, in any case, is loaded as null credentials
				// rather than as that account.
				if((jObj.getString("username").equalsIgnoreCase("demo1@accounts.example")) || (jObj.getString("username").equalsIgnoreCase("demo2@accounts.example")) || (jObj.getString("username").equalsIgnoreCase("demo3@accounts.example"))){
					mPrefs.saveUsername(null);
					mPrefs.password(null);
				} else{
					mPrefs.saveUsername(jObj.getString("username"));
					mPrefs.password(jObj.getString("password"));
				}
			}
			

			// Login
			WorkerActivityLauncher wal = new WorkerActivityLauncher(LoginActivity.this);
			mLoginScreen.showSpinner();
			
			if (DEBUG)
				Log.d(TAG, "Starting app with Username [" + mPrefs.getUsername() + "] Password [****]");

			wal.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_LOGIN_GENERIC);
			
		} catch (JSONException e) {
			Log.e(TAG, "Unable to convert from String to JSON ["+e.getMessage()+"]");
			
			mPrefs.saveUsername(null);
			mPrefs.password(null);
			update();
			
			// Login
			WorkerActivityLauncher wal = new WorkerActivityLauncher(LoginActivity.this);
			mLoginScreen.showSpinner();
			
			if (DEBUG)
				Log.e(TAG, "Starting app with Username [" + mPrefs.getUsername() + "] Password [****]");

			wal.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_LOGIN_GENERIC);
			
			e.printStackTrace();
		}
		
		
		
	}
	
	/**
	 * Leaves an existing cred file untouched. Only when the directory or the file is missing does
	 * it create the directory and write a new file from mPrefs, using the same empty-string rules
	 * as update(). So on first run the file reflects the current preferences, and later runs keep
	 * whatever update() last wrote.
	 */
	private void create(){
		Log.e(TAG, "[C()]");
		if (DEBUG){
			Log.e(TAG, "Checking App Login Status to see weather log in or skip headless");
			Log.e(TAG, "Username ["+mPrefs.getUsername()+"] Password [****]");
		}
		
		new CacheFilePath(this);
		
		File filename = new File(CacheFilePath.localDir()+"/zalriria/.data/login/");
		File filenameCred = new File(filename, "cred");
		
		if ((filename.exists()) && (filenameCred.exists())){
			Log.e(TAG, "[FAC]");
			
		}else {
			
			filename.mkdirs();
		
			JSONObject jObjectData = new JSONObject();
			try{
				if((mPrefs.getUsername() != null && !mPrefs.getUsername().isEmpty()) && (mPrefs.password() != null && !mPrefs.password().isEmpty()) && (!mPrefs.getUsername().equalsIgnoreCase("demo1@accounts.example")) && (!mPrefs.getUsername().equalsIgnoreCase("demo2@accounts.example")) && (!mPrefs.getUsername().equalsIgnoreCase("demo3@accounts.example"))){
					jObjectData.put("username", mPrefs.getUsername());
					jObjectData.put("password", mPrefs.plainTextPassword());
				}else{
					jObjectData.put("username","");
					jObjectData.put("password","");
				}
			}catch (JSONException jse){
				jse.printStackTrace();
				Log.e(TAG, "Unable to store JSON ["+jse.getMessage()+"]");
			}
			
			if (DEBUG)
				Log.e(TAG, "JSON Object data [ "+jObjectData.toString()+"]");
			
			
			File _cacheFile = new File(filename,"cred"); 
			
			FileWriter fw = null;
			BufferedWriter bw = null;
			
			try{
                fw = new FileWriter(_cacheFile);
                bw = new BufferedWriter(fw);
                bw.write(jObjectData.toString());
                bw.close();
                
			}catch(Exception e){
				e.printStackTrace();
				Log.e(TAG, "Error in writing file to external storage ["+e.getMessage()+"]");
			}
		}
	}
	
	protected void onPause()
	{
		Log.i(TAG, " *** onPause");
		
		if(isFinishing())
		{
			Log.i(TAG, "IS FINISHING");
			
			// We won't need this so clear it all to null
			setContentView(new RelativeLayout(this));
			
			if(mLoginScreen!=null)
				mLoginScreen.release();
		}
		
		super.onPause();
		
		Log.i(TAG, " *** onPause Complete");
		
	}

	protected void onStop()
	{
		Log.i(TAG, " *** onStop");
		super.onStop();
	}

	protected void onDestroy()
	{
		Log.i(TAG, " *** onDestroy");
		super.onDestroy();
	}
	
	
	/**
	 * Sets the register button to GONE, so it takes no space, when the stored username is
	 * non-empty and differs, in any case, from the generic account address. A null, empty or
	 * generic username leaves the button as it is.
	 */
	private void existingAccount(){
		
		final Button uRegisterButton	= (Button)findViewById(R.id.newAccButton);
		
		if((mPrefs.getUsername() != null) && (mPrefs.getUsername().length()>0) ) {
			
			if (!mPrefs.getUsername().equalsIgnoreCase(getString(R.string.generic_user_email))){
				if (DEBUG)
					Log.v(TAG,"Username is ["+mPrefs.getUsername()+"]  len ["+ mPrefs.getUsername().length() +"]  ["+getString(R.string.generic_user_email)+"]   is generic ["+!(mPrefs.getUsername().equalsIgnoreCase(getString(R.string.generic_user_email)))+"]"); 
	
				uRegisterButton.setVisibility(View.GONE);
			}
		}

	}
	
	
	
	public LoginScreen getScreen()
	{
		return(mLoginScreen);
	}
	
	/**
	 * Returns true whenever both fields are non-empty, even when the typed name equals the generic
	 * address and so nothing is stored. For version code 369 the domain suffix is appended to the
	 * name, so typing "kid" stores "kid" followed by the suffix. It returns false, leaving prefs
	 * untouched, when a field is blank or any of the three views is missing.
	 */
	private boolean saveUserData()
	{
		boolean saved = false;
		
		// Save the username and password
		final EditText uNameField		= (EditText)findViewById(R.id.usernameEdit);
		final EditText uPasswordField	= (EditText)findViewById(R.id.passwordEdit);
		final CheckBox uRememberPassField = (CheckBox)findViewById(R.id.rememberMyPassword);
		
		if( uNameField!=null && uPasswordField!=null && uRememberPassField!=null)
		{
			String uName			= uNameField.getText().toString();
			String uPassword		= uPasswordField.getText().toString();
			boolean uRememberPass	= uRememberPassField.isChecked();
			// Rewrite the stored preferences with what we just got from them
			if( uName!=null && uPassword!=null && !uName.isEmpty() && !uPassword.isEmpty() )
			{
				if(!(uName.equalsIgnoreCase(getString(R.string.generic_user_email)))){
					if (!(uName.equalsIgnoreCase(getString(R.string.generic_user_email)))){
						if (mIdenWrangler.versionCodeHelper() == 369) {
							mPrefs.saveUsername(uName+"@members.example");
							mPrefs.password(uPassword);
							mPrefs.rememberMyPassword(uRememberPass);
						}else{
							mPrefs.saveUsername(uName);
							mPrefs.password(uPassword);
							mPrefs.rememberMyPassword(uRememberPass);
						}
					}
				}
				
				saved = true;
			}
			else
			{
				Log.e(TAG, "Username and/or Password are blank");
			}
		}
		else
		{
			Log.e(TAG, "Cannot access edit fields on the Login screen");
		}
		return(saved);
	}
	
	
	/**
	 * Fills the form from mPrefs. The username is shown unless it is the generic one, cut to the
	 * part before the first "@" for version code 369. The password is shown only when it is
	 * non-empty, remembered and not for the generic user, and the checkbox mirrors
	 * rememberMyPassword. Returns false only when a view is missing.
	 */
	private boolean preloadUserData()
	{
		boolean loaded = true;
		
		// Load the username and password into the proper edit fields
		final EditText uNameField		= (EditText)findViewById(R.id.usernameEdit);
		final EditText uPasswordField	= (EditText)findViewById(R.id.passwordEdit);
		final CheckBox uRememberPassField = (CheckBox)findViewById(R.id.rememberMyPassword);
		
		if( uNameField!=null && uPasswordField!=null && uRememberPassField!=null)
		{
			String uName			= mPrefs.getUsername();
			String uPassword		= mPrefs.plainTextPassword();
			boolean uRememberMyPassword =  mPrefs.rememberMyPassword();
			
			if(uName!=null && uName.length()>0){
				if (!(uName.equalsIgnoreCase(getString(R.string.generic_user_email)))){
					if (mIdenWrangler.versionCodeHelper() == 369) {
						String ce_uName = uName.substring(0, uName.indexOf("@"));
						uNameField.setText(ce_uName);
					}else {
						uNameField.setText(uName);
					}
					
				}
			}
				
			// If the username is invalid, then don't bother showing the password stuff
			if((uPassword!=null && uPassword.length()>0)&&(uRememberMyPassword == true)&& !(uName.equalsIgnoreCase(getString(R.string.generic_user_email))))
			{
				uPasswordField.setText(uPassword);
			}
					
			if( uRememberMyPassword){
				uRememberPassField.setChecked(true);
			} else {
				uRememberPassField.setChecked(false);
			}
					
		}else{
			Log.e(TAG, "Cannot access edit fields on the Login screen");
			loaded = false;
		}
		
		return(loaded);
	}
	

	/**
	 * Acts only when nameOfActivityForResult equals "Settings" in any case: an OK or cancelled
	 * result reruns onCreate with a null bundle, rebuilding prefs, the wrangler and the screen.
	 * RESULT_FIRST_USER and every other code do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(DEBUG)
			Log.d(TAG, "onActivityResult  ++++++++++++++++++++++++++++++ and resultCode = " + resultCode);
		
		if(nameOfActivityForResult!=null){
		if(nameOfActivityForResult.equalsIgnoreCase("Settings")){
				switch(resultCode){
				case RESULT_OK: onCreate(null);break;
				case RESULT_CANCELED: onCreate(null);break;
				case RESULT_FIRST_USER:break;
				}
			}
		}
	}

}
