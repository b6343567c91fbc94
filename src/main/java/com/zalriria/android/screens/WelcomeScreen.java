/*
 * Builds and drives a full-screen welcome view: it inflates a layout, picks a background and logo
 * from the code returned by PlaygroundIdentityWrangler, and sizes a nested message box to the
 * screen. The constructor runs initialize, so the context must be an Activity; later visibility
 * changes go through a Handler created on the constructing thread. loadMessage sends a WebView
 * through a placeholder page and then a remote URL, and the page's alert strings become delegate
 * callbacks (register, login, cancel) or the launch of an external website. A background watcher
 * thread calls the delegate's onCancel if no WebView activity arrives in time. release hands the
 * two registered bitmaps back to BitmapManager.
 */
package com.zalriria.android.screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.playrific.ResourceFetcher;
import android.playrific.SDKConfig;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriria.android.backbutton.BackButton;
import com.zalriria.android.bitmaps.BitmapManager;
import com.zalriria.android.initialization.WorkerActivityLauncher;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.prime_radicals.R;
import com.zalriria.android.prime_radicals.playground.PlaygroundIdentityWrangler;
import com.zalriria.android.prime_radicals.web.WebActivity;
import com.zalriria.android.welcome.WelcomeScreenDelegate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds the inflated frame and its child views in public fields so callers can reach them
 * directly; all state is per instance except DEBUG and the two static size values.
 */
public class WelcomeScreen {

	/**
	 * Shared by all instances; gates the URL, alert and link logging in loadMessage and the chrome
	 * client, while the per-instance showAllDebug gates the release and progress logging.
	 */
	public static boolean DEBUG = false;
	/**
	 * Built from the runtime class, so a subclass logs under its own short class name.
	 */
	private final String TAG = "DEBUG -- "+ClassUtils.getShortClassName(this.getClass());
	
	/**
	 * Must be an Activity, because initialize casts it to reach the window manager; it also
	 * supplies resources, the inflater and toasts.
	 */
	private Context mContext = null;
	
	// ****
	//    The 'Preferences' object
	// ****
	private Preferences	mPrefs=null;

	// ****
	//    The 'Back' button
	// ****
	@SuppressWarnings("unused")
	private BackButton mBackButton=null;

	// ****
	//    The Frame, the Progress Bar, and the version of the welcome screen
	// ****
	public RelativeLayout mFrame=null;
	/**
	 * Horizontal bar found in the inflated layout; if setupProgressBar cannot find it, it stays
	 * null and every progress method here does nothing.
	 */
	public ProgressBar mProgressBar=null;
	/**
	 * Spinner shown while a page loads; the chrome client shows it below 100 percent and hides it
	 * at 100.
	 */
	public ProgressBar mCircle=null;
	public String mVersion=null;
	/**
	 * Looked up only for codes outside the skip list in initialize; otherwise it stays null and
	 * setVersion does nothing.
	 */
	public TextView mVersionView=null;
	
	/**
	 * mWebShadow, mWebContainer and mWebView are nested boxes sized in setupFrame, largest first;
	 * showMessageBox and hideMessageBox toggle all three together.
	 */
	public WebView mWebView=null;
	public RelativeLayout mWebContainer=null;
	public RelativeLayout mWebShadow=null;
	/**
	 * Both bitmaps are registered and protected with BitmapManager in setupFrame; this object
	 * keeps them until release recycles them and nulls the fields.
	 */
	private Bitmap mBackgroundBitmap=null;
	private Bitmap mDropShadBitmap=null;
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * this object; every posted visibility change and the timeout callback run there.
	 */
	public Handler mHandler=null;
	
	/**
	 * Receives onRegister, onLogin and onCancel from page alerts and the timeout; it may stay
	 * null, and every call site checks for that.
	 */
	public WelcomeScreenDelegate mDelegate=null;
	
	// ****
	//    The debug variable to show more messages
	// ****
	public boolean showAllDebug = false;
	
	// ****
	//    The screen height and width
	// ****
	public int mScreenWidth, mScreenHeight;
	
	// ****
	//    The height of the progress bar and its arc counterpart
	// ****
	static public int PROGRESS_BAR_HEIGHT=5;
	static public int CIRCLE_HEIGHT=100;
	
	/**
	 * Last value pushed to the bar; updateProgress overwrites it and incrementProgress adds one,
	 * so updateProgress(40) followed by incrementProgress() shows 41.
	 */
	public int mCurrentProgress=0;
	
	/**
	 * Build the welcome screen
	 */
	public WelcomeScreen (Context context) {
		// Stored first because Preferences and initialize both read it.
		mContext = context;
		// Build the Prefs
		mPrefs = new Preferences(mContext);
		if ( mPrefs == null ){
			Log.e(TAG, "Cannot create prefs");
		} else {

			// The handler must exist before initialize, whose hideProgress and hideCircle calls
			// post through it; without it those views would keep the visibility given in the
			// layout.
			mHandler = new Handler();

			// The result is dropped: a failed step is only logged, and the fields set by later
			// steps stay null.
			initialize();
		
		}
		
	}

	

