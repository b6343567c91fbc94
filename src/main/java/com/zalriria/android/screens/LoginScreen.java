/*
 * Builds and manages the login view for a LoginActivity. setContext stores the activity and the
 * shared preferences, runs preflight, then runs init once. init disables the status bar, reads the
 * display, inflates the login layout, fills in the version text, picks a background and a logo,
 * and places the skip button. Background and logo are chosen by matching the value from
 * PlaygroundIdentityWrangler.versionCodeHelper against fixed lists, with a default for any other
 * value. The host reads the built view through getLayout and can toggle the spinner, keep the
 * keyboard hidden, or call release.
 */
package com.zalriria.android.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.playrific.SDKConfig;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriria.android.bitmaps.BitmapManager;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.prime_radicals.R;
import com.zalriria.android.prime_radicals.login.LoginActivity;
import com.zalriria.android.prime_radicals.playground.PlaygroundIdentityWrangler;
import com.zalriria.common.misc.ScreenDimensions;
import com.zalriria.common.misc.StatusBarManager;

import org.apache.commons.lang.ClassUtils;

/**
 * LoginScreen.java
 * This class handles the Login Screen
 */

public class LoginScreen {
    // Set the class name
    private final String TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());

    // Initialize variables
	private LoginActivity mContext = null;
    /**
     * Holds the reference taken from the static LoginActivity.mPrefs when setContext runs; init
     * and both setup methods read version data from it.
     */
    private Preferences mPrefs = null;

    /**
     * release recycles the two bitmaps only while this is non-null.
     */
    private BitmapManager bitmapManager = null;

	/**
	 * Guards init so its body runs at most once per instance, even if setContext is called again.
	 */
	private boolean initialized = false;
    private SDKConfig sdk = null;

	/**
	 * Root view inflated in init; it stays null until then, which is what getLayout returns and
	 * what setFocus tests.
	 */
	private RelativeLayout mLayout = null;
    private Bitmap mBackgroundBitmap = null;
	private Bitmap mLogoBitmap = null;
    /**
     * Looked up in init; showSpinner and hideSpinner do nothing while it is null.
     */
    private ProgressBar mProgressSpinner = null;
    ScreenDimensions mScreenDimensions = null;
    
    /**
     * Display density in dots per inch, taken from DisplayMetrics.densityDpi; it stays 0 until
     * init runs.
     */
    int mScreenDensity = 0;
    
    /**
     * Delegates to setContext, so a non-null activity leaves the object fully built on return.
     */
    public LoginScreen(LoginActivity aContext) {
        this.setContext(aContext);
    }

    /**
     * Leaves every field null; setContext must be called before getLayout can return a view.
     */
    public LoginScreen() {
    }

    /**
     * With a null activity on a fresh instance, preflight fails and init is skipped. Once
     * initialized, preflight passes but init returns at once, so a new activity replaces mContext
     * without the layout being rebuilt.
     */
    public void setContext(LoginActivity aContext) {
        mContext = aContext;
        mPrefs = LoginActivity.mPrefs;

        // init dereferences mContext throughout, so it only runs when preflight confirms a context
        // is present or setup has already happened.
        if (this.preflight()) {
            this.init();
        }
    }

    /**
     * Precondition: mContext must be set, since every step below reads the activity's window,
     * resources or services.
     */
    public void init() {
        if (!this.initialized) {
            // The flag is set before any work, so if a later step throws, another call will not
            // retry the setup.
            this.initialized = true;

            Log.v(TAG, "Starting init()");

            sdk = new SDKConfig(mContext);
            
            // Start by disabling the status bar
            StatusBarManager sbm = new StatusBarManager(mContext);
            sbm.disable();

            // Find the current screen dimensions
            mScreenDimensions = new ScreenDimensions(mContext);

            // Retrieve the screen's density
            DisplayMetrics outMetrics = new DisplayMetrics();
            // densityDpi is a bucket value such as 160 or 320 rather than a scale factor.
            mContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            mScreenDensity = outMetrics.densityDpi;

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the root's own layout_ attributes from the XML are not applied;
            // the caller that attaches this view decides its size.
            mLayout = (RelativeLayout)inflater.inflate(R.layout.login, null);

            // Setup the progress bar
            mProgressSpinner = (ProgressBar) mLayout.findViewById(R.id.loginSpinnerAnimation);

            // show version number
            if (mLayout != null) {
                TextView ver = (TextView) mLayout.findViewById(R.id.loginVersionDetails);
                if (ver != null) {
                    // For example, a versionName of "2.1" and a versionCode of 57 produce the text
                    // "2.1 (57)".
                    ver.setText(mPrefs.versionName() + " (" + mPrefs.versionCode() + ")");
                }
                else
                    Log.e(TAG, "Cannot locate version on screen");

                // Move the "Skip Button" over to the side
                // Declare the layout location
                setupBackground();
                // Background and logo are chosen independently. A value can therefore get a
                // matching background but the default logo, as 336 does.
                setupLogo();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, not density-independent units, so the 50-pixel right gap
                // looks narrower on denser screens.
                layoutParams.setMargins(0, 0, 50, 0);
                // Anchoring to the left of the login button puts the skip button beside it, with
                // the margin above keeping a gap between them.
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.loginButton);

                // Layout the "Skip Button"
                View skipBtn = mLayout.findViewById(R.id.loginSkipButton);
                // Replaces whatever layout parameters the XML gave the skip button, so any rules
                // it had there no longer apply.
                skipBtn.setLayoutParams(layoutParams);
            }
            else {
                Log.e(TAG, "Cannot locate the login screen layout");
            }
        }
    }

    /**
     * Each branch builds no new object but calls versionCodeHelper again, so an unmatched value is
     * checked against every listed code before reaching the default. For example, 345 stops at the
     * second test. 336 has no entry here and falls through to logo_with_r. Some codes share a
     * drawable: 344 and 348 both get logo_dr, and 346 and 353 both get logo_farm_animals. A new
     * code needs an entry here and in setupBackground, or it gets the defaults.
     */
    private void setupLogo() {
        ImageView logoView = (ImageView) mLayout.findViewById(R.id.login_logo);
        Drawable mlogoResource;

        //Instantiate the mPIW
        PlaygroundIdentityWrangler mPIW = new PlaygroundIdentityWrangler(mPrefs);

        //Check the version code and get the corresponding logo.
        if (mPIW.versionCodeHelper() == 344)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_dr);
        else if(mPIW.versionCodeHelper() == 345)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_mowgli);
        else if(mPIW.versionCodeHelper() == 346)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_farm_animals);
        else if(mPIW.versionCodeHelper() == 347)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_sea_world);
        else if(mPIW.versionCodeHelper() == 348)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_dr);
        else if(mPIW.versionCodeHelper() == 350)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_oceantales);
        else if(mPIW.versionCodeHelper() == 352)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_world_of_oo);
        else if(mPIW.versionCodeHelper() == 353)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_farm_animals);
        else if(mPIW.versionCodeHelper() == 355)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_prof_noggin);
        else if(mPIW.versionCodeHelper() == 357)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_coyote);
        else if(mPIW.versionCodeHelper() == 359)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_bumblz);
        else if(mPIW.versionCodeHelper() == 360)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_pre_bot);
        else if(mPIW.versionCodeHelper() == 361)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_pixel_pops);
        else if(mPIW.versionCodeHelper() == 362)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_lovi_dovi);
        else if(mPIW.versionCodeHelper() == 363)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_ali_the_fox);
        else if(mPIW.versionCodeHelper() == 364)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_brightstart);
        else if(mPIW.versionCodeHelper() == 365)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_geotoys);
        else if(mPIW.versionCodeHelper() == 366)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_gamemasters);
        else if(mPIW.versionCodeHelper() == 367)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_lincoln_logs);
        else if(mPIW.versionCodeHelper() == 368)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_public_zoo);
        else if(mPIW.versionCodeHelper() == 369)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_techstars);
        else if(mPIW.versionCodeHelper() == 372)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_b_creative);
        else if(mPIW.versionCodeHelper() == 373)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_tinkertoy);
        else if(mPIW.versionCodeHelper() == 374)
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_pink_chillies);
        else if(mPIW.versionCodeHelper() == 375)
                mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_prime_radicals);
        else
            mlogoResource = mContext.getResources().getDrawable(R.drawable.logo_with_r);

        //Set the new logo
        logoView.setImageDrawable(mlogoResource);
    }

    /**
     * Same matching as setupLogo, but it sets a resource on mLayout itself rather than on a child
     * view, so it needs mLayout already inflated. Any value not listed falls to
     * background_rainbow. Shared resources include 344 and 348 with background_dr, 349 and 371
     * with background_christmas, and 356 and 370 with background_preschool.
     */
    private void setupBackground(){
        //Instantiate the mPIW
        PlaygroundIdentityWrangler mPIW = new PlaygroundIdentityWrangler(mPrefs);

        //Check the version code and get the corresponding background.
        if(mPIW.versionCodeHelper() == 336)
            mLayout.setBackgroundResource(R.drawable.background_pirates);
        else if(mPIW.versionCodeHelper() == 337)
            mLayout.setBackgroundResource(R.drawable.background_princesses);
        else if(mPIW.versionCodeHelper() == 340)
            mLayout.setBackgroundResource(R.drawable.background_fairies);
        else if(mPIW.versionCodeHelper() == 341)
            mLayout.setBackgroundResource(R.drawable.background_cars);
        else if(mPIW.versionCodeHelper() == 344)
            mLayout.setBackgroundResource(R.drawable.background_dr);
        else if(mPIW.versionCodeHelper() == 345)
            mLayout.setBackgroundResource(R.drawable.background_mowgli);
        else if(mPIW.versionCodeHelper() == 346)
            mLayout.setBackgroundResource(R.drawable.background_farm_animals);
        else if(mPIW.versionCodeHelper() == 347)
            mLayout.setBackgroundResource(R.drawable.background_under_the_sea);
        else if(mPIW.versionCodeHelper() == 348)
            mLayout.setBackgroundResource(R.drawable.background_dr);
        else if(mPIW.versionCodeHelper() == 349)
            mLayout.setBackgroundResource(R.drawable.background_christmas);
        else if(mPIW.versionCodeHelper() == 350)
            mLayout.setBackgroundResource(R.drawable.background_oceantales);
        else if(mPIW.versionCodeHelper() == 351)
            mLayout.setBackgroundResource(R.drawable.background_animal_world);
        else if(mPIW.versionCodeHelper() == 352)
            mLayout.setBackgroundResource(R.drawable.background_world_of_oo);
        else if(mPIW.versionCodeHelper() == 353)
            mLayout.setBackgroundResource(R.drawable.background_super_nussbaum);
        else if(mPIW.versionCodeHelper() == 354)
            mLayout.setBackgroundResource(R.drawable.background_bookshelf);
        else if(mPIW.versionCodeHelper() == 355)
            mLayout.setBackgroundResource(R.drawable.background_prof_noggin);
        else if(mPIW.versionCodeHelper() == 356)
            mLayout.setBackgroundResource(R.drawable.background_preschool);
        else if(mPIW.versionCodeHelper() == 357)
            mLayout.setBackgroundResource(R.drawable.background_coyote);
        else if(mPIW.versionCodeHelper() == 358)
            mLayout.setBackgroundResource(R.drawable.background_zalriria_playground);
        else if(mPIW.versionCodeHelper() == 359)
            mLayout.setBackgroundResource(R.drawable.background_bumblz);
        else if(mPIW.versionCodeHelper() == 360)
            mLayout.setBackgroundResource(R.drawable.background_pre_bot);
        else if(mPIW.versionCodeHelper() == 361)
            mLayout.setBackgroundResource(R.drawable.background_pixel_pops);
        else if(mPIW.versionCodeHelper() == 362)
            mLayout.setBackgroundResource(R.drawable.background_lovi_dovi);
        else if(mPIW.versionCodeHelper() == 363)
            mLayout.setBackgroundResource(R.drawable.background_ali_the_fox);
        else if(mPIW.versionCodeHelper() == 364)
            mLayout.setBackgroundResource(R.drawable.background_brightstart);
        else if(mPIW.versionCodeHelper() == 365)
            mLayout.setBackgroundResource(R.drawable.background_geotoys);
        else if(mPIW.versionCodeHelper() == 366)
            mLayout.setBackgroundResource(R.drawable.background_gamemasters);
        else if(mPIW.versionCodeHelper() == 367)
            mLayout.setBackgroundResource(R.drawable.background_lincoln_logs);
        else if(mPIW.versionCodeHelper() == 368)
            mLayout.setBackgroundResource(R.drawable.background_public_zoo);
        else if(mPIW.versionCodeHelper() == 369)
            mLayout.setBackgroundResource(R.drawable.background_techstars);
        else if(mPIW.versionCodeHelper() == 370)
            mLayout.setBackgroundResource(R.drawable.background_preschool);
        else if(mPIW.versionCodeHelper() == 371)
            mLayout.setBackgroundResource(R.drawable.background_christmas);
        else if(mPIW.versionCodeHelper() == 372)
            mLayout.setBackgroundResource(R.drawable.background_b_creative);
        else if(mPIW.versionCodeHelper() == 373)
            mLayout.setBackgroundResource(R.drawable.background_tinkertoy);
        else if(mPIW.versionCodeHelper() == 374)
            mLayout.setBackgroundResource(R.drawable.background_pink_chillies);
        else if(mPIW.versionCodeHelper() == 375)
            mLayout.setBackgroundResource(R.drawable.background_prime_radicals);
        else
            mLayout.setBackgroundResource(R.drawable.background_rainbow);

    }

    /**
     * Before init this does nothing, since mLayout is still null. Afterwards it asks the activity
     * window to keep the soft keyboard hidden whenever the window gains focus.
     */
    public void setFocus() {
        if (mLayout != null) {
            Log.i(TAG, "Setting focus");
            mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Returns false only when setup has not run and no activity is set. Once initialized, it
     * returns true even if mContext is null.
     */
    public boolean preflight() {
        boolean result = true;
        if (!this.initialized && mContext == null) {
            Log.e(TAG, "Preflight failure");

            this.initialized = false;
            result =  false;
        }
        
        return result;
    }

    /**
     * Uses the static BitmapManager.recycleBitmap for both fields. Nothing is recycled while
     * bitmapManager is null.
     */
    public void release() {
       	if (bitmapManager != null) {
            BitmapManager.recycleBitmap (mBackgroundBitmap);
            BitmapManager.recycleBitmap (mLogoBitmap);
        }

    }

    /**
     * Returns null until init has run, so callers attaching it must check first.
     */
    public RelativeLayout getLayout() {
        return mLayout;
    }

    private void setLayout(RelativeLayout aLayout) {
        mLayout = aLayout;
    }

    /**
     * Takes effect only after init has found the spinner in the layout.
     */
    public void showSpinner() {
        if (mProgressSpinner != null) {
            mProgressSpinner.setVisibility(View.VISIBLE);
        }
    }

    public void hideSpinner() {
        if (mProgressSpinner != null) {
            // GONE also removes the spinner from layout measurement, so neighbouring views
            // anchored to it can shift. INVISIBLE would keep its space.
            mProgressSpinner.setVisibility(View.GONE);
        }
    }
}