	/**
	 * Set the delegate
	 * @param delegate
	 */
	public void setDelegate(WelcomeScreenDelegate delegate) {
		// Can be set after construction, because the delegate is only read inside WebView
		// callbacks and the timeout.
		mDelegate=delegate;
	}

	
	/**
	 * Initialize the interstitial screen
	 * @return boolean on success or failure
	 */
	public boolean initialize() {
		
		// Filled by getSize on SDK versions above 12, or by the older getWidth and getHeight calls
		// on the same display.
		Point size = new Point();

		// **
		//		Get the width / height of the window site - handle the versions differently
		// **
		if ( SDKConfig.sdkVersion() > 12 ){
			((Activity)mContext).getWindowManager().getDefaultDisplay().getSize(size);
		} else {
			size.x = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
			size.y = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
		}
		// Height takes the smaller side and width the larger, so the layout is sized as landscape
		// whatever the rotation: an 800 by 1280 display gives height 800 and width 1280.
		mScreenHeight = (size.x < size.y) ? (size.x):(size.y);
		mScreenWidth  = (size.x > size.y) ? (size.x):(size.y);
		
		// ****
		//    This is an 'all good' or 'all bad' situation
		//    we either have the screens built & ready to show
		//    or this is a bad class that will not 'launch'
		// ****
		boolean	ok = false;

		// Each step runs only if the previous one succeeded; the frame must come first because the
		// bar and the circle are looked up inside it.
		if ( !setupFrame() ) {
		
			Log.e(TAG, "Error setting up the welcome screen frame");
		
		} else if ( !setupProgressBar() ) {
			
			Log.e(TAG, "Error setting up the progress bar");
			
		} else if ( !setupProgressCircle() ) {
			
			Log.e(TAG, "Error setting up the Progress Circle");

		} else {
			
			// Both hides are posted, so they take effect on the handler's thread after the current
			// work rather than immediately.
			hideProgress();
			hideCircle();
			// ****
			//    Don't show the version 'string' for these version codes
			// ****			
			PlaygroundIdentityWrangler mPIW = new PlaygroundIdentityWrangler(mContext, mPrefs);
			
			// Codes 344 to 348 and 350 skip the version label and count as success; any other code
			// calls setupVersionView, which returns true on every path.
			if ( mPIW.versionCodeHelper() == 344 ) {
				
				ok = true;
				
			} else if ( mPIW.versionCodeHelper() == 345 ) {
				
				ok = true;

			} else if ( mPIW.versionCodeHelper() == 346 ) {
				
				ok = true;

			} else if ( mPIW.versionCodeHelper() == 347 ) {
				
				ok = true;

			} else if ( mPIW.versionCodeHelper() == 348 ) {
				
				ok = true;

			} else if ( mPIW.versionCodeHelper() == 350 ) {
				
				ok = true;

			} else {

				ok = setupVersionView();
				
			}
			
			if ( !ok ) {
				
				Log.e(TAG, "Error setting up the Version Number");
				
			}
			
		}
		// False means one of the three setup steps failed, and the views after it were not
		// configured.
		return ok;
	}
	
	
	/**
	 * Setup the interstitial frame and background drawable
	 * @return boolean on success or failure
	 */
	private boolean setupFrame() {
		
		
		// ****
		//    First, inflate the screen
		// ****
		LayoutInflater	inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, and nothing here attaches mFrame, so it has to be added to a
		// view hierarchy elsewhere.
		mFrame = (RelativeLayout)inflater.inflate(R.layout.interstitial, null);
		
		// The logo view is expected in the layout; every branch below sets its background without
		// a null check.
		ImageView imageViewLogo = (ImageView) mFrame.findViewById(R.id.imageViewLogo);

		if ( showAllDebug ) {
			Log.i(TAG, "Context is ["+mContext+"]");
		}
		
		// ****
		//    Next, setup the background drawable
		// ****
		BitmapDrawable	bmd = null;
		ResourceFetcher fetcher = new ResourceFetcher(mContext);
		
		// The chain maps each listed code to a background drawable and a logo, chosen separately,
		// so some codes share a logo or a background; any unlisted code falls back to the rainbow
		// background with the default logo.
		PlaygroundIdentityWrangler mPIW = new PlaygroundIdentityWrangler(mContext, mPrefs);

		if ( mPIW.versionCodeHelper() == 336 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_pirates, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_with_r);
			
		} else if ( mPIW.versionCodeHelper() == 337 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_princesses, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_with_r);
			
		} else if ( mPIW.versionCodeHelper() == 340 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_fairies, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_with_r);
			
		} else if ( mPIW.versionCodeHelper() == 341 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_cars, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_with_r);
			
		} else if ( mPIW.versionCodeHelper() == 344 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_dr, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_dr);
			
		} else if ( mPIW.versionCodeHelper() == 345 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_mowgli, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_mowgli);

		} else if ( mPIW.versionCodeHelper() == 346 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_farm_animals, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_farm_animals);

		} else if ( mPIW.versionCodeHelper() == 347 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_under_the_sea, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_sea_world);

		} else if ( mPIW.versionCodeHelper() == 348 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_dr, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_dr);

		} else if ( mPIW.versionCodeHelper() == 349 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_christmas, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_with_r);
			
		} else if ( mPIW.versionCodeHelper() == 350 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_oceantales, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_oceantales);
			
		} else if ( mPIW.versionCodeHelper() == 351 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_animal_world, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_with_r);
			
		} else if ( mPIW.versionCodeHelper() == 352 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_world_of_oo, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_world_of_oo);
			
		} else if ( mPIW.versionCodeHelper() == 353 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_super_nussbaum, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_farm_animals);
			
		} else if ( mPIW.versionCodeHelper() == 354 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_bookshelf, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_with_r);
			
		} else if ( mPIW.versionCodeHelper() == 355 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_prof_noggin, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_prof_noggin);

		} else if ( mPIW.versionCodeHelper() == 356 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_preschool, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_with_r);
			
		} else if ( mPIW.versionCodeHelper() == 357 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_coyote, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_coyote_launch);
			
		} else if ( mPIW.versionCodeHelper() == 358 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_zalriria_playground, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_with_r);
			
		} else if ( mPIW.versionCodeHelper() == 359 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_bumblz, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_bumblz);
			
		} else if ( mPIW.versionCodeHelper() == 360 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_pre_bot, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_pre_bot);
			
		} else if ( mPIW.versionCodeHelper() == 361 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_pixel_pops, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_pixel_pops);
			
		} else if ( mPIW.versionCodeHelper() == 362 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_lovi_dovi, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_lovi_dovi);
			
		} else if ( mPIW.versionCodeHelper() == 363 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_ali_the_fox, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_ali_the_fox);
			
		} else if ( mPIW.versionCodeHelper() == 364 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_brightstart, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_brightstart);
			
		} else if ( mPIW.versionCodeHelper() == 365 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_geotoys, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_geotoys);
			
		} else if ( mPIW.versionCodeHelper() == 366 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_gamemasters, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_gamemasters);
			
		} else if ( mPIW.versionCodeHelper() == 367 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_lincoln_logs, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_lincoln_logs);
			
		} else if ( mPIW.versionCodeHelper() == 368 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_public_zoo, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_public_zoo);
			
		} else if ( mPIW.versionCodeHelper() == 369 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_techstars, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_techstars);
			
		} else if ( mPIW.versionCodeHelper() == 370 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_preschool, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_with_r);
			
		} else if ( mPIW.versionCodeHelper() == 371 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_christmas, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_with_r);
			
		} else if ( mPIW.versionCodeHelper() == 372 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_b_creative, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_b_creative);
			
		} else if ( mPIW.versionCodeHelper() == 373 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_tinkertoy, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_tinkertoy);
			
		} else if ( mPIW.versionCodeHelper() == 374 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_pink_chillies, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_pink_chillies);
			
		} else if ( mPIW.versionCodeHelper() == 375 ) {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_prime_radicals, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_prime_radicals);
			
		} else {

			bmd = (BitmapDrawable) fetcher.getResourceDrawable(R.drawable.background_rainbow, 2);
			imageViewLogo.setBackgroundResource(R.drawable.logo_with_r);
			
		}
		
		// A null drawable leaves mBackgroundBitmap null, so release skips it, and the frame's
		// background is cleared by passing null below.
		if ( bmd != null ) {
			mBackgroundBitmap = bmd.getBitmap();
			if ( mBackgroundBitmap != null ) {
				// Registration and protection are paired with the unprotect and recycle calls in
				// release, so the two sets of calls must stay in step.
				BitmapManager.registerBitmap( "interstitial_background", mBackgroundBitmap );
				BitmapManager.protectBitmap(mBackgroundBitmap);
			} else {
				Log.e(TAG, "Cannot extract bitmap from interstitial background");
			}
		}
		mFrame.setBackgroundDrawable( bmd );
		
		// The drop shadow is loaded only when its image view exists in the layout.
		ImageView mImageView = (ImageView)mFrame.findViewById(R.id.inter_shadow_img);
		if ( mImageView != null ) {
			
			bmd = (BitmapDrawable)fetcher.getResourceDrawable(R.drawable.drop_shad_lite, 4);
			if ( bmd != null ) {
				
				mDropShadBitmap = bmd.getBitmap();
				if ( mDropShadBitmap != null ) {
					BitmapManager.registerBitmap( "interstitial_drop_shadow", mDropShadBitmap );
					BitmapManager.protectBitmap( mDropShadBitmap );
				} else {
					Log.e(TAG, "Cannot extract bitmap from interstitial drop shadow");
				}
				
			}
			mImageView.setBackgroundDrawable( bmd );
		}
		
		// **
		//		Size the message box to the screen
		// **
		mWebShadow = (RelativeLayout)mFrame.findViewById(R.id.inter_message_box_shadow);
		// Each nested box is the screen size minus a fixed inset and twice interstitialPadding:
		// with an 800 by 1280 screen and a padding of 10, the shadow box is 760 by 1240, the
		// container 740 by 1220 and the web view 700 by 1180.
		ViewGroup.LayoutParams params = mWebShadow.getLayoutParams();
		// The padding is cast to int before it is doubled, so a padding of 10.5 pixels counts as
		// 20, not 21.
		params.height = (mScreenHeight-20)-((int)mContext.getResources().getDimension(R.dimen.interstitialPadding)*2);
		params.width  = (mScreenWidth-20)-((int)mContext.getResources().getDimension(R.dimen.interstitialPadding)*2);
		
		mWebContainer = (RelativeLayout)mFrame.findViewById(R.id.inter_message_box_container);
		params = mWebContainer.getLayoutParams();
		params.height = (mScreenHeight-40)-((int)mContext.getResources().getDimension(R.dimen.interstitialPadding)*2);
		params.width = (mScreenWidth-40)-((int)mContext.getResources().getDimension(R.dimen.interstitialPadding)*2);
		
		mWebView = (WebView)mFrame.findViewById(R.id.interstitial_messageBox);
		params = mWebView.getLayoutParams();
		params.height = (mScreenHeight-80)-((int)mContext.getResources().getDimension(R.dimen.interstitialPadding)*2);
		params.width = (mScreenWidth-80)-((int)mContext.getResources().getDimension(R.dimen.interstitialPadding)*2);
		
		// The shadow image gets the container's size, with the same inset of 40 plus padding.
		ImageView shadow = (ImageView)mFrame.findViewById(R.id.inter_shadow_img);
		params = shadow.getLayoutParams();
		params.height = (mScreenHeight-40)-((int)mContext.getResources().getDimension(R.dimen.interstitialPadding)*2);
		params.width = (mScreenWidth-40)-((int)mContext.getResources().getDimension(R.dimen.interstitialPadding)*2);
		
		// Returns true on every path; a null background only leaves the frame without one.
		return true;
	}
	
	/**
	 * Configures mWebView for a fresh load and installs the two client classes that drive the
	 * spinner, the alert commands and the error toasts; loadMessage calls it before every load, so
	 * the settings and the cleared history are reset each time.
	 */
	private boolean setupWebViewBits() {
		
		boolean ok = false;
		
		if ( mWebView == null ) {

			Log.e(TAG, "WebView is NULL, need to setup the Frame first");

		} else {

			// ****
			//    WebView Setup
			// ****
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setPluginState(WebSettings.PluginState.OFF);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.getSettings().setAppCacheEnabled(false);
			// Caching is off and the cache and history are cleared, so each message is fetched
			// from the network rather than from a stored copy.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Overview mode with a wide viewport scales the page to fit the view's width.
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.clearHistory();
			mWebView.clearFormData();
			mWebView.clearCache(true);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.resumeTimers();

			// A fixed user agent replaces the default, so the server receives the same agent
			// string from every device.
			mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; en-us; TABEO Build/IML74K) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Safari/534.30");
			
			// New client instances are created on each call and replace the ones from the previous
			// load.
			MyWebChromeClient chrome = new MyWebChromeClient();
			mWebView.setWebChromeClient(chrome);
			
			MyWebViewClient wvc = new MyWebViewClient();
			mWebView.setWebViewClient(wvc);
			
			// Left invisible after setup; onPageFinished posts it back to visible, so the view
			// stays hidden while a page loads even if showMessageBox made it visible just before.
			mWebView.setVisibility(View.INVISIBLE);
			
			ok = true;
		}

		return ok;
	}
	
	/**
	 * Setup the progress bar
	 * @return boolean on success or failure
	 */
	private boolean setupProgressBar() {
		
		mProgressBar = (ProgressBar)mFrame.findViewById(R.id.interstitial_progressBar);
		
		boolean ok = false;

		if ( mProgressBar == null ){
			
			Log.e(TAG, "Cannot locate progress bar");
		
		} else {

			// ****
			//    Setup how the progress bar looks
			//       Set the height
			//       Indeterminate == FALSE
			//       Background set to the horizontal progress drawable
			// ****
			
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PROGRESS_BAR_HEIGHT);
			
			// Pinned to the top of the frame across its full width, less the 100-pixel side
			// margins set below.
			param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// Margins are in pixels: 100 on the left and right, and 5 above and below the
			// 5-pixel-high bar.
			param.setMargins(100, 5, 100, 5);
			mProgressBar.setPadding(0, 0, 0, 0);
			mProgressBar.setMinimumHeight(PROGRESS_BAR_HEIGHT);
			mProgressBar.setLayoutParams(param);			
			// Determinate, so the fill follows setProgress measured against setMax.
			mProgressBar.setIndeterminate(false);

	        // This creates a rounded rectangle in magenta
	        ShapeDrawable pgDrawable = new ShapeDrawable( 
	                new RoundRectShape(new float[]{5,5,5,5,5,5,5,5}, null, null));
	        // The filled part is painted in this colour; the radius array gives every corner a
	        // 5-pixel rounding.
	        String MyColor = "#FF00FF"; 
	        pgDrawable.getPaint().setColor(Color.parseColor(MyColor));

	        // ClipDrawable shows a left-aligned slice whose width follows the drawable level,
	        // which ProgressBar sets from progress over max: progress 25 of 100 reveals the left
	        // quarter.
	        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT,
	                ClipDrawable.HORIZONTAL);

			mProgressBar.setProgressDrawable( progress );

			// The platform's horizontal progress drawable is drawn behind the clipped fill.
			mProgressBar.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.drawable.progress_horizontal));
			
			ok = true;
		}

		return ok;
		
	}
	
	/**
	 * Show the progress UI from the app's thread
	 */
	public void showProgress() {
		// Posted rather than applied directly so it can be called from any thread; does nothing if
		// the bar was never found.
		if ( ( mProgressBar != null ) && ( mHandler != null ) ) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * Hide the progress UI from the app's thread
	 */
	public void hideProgress() {
		// GONE rather than INVISIBLE, so the bar gives up its layout space while hidden.
		if ( ( mProgressBar != null ) && ( mHandler != null ) ) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Setup the progress circle
	 * @return boolean on success or failure
	 */
	private boolean setupProgressCircle() {
		
		// Only the indeterminate flag is changed; the spinner keeps the style given in the layout.
		mCircle = (ProgressBar)mFrame.findViewById(R.id.interstitial_progressCircle);
		
		boolean ok = false;

		if ( mCircle == null ){
			
			Log.e(TAG, "Cannot locate progress bar");
		
		} else {

			// ****
			//    Setup how the progress bar looks
			//       Indeterminate == FALSE
			//       Use the default
			// ****			
			mCircle.setIndeterminate(false);
			
			ok = true;			
		}

		return ok;
		
	}
	
	/**
	 * Show the progress Circle from the application's thread
	 */
	public void showCircle() {
		// Same posting pattern as showProgress; the chrome client calls this and hideCircle from
		// its WebView callbacks.
		if ( ( mCircle != null ) && ( mHandler != null ) ) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCircle.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * Hide the progress Circle from the application's thread
	 */
	public void hideCircle() {
		if ( ( mCircle != null ) && ( mHandler != null ) ) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCircle.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Setup the version on the back of the login screen
	 * @return boolean on success or failure
	 */
	private boolean setupVersionView() {
		
		if ( mFrame != null ) {

			// The label reads the version name followed by the version code in brackets, such as
			// 2.1 (57).
			mVersionView = (TextView)mFrame.findViewById(R.id.interstitial_loginVersionDetails);
			if ( mVersionView != null ) {

				//
				//    Update the version Text
				//
				mVersionView.setText( mPrefs.versionName()+" ("+mPrefs.versionCode()+")" );
				
			} else {
				
				Log.e(TAG, "Cannot locate version on screen");
			}
		} else {
			Log.e(TAG, "Cannot locate the login screen layout");
		}
		// True even when the frame or the label is not found; those cases are only logged.
		return true;
	}
	
	/**
	 * Get the version TextView
	 * @return TextView for the version
	 */
	public TextView getVersion() {
		// Null when initialize skipped the version label for this code or setup stopped earlier.
		return mVersionView;
	}
	
	
	/**
	 * Set the version TextView
	 * @param version String for the version
	 */
	public void setVersion(String version) {
		// Ignored when the label was never looked up.
		if ( mVersionView != null ) {
			mVersionView.setText( version );
		}
	}
	
	/**
	 * Set the max progress level
	 * @param maxBytes
	 */
	public void setTotalBytesExpected(final int maxBytes) {
		// Applied directly, not through the handler, so it has to be called on the thread that
		// owns the view.
		if( mProgressBar != null ) {
			mProgressBar.setMax(maxBytes);
		}
	}

	/**
	 * Update the progress
	 * @param progress
	 */
	public void updateProgress(final int progress) {
		if( mProgressBar != null ) {
			// mCurrentProgress changes only when the bar exists, keeping it equal to the value the
			// bar was last given.
			mCurrentProgress=progress;
			mProgressBar.setProgress(progress);
		}
	}

	/**
	 * Increment the progress by 1.
	 */
	public void incrementProgress() {
		if( mProgressBar != null ) {
			// No cap here: ProgressBar clamps what it displays at max, but mCurrentProgress keeps
			// counting past it.
			mCurrentProgress++;
			mProgressBar.setProgress(mCurrentProgress);
		}
	}
	
	/**
	 * A null URL or a null web view is logged and ignored; otherwise all the work is posted,
	 * because it touches views and the WebView.
	 */
	public void loadMessage(final String url){
		
		if ( url == null ) {
			
			Log.e(TAG, "URL cannot be null");
			
		} else if ( mWebView == null ) {
			
			Log.e(TAG, "WebView is null, cannot load message");
			
		} else if( mHandler != null ) {
			
			// If mHandler is null, nothing is loaded and nothing is logged.
			mHandler.post(new Runnable() {
				public void run() {
					if ( DEBUG ) {
						Log.i(TAG, " . . .  Loading url ["+url+"]");
					}
					// ****
					//    Show the spinning circle
					// ****
					mCircle.setVisibility(View.VISIBLE);
					
					// ****
					//    Setup the webview
					// ****
					if ( !setupWebViewBits() ) {
						Log.e(TAG, "Error setting up the webview in the welcome screen");
					} else {
						// The timer loads the waiting placeholder page at once, and loadUrl then
						// replaces it; the web view has six seconds, after a half-second start, to
						// show activity before the delegate is cancelled.
						setNetworkFailureTimer(6);
						mWebView.loadUrl(url);
					}
				}
			});
		}
		
	}
	
	/**
	 * Loads inline HTML as the placeholder shown while the real message fetches; it must run on
	 * the web view's thread, as it does when reached from loadMessage's posted runnable.
	 */
	private void showWaitingForNagScreenMessage() {
		
		mWebView.loadData("<html><body><div style=\"text-align:center;margin-top:100px;\"><h2>Detecting the network, please stand by . . . </h2><div></body></html>", "text/html", "utf-8");
		
	}
	
	
	/**
	 * Show the 'NAG' message and screen
	 */
	public void showMessageBox() {
		
		// These visibility changes run directly on the caller's thread, unlike the posted work in
		// loadMessage.
		if ( mWebView != null ) {
			mWebView.setVisibility(View.VISIBLE);					
		}
		if ( mWebContainer != null ) {
			mWebContainer.setVisibility(View.VISIBLE);					
		}
		if ( mWebShadow != null ) {
			mWebShadow.setVisibility(View.VISIBLE);					
		}
		
		Log.v(TAG, "Displaying the Nag Message");
		// The URL is the nagMessage_00 string with an appid parameter set to the application's
		// package name.
		loadMessage( mContext.getResources().getString(R.string.nagMessage_00)+"?appid="+mContext.getApplicationContext().getPackageName());
	}
	
	/**
	 * Show the 'PROMO' message and screen
	 */
	public void showPromoBox(int count){
		
		if ( mWebView != null ) {
			mWebView.setVisibility(View.VISIBLE);					
		}
		if ( mWebContainer != null ) {
			mWebContainer.setVisibility(View.VISIBLE);					
		}
		if ( mWebShadow != null ) {
			mWebShadow.setVisibility(View.VISIBLE);					
		}
		// Parameters are appended in the order count, platformId, device_key, appid, childId, so a
		// count of 3 yields a URL containing ?count=3&platformId= followed by the platform string.
		loadMessage( mContext.getResources().getString(R.string.promoMessage_00)+"?count="+count+"&platformId="+mContext.getString(R.string._platformId)+"&device_key="+mPrefs.deviceKey()+"&appid="+mContext.getApplicationContext().getPackageName()+"&childId="+mPrefs.currentChildId());
		
	}
	
	/**
	 * Hide the Message Box
	 */
	public void hideMessageBox() {
		
		// Only hides the three boxes; a load in progress and its timeout watcher keep running.
		if ( mWebView != null ) {
			mWebView.setVisibility(View.GONE);					
		}
		if ( mWebContainer != null ) {
			mWebContainer.setVisibility(View.GONE);					
		}
		if ( mWebShadow != null ) {
			mWebShadow.setVisibility(View.GONE);					
		}
		
	}
	
	/**
	 * Turn the background to black by hiding the background container
	 */
	public void setBackgroundToBlack() {
		
		// Only hides the background container; setBackgroundToRainbow shows it again.
		RelativeLayout mContainer = (RelativeLayout)mFrame.findViewById(R.id.interstitial_back);
		if ( mContainer != null ) {
			mContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Show the background container with the app's background (rainbow by default)
	 */
	public void setBackgroundToRainbow() {
		
		// Uses the same code-to-background mapping as setupFrame but sets the resource by id,
		// without BitmapManager registration, so release does not recycle this copy.
		RelativeLayout mContainer = (RelativeLayout)mFrame.findViewById(R.id.interstitial_back);
		
		PlaygroundIdentityWrangler mPIW = new PlaygroundIdentityWrangler(mContext, mPrefs);
		if ( mPIW.versionCodeHelper() == 336 ) {

			mContainer.setBackgroundResource(R.drawable.background_pirates);
			
		} else if ( mPIW.versionCodeHelper() == 337 ) {

			mContainer.setBackgroundResource(R.drawable.background_princesses);
			
		} else if ( mPIW.versionCodeHelper() == 340 ) {

			mContainer.setBackgroundResource(R.drawable.background_fairies);
			
		} else if ( mPIW.versionCodeHelper() == 341 ) {

			mContainer.setBackgroundResource(R.drawable.background_cars);
			
		} else if ( mPIW.versionCodeHelper() == 344 ) {

			mContainer.setBackgroundResource(R.drawable.background_dr);
			
		} else if ( mPIW.versionCodeHelper() == 345 ) {

			mContainer.setBackgroundResource(R.drawable.background_mowgli);
			
		} else if ( mPIW.versionCodeHelper() == 346 ) {

			mContainer.setBackgroundResource(R.drawable.background_farm_animals);
			
		} else if ( mPIW.versionCodeHelper() == 347 ) {

			mContainer.setBackgroundResource(R.drawable.background_under_the_sea);
			
		} else if ( mPIW.versionCodeHelper() == 348 ) {

			mContainer.setBackgroundResource(R.drawable.background_dr);
			
		} else if ( mPIW.versionCodeHelper() == 349 ) {

			mContainer.setBackgroundResource(R.drawable.background_christmas);

		} else if ( mPIW.versionCodeHelper() == 350 ) {

			mContainer.setBackgroundResource(R.drawable.background_oceantales);
		
		} else if ( mPIW.versionCodeHelper() == 351 ) {

			mContainer.setBackgroundResource(R.drawable.background_animal_world);
		
		} else if ( mPIW.versionCodeHelper() == 352 ) {

			mContainer.setBackgroundResource(R.drawable.background_world_of_oo);
		
		} else if ( mPIW.versionCodeHelper() == 353 ) {

			mContainer.setBackgroundResource(R.drawable.background_super_nussbaum);
		
		} else if ( mPIW.versionCodeHelper() == 354 ) {

			mContainer.setBackgroundResource(R.drawable.background_bookshelf);
		
		} else if ( mPIW.versionCodeHelper() == 355 ) {

			mContainer.setBackgroundResource(R.drawable.background_prof_noggin);

		} else if ( mPIW.versionCodeHelper() == 356 ) {

			mContainer.setBackgroundResource(R.drawable.background_preschool);
		
		} else if ( mPIW.versionCodeHelper() == 357 ) {

			mContainer.setBackgroundResource(R.drawable.background_coyote);
		
		} else if ( mPIW.versionCodeHelper() == 358 ) {

			mContainer.setBackgroundResource(R.drawable.background_zalriria_playground);
		
		} else if ( mPIW.versionCodeHelper() == 359 ) {

			mContainer.setBackgroundResource(R.drawable.background_bumblz);
		
		} else if ( mPIW.versionCodeHelper() == 360 ) {

			mContainer.setBackgroundResource(R.drawable.background_pre_bot);
		
		} else if ( mPIW.versionCodeHelper() == 361 ) {

			mContainer.setBackgroundResource(R.drawable.background_pixel_pops);
		
		} else if ( mPIW.versionCodeHelper() == 362 ) {

			mContainer.setBackgroundResource(R.drawable.background_lovi_dovi);
		
		} else if ( mPIW.versionCodeHelper() == 363 ) {

			mContainer.setBackgroundResource(R.drawable.background_ali_the_fox);
		
		} else if ( mPIW.versionCodeHelper() == 364 ) {

			mContainer.setBackgroundResource(R.drawable.background_brightstart);
		
		} else if ( mPIW.versionCodeHelper() == 365 ) {

			mContainer.setBackgroundResource(R.drawable.background_geotoys);
		
		} else if ( mPIW.versionCodeHelper() == 366 ) {

			mContainer.setBackgroundResource(R.drawable.background_gamemasters);
		
		} else if ( mPIW.versionCodeHelper() == 367 ) {

			mContainer.setBackgroundResource(R.drawable.background_lincoln_logs);
		
		} else if ( mPIW.versionCodeHelper() == 368 ) {

			mContainer.setBackgroundResource(R.drawable.background_public_zoo);
		
		} else if ( mPIW.versionCodeHelper() == 369 ) {

			mContainer.setBackgroundResource(R.drawable.background_techstars);
		
		} else if ( mPIW.versionCodeHelper() == 370 ) {

			mContainer.setBackgroundResource(R.drawable.background_preschool);
			
		} else if ( mPIW.versionCodeHelper() == 371) {

			mContainer.setBackgroundResource(R.drawable.background_christmas);
			
		} else if ( mPIW.versionCodeHelper() == 372) {

			mContainer.setBackgroundResource(R.drawable.background_b_creative);
			
		} else if ( mPIW.versionCodeHelper() == 373) {

			mContainer.setBackgroundResource(R.drawable.background_tinkertoy);
			
		} else if ( mPIW.versionCodeHelper() == 374) {

			mContainer.setBackgroundResource(R.drawable.background_pink_chillies);
			
		} else if ( mPIW.versionCodeHelper() == 375) {

			mContainer.setBackgroundResource(R.drawable.background_prime_radicals);
			
		} else {

			mContainer.setBackgroundResource(R.drawable.background_rainbow);
			
		}
		
		if ( mContainer != null ) {
			// Shown only after its background is set, which undoes setBackgroundToBlack.
			mContainer.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Release the Welcome screen - which basically means release the image set for the screen
	 */
	synchronized public void release() {

		// Synchronized, so two release calls run one after the other; each field is nulled after
		// recycling, so a second call finds nothing to free.
		if ( showAllDebug ) { Log.v(TAG, "Releasing" ); }
		// ***
		//    Release the background
		// ***
		if ( mBackgroundBitmap != null ) {
			if ( showAllDebug ) { Log.v(TAG, "    Releasing Background for Welcome Screen" ); }
			// The frame is switched to a plain colour first, so it no longer draws the bitmap that
			// is about to be recycled.
			mFrame.setBackgroundColor(Color.BLACK);
			// Unprotect comes before recycle, mirroring the register-then-protect order in
			// setupFrame.
			BitmapManager.unProtectBitmap( mBackgroundBitmap );
			BitmapManager.recycleBitmap( mBackgroundBitmap );
			mBackgroundBitmap = null;
		}
		
		// ***
		//    Release the drop shadow
		// ***
		if ( mDropShadBitmap != null ) {
			if ( showAllDebug ) { Log.v(TAG, "    Releasing Drop Shadow for Welcome Screen" ); }
			// Same unprotect-then-recycle order as the background.
			BitmapManager.unProtectBitmap( mDropShadBitmap );
			BitmapManager.recycleBitmap( mDropShadBitmap );
			mDropShadBitmap = null;
		}
		
		if ( showAllDebug ) { Log.v(TAG, "Release Complete" ); }
		
	}
	
	
	/**
	 * Reports page progress and page alerts back to the enclosing object, and writes the
	 * webviewIsActive flag that the timeout watcher reads.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		public MyWebChromeClient() {
			super();
		}
		
		@Override
		public void onProgressChanged(WebView view, int progress) {
			
			if ( showAllDebug ) {
				Log.e(TAG, " -------------> Progress Changed . . . . ["+progress+"]");
			}
			// Any progress event counts as activity for the timeout watcher, once the watcher's
			// 500 ms reset has passed.
			webviewIsActive=true;
			// 100 means the load is done, so the spinner hides; any other value, including 0,
			// shows it.
			if (progress == 100) {
				hideCircle();
			} else {
				showCircle();
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Returning true marks the message as handled here; it goes to the error log with its
			// line number.
			Log.e(TAG, "[Console] ["+cm.lineNumber()+"] ["+cm.message()+"]");
			return true;
		}

		@Override 
		public synchronized boolean onJsAlert(WebView view, final String url, final String message, final JsResult result) { 
		
			super.onJsAlert(view, url, message, result);
			if ( DEBUG ) { Log.i(TAG, "JS ALERT ["+url+"]  ["+message+"]"); }
			
			// An alert also counts as activity and hides the spinner.
			webviewIsActive=true;
			hideCircle();
	
			// The alert text is the command: the injected object's three functions send confirm,
			// login and cancel, matched without regard to case, and any text containing Confirm
			// url: carries a link.
			if ( message != null ) {
				// The exact word confirm is tested before the Confirm url: containment test, so
				// only the bare word leads to onRegister.
				if ( message.equalsIgnoreCase("confirm") ) {

					result.confirm();
					if ( mDelegate != null ) {
						mDelegate.onRegister();
					}
	
				} else if ( message.equalsIgnoreCase("login") ) {
	
					result.confirm();
					if ( mDelegate != null ) {
						mDelegate.onLogin();
					}
					
				} else if (StringUtils.containsIgnoreCase(message, "Confirm url:")){
					
					// **
					//		Open the url given in the alert message
					// **
					
					// Get the index for where the url starts
					int start_index= message.indexOf("'");					
					
					if ( DEBUG ) { Log.e(TAG, "Start Index ["+start_index+"]"); }

					// Get the substring, leaving the last character off 
					String link = message.substring(start_index+1, (message.length()-1));

					// The link runs from just after the first single quote to one character before
					// the end, so Confirm url:'example.org' gives example.org; with no quote,
					// indexOf returns -1 and everything but the last character is used.
					if ( DEBUG ) { Log.e(TAG, "URL ["+link+"]"); }

					if ( ! link.startsWith("http://") && ! link.startsWith("https://") ){
						
						link = "http://"+link;
						
					}

					// Cleared on the shared static before the launch, and it stays false for later
					// readers until something sets it again.
					WebActivity.domainLockedNavigation=false;
					WorkerActivityLauncher wal = new WorkerActivityLauncher(mContext);
					wal.setTargetUrl(link);
					// The target URL is set before resumeWorkerActivity, so the website launch
					// state has a link to open.
					wal.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_LAUNCH_WEBSITE);
					
					// **
					//		Set the Playa State
					// **
					mPrefs.playaState(1);
					
					// Ends the same way as a cancel alert: the alert is cancelled and the delegate
					// gets onCancel.
					result.cancel();
					
					// Done with the URL launching, just return now
					if ( mDelegate != null ) {
						mDelegate.onCancel();
					}
					
				} else if ( message.equalsIgnoreCase("cancel") ) {
	
					result.cancel();
					if ( mDelegate != null ) {
						mDelegate.onCancel();
					}
					
				} else {
					// Any other text is acknowledged with no delegate call.
					result.confirm();
				}
			}
			// Returning true tells the WebView the alert was handled here, so it shows no dialog.
			return true; 
		}		
		
	}
	/**
	 * Injects the command object into pages, reveals the view when a page finishes and reports
	 * load errors as toasts.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url){

			if ( DEBUG ) { Log.d(TAG, "Injecting javascript for login interface onLoadResource"); }

			// Defines __ZalririaAppObject, whose openLogin, openRegister and dismiss functions
			// raise the alerts login, confirm and cancel that onJsAlert acts on; it runs on every
			// resource load and redefines the object on the current page each time.
			view.loadUrl("javascript:var __ZalririaAppObject = new Object();"
					+ "__ZalririaAppObject.openLogin = function() {console.log(\"Sign In\");alert(\"login\");};"
					+ "__ZalririaAppObject.openRegister = function() {console.log(\"Register\");alert(\"confirm\");};"
					+ "__ZalririaAppObject.dismiss = function() {console.log(\"Dismiss\");alert(\"cancel\");};");
		}
		
		@Override
		public void onPageFinished(WebView view, String url){
			
			Log.d(TAG, "Welcome Page Finished Loading");
			// Posted at the front of the queue so the reveal runs before other pending handler
			// work; it undoes the INVISIBLE set in setupWebViewBits.
			mHandler.postAtFrontOfQueue( new Runnable() {
			    @Override
			    public void run() {
			    	
			    	mWebView.setVisibility(View.VISIBLE);

			    }
			});
			
			super.onPageFinished(view,url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
			// A null or none network speed preference is treated as offline and gets a long
			// centred toast; any other value shows the WebView's error description in a short
			// toast.
			if ( mPrefs.networkSpeed() == null || mPrefs.networkSpeed().equalsIgnoreCase("none") ) {
				
				//
				//     Show and log a 'no network' message
				//
				Log.d(TAG, "*** No Network Access Detected ");
				Toast	toast = Toast.makeText(mContext, "Loading Playground without Network Connection", Toast.LENGTH_LONG);				
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			} else {
			
				Log.d(TAG, "*** Error ["+description+"] ["+failingUrl+"]");
				Toast.makeText(mContext, description, Toast.LENGTH_SHORT ).show();
				
			}
		}


	}

	/*
	 * This section is used to keep the welcome/plash screens from trapping the user.
	 * 
	 * If the nag/promo screens have data coming in but invisible buttons (without controlling the flip of the plash screen), they'll likely be trapped.
	 * 
	 * If the webview shows no activity before the timeout, the delegate is told to cancel the welcome screen
	 * 
	 */
	public boolean webviewIsActive=false;
	
	public void showWebView() {

		
	}
	/**
	 * Must be called on the web view's thread because it loads the placeholder page directly; the
	 * waiting happens on a separate thread.
	 */
	public void setNetworkFailureTimer(final int seconds) {
		
		// ***
		//    Show the 'wait' message right away
		// ***
		showWaitingForNagScreenMessage();
		
		// **
		//		Launch Promo Screen Finished Timer
		// **
		Runnable job = new Runnable() {
			
			public void run() {
				// Renamed with its thread id, so each watcher can be told apart in logs and thread
				// dumps.
				Thread.currentThread().setName("PromoScreenWatcher-"+Thread.currentThread().getId());
				// The flag is cleared only after this first half second, so activity reported
				// before then does not count toward the window.
				try { Thread.sleep(500); } catch (InterruptedException e) { }
				webviewIsActive=false;
				// With seconds set to 6, the check runs about 6.5 seconds after the call; an
				// interrupt ends either sleep early, and the check then runs at once.
				try { Thread.sleep(seconds*1000); } catch (InterruptedException e) { }
				// onProgressChanged and onJsAlert set the flag on the handler's thread; if neither
				// fired during the window, onCancel is posted ahead of other queued work.
				if ( ! webviewIsActive ) {
					
					Log.e(TAG, "WebView timed out . . . ");
					mHandler.postAtFrontOfQueue( new Runnable() {
					    @Override
					    public void run() {
					    	
					    	if ( mDelegate != null ) {
					    		Log.e(TAG, "  Proceeding with launch");
					    		mDelegate.onCancel();
					    	}

					    }
					});

				}
			}
		};
		// Runs the watcher off the calling thread, so its sleeps never block the handler's thread.
		this.execute (job);
		
	}
	
	/**
	 * Each call makes its own one-thread executor; shutdown right after submit still lets the
	 * queued task finish, after which the thread ends, so no executor keeps running. Returns true
	 * once the task is submitted.
	 */
	public boolean execute(Runnable command) {
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		if ( executor == null ) {
			
			return false;
			
		} else {
			
			executor.submit(command);
			executor.shutdown();
			return true;
			
		}

	}
}
