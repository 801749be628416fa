/*
 * Bridges a host activity to the Google Mobile Ads SDK, managing one interstitial and one banner
 * at a time and reporting each through a ListenerBase. InitAdmob must succeed first: every Init,
 * Load, Show, Hide, Destroy, Resume and Pause method returns at once while the initialized flag is
 * false. View and ad work is posted with runOnUiThread, so the banner view, wrapper layout and
 * interstitial fields change on the UI thread even when callers run elsewhere. Each banner sits in
 * a transparent FrameLayout added to a root view group and placed by a gravity built from position
 * strings. One shared helper builds every ad request from the AdmobParams flags.
 */
package admob.corona.peachygames;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdmobWrapper {

	/**
	 * Held by reference and read again by PrepareAdRequest on each request and by
	 * ListenerBase.IsDebug, so later changes to its fields apply to later requests.
	 */
	private AdmobParams mParams						= null;
	private Activity mAndroidActivity				= null;
	
	private AdView mBannerAdView					= null;
	/**
	 * Set only by InitAdmob; while false, the ad methods and ValidateBannerConfig return without
	 * doing anything.
	 */
	private boolean mAdmobInitialized				= false;
	private InterstitialAd mInterstitial 			= null;
	private ListenerBase mInterstitialListener 		= null;
	/**
	 * Written by ListenerBase.SetInterstitalLoadedStatus for listeners of the interstitial type,
	 * cleared by ShowInterstitial, and read through IsLoaded.
	 */
	public boolean IsInterstitialLoaded				= false;
	
	/**
	 * Parent of the banner wrapper: either the activity's content view from GetRootViewGroup or a
	 * layout passed to the second constructor.
	 */
	private ViewGroup mRootViewGroup 				= null;
	private FrameLayout mBannerWrapperLayout 		= null;
	private ListenerBase mBannerListener 			= null;
	
	/**
	 * Banner height in pixels, set by listeners from the loaded banner's AdSize and reset to 0 by
	 * HideBanner.
	 */
	public	int	LastBannerHeight					= 0;

	// constructor
	public AdmobWrapper(Activity Activity, AdmobParams Params) {
		mParams = Params;
		mAndroidActivity = Activity;
		AdmobHelper.Log.DebugLog = Params.debugLog;
		// Looked up once here, so the activity's window must already hold its content view;
		// otherwise this stays null.
		mRootViewGroup = GetRootViewGroup();
	}
	
	// constructor
	public AdmobWrapper(Activity Activity, FrameLayout RootViewLayout, AdmobParams Params) {
		mParams = Params;
		mAndroidActivity = Activity;
		AdmobHelper.Log.DebugLog = Params.debugLog;
		// The given layout replaces the content view lookup, so banners are added to it instead.
		mRootViewGroup = RootViewLayout;
	}
	
	public Activity getAndroidActivity() {
		return mAndroidActivity;
	}
	
	public AdView getBannerView() {
		return mBannerAdView;
	}
	
	public AdmobParams getAdmobParams() {
		return mParams;
	}
	
	public void InitAdmob() {
		
		// Any exception from the SDK leaves the flag false, so every later ad call becomes a no-op
		// rather than failing.
		try {
			// init admob
			MobileAds.initialize(mAndroidActivity, mParams.admobAppId);
			
			// log it
			AdmobHelper.Log.logLine("Initialized admob, admob app id: %s", 
					mParams.admobAppId);
			
			// we are initalized
			mAdmobInitialized = true;
			
		}
		catch (Exception ex) {
			mAdmobInitialized = false;
		}
		
	}
	
	/**
	 * Only stores the listener; LoadInterstitial builds a new interstitial each time and attaches
	 * it. Both are posted to the UI thread in call order, so a load requested after this sees the
	 * listener.
	 */
	public void InitInterstitial(final ListenerBase InterstitialListener) {
		
		if (!mAdmobInitialized) {
			return;
		}
		
		mAndroidActivity.runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				AdmobHelper.Log.logLine("Initialize interstital");
				mInterstitialListener = InterstitialListener;
			}
			
		});
		
	}

	/**
	 * Builds a new InterstitialAd on every call, replacing any earlier one, and starts its load on
	 * the UI thread; the outcome reaches the listener saved by InitInterstitial.
	 */
	public void LoadInterstitial(final String InterstitialUnitId) {
		
		if (!mAdmobInitialized) {
			return;
		}
		
		mAndroidActivity.runOnUiThread(new Runnable() {
			
			@Override 
			public void run() {	
				
				// bad id: the listener gets the invalid request error, as for a blank banner id
				if (InterstitialUnitId.isEmpty()) {
					// Code 1 makes translateErrorCode return the invalid request message, and no
					// request goes to the SDK.
					mInterstitialListener.onAdFailedToLoad(1);
					return;
				}
				
				// create a new instance of the interstitial
				mInterstitial = new InterstitialAd(mAndroidActivity);
				mInterstitial.setAdListener(mInterstitialListener);
				mInterstitial.setAdUnitId(InterstitialUnitId);
				
				// initialized
				if (mInterstitial != null) {
					// load interstitial
					AdmobHelper.Log.logLine("Loading interstital. InterstitialId=%s", 
							InterstitialUnitId);
					
					// create ad request
					AdRequest adRequest = PrepareAdRequest().build();
					
					// load ad 
					mInterstitial.loadAd(adRequest);
				} 
				else {
					AdmobHelper.Log.logLine("You must call init() before loading and interstitial");
				}
			}
		});
		
	}

	public void ShowInterstitial() {
	
		if (!mAdmobInitialized) {
			return;
		}
		
		// Cleared on the calling thread before the show is posted, so IsLoaded returns false at
		// once even though the show runs later on the UI thread.
		IsInterstitialLoaded = false;
		
		AdmobHelper.Log.logLine("Showing interstital");
	
		mAndroidActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Nothing happens if LoadInterstitial has not yet built an interstitial.
				if (mInterstitial != null) {
					mInterstitial.show();
				}
				
			}
			
		});
		
	}

	public boolean IsLoaded() { 
		return IsInterstitialLoaded; 
	}
	
	// banner methods
	public void InitBanner(ListenerBase BannerListener) 
	{
		if (!mAdmobInitialized) {
			return;
		}
		
		AdmobHelper.Log.logLine("Initialize banner.");
		// Stored on the calling thread; ShowBanner attaches it to each AdView it creates, so a
		// listener set later does not reach a banner already shown.
		mBannerListener = BannerListener;
	}
	
	/**
	 * Any existing banner is hidden first, on the UI thread, where the new wrapper is then added.
	 * A banner from an earlier call that was still queued is hidden there too.
	 */
	public void ShowBanner(final String bannerId, final String bannerType, final String horizonalPosition, final String verticalPosition)
	{
		if (!mAdmobInitialized) {
			return;
		}
		
		AdmobHelper.Log.logLine("Show banner called. bannerUnitID=%s showBannerType=%s verticalPosition=%s horizonalPosition=%s  ", 
				bannerId,
				bannerType,
				verticalPosition,
				horizonalPosition);
		// send warnings if anything is invalid
		ValidateBannerConfig(bannerId,verticalPosition,horizonalPosition);
		
		// run on ui thread on android
		mAndroidActivity.runOnUiThread(new Runnable() {	
			
			@Override
			public void run() {	
		
				// an existing banner is hidden at once, as this already runs on the UI thread
				if (mBannerAdView != null) {
					HideBanner();
				}
				
				// add a layout to the view that we can move 
				mBannerWrapperLayout = new FrameLayout(mAndroidActivity);
				// The wrapper wraps its content and carries the gravity within the root; for
				// example bottom and center give Gravity.BOTTOM | Gravity.CENTER.
				FrameLayout.LayoutParams wrapperParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				wrapperParams.gravity = GetBannerPosition(verticalPosition, horizonalPosition);
				mBannerWrapperLayout.setBackgroundColor(Color.TRANSPARENT);
				mRootViewGroup.addView(mBannerWrapperLayout,wrapperParams);
				
				// create the banner view
				mBannerAdView = new AdView(mAndroidActivity);
				// Used as given even when blank; ValidateBannerConfig only logs that case.
				mBannerAdView.setAdUnitId(bannerId);
				// The bannerType string picks the size; dynamic gives the full screen width in dp
				// with automatic height.
				mBannerAdView.setAdSize(GetBannerSize(bannerType));
				mBannerAdView.setAdListener(mBannerListener);
				mBannerWrapperLayout.addView(mBannerAdView);
				
				// create ad request
				AdRequest adRequest = PrepareAdRequest().build();
				
				// load ad 
				mBannerAdView.loadAd(adRequest);
			}
	
		});
	
	}

	/**
	 * Only logs problems and never stops ShowBanner, since GetBannerPosition and GetBannerSize
	 * apply the fallbacks. Case is ignored, so TOP or Center pass, but the strings are not trimmed
	 * here, so "top " is reported invalid while GetBannerPosition still places it at the top.
	 */
	private void ValidateBannerConfig(String bannerUnitID, String vPosition,String hPosition) {

		if (!mAdmobInitialized) {
			return;
		}
		
		// bad id
		if (bannerUnitID.isEmpty()) {
			AdmobHelper.Log.logLine("ERROR: BannerUnitID Unit ID is blank, either provide a default or initiaze with an appropriate overload!");
		}
		
		// invalid vertical position
		boolean vPositionValid = vPosition.equalsIgnoreCase("top") || vPosition.equalsIgnoreCase("bottom");
		if (vPosition.isEmpty() || vPositionValid == false) {
			AdmobHelper.Log.logLine("ERROR: Invalid vertical position, must be set to top or bottom");
		}
		
		// invalid horizontal position
		boolean hPositionValid = hPosition.equalsIgnoreCase("left") 
				|| hPosition.equalsIgnoreCase("center")
				|| hPosition.equalsIgnoreCase("right");
		if (hPosition.isEmpty() || hPositionValid == false) {
			AdmobHelper.Log.logLine("ERROR: Invalid horizontal position, must be set to left, center or right");
		}
	}

	public void HideBanner() 
	{

		if (!mAdmobInitialized) {
			return;
		}
		
		// Checked on the calling thread before anything is posted, so a banner whose creation is
		// still queued on the UI thread is not hidden by this call.
		if (mBannerAdView == null) {
			AdmobHelper.Log.logLine("Can't hide the banner, show() must be called first");
			return;
		}
		
		AdmobHelper.Log.logLine("Hide banner called.");
		mAndroidActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {	
				// Stays 0 until a listener records the height of the next loaded banner.
				LastBannerHeight = 0;
				if (mRootViewGroup != null) {
					// Order: wrapper out of the root, AdView out of the wrapper, then the AdView
					// is destroyed and both fields cleared so ShowBanner can build a new pair.
					mRootViewGroup.removeView(mBannerWrapperLayout);
				}
				if (mBannerWrapperLayout != null && mBannerAdView != null) {
					mBannerWrapperLayout.removeView(mBannerAdView);
					mBannerWrapperLayout = null;
				}
				if (mBannerAdView != null) {
					mBannerAdView.destroy();
					mBannerAdView = null;
				}
			}
			
		});
	}

	/**
	 * Destroys and clears only the AdView; the wrapper layout and LastBannerHeight are left as
	 * they are.
	 */
	public void DestroyBanner() 
	{
		if (!mAdmobInitialized) {
			return;
		}
		
		mAndroidActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				if (mBannerAdView != null) {
					mBannerAdView.destroy();
					mBannerAdView = null;
				}
				
			}
			
		});
 		
	}
	
	/**
	 * Passes the resume on to the current AdView on the UI thread and does nothing when there is
	 * no banner.
	 */
	public void ResumeBanner() 
	{
		
		if (!mAdmobInitialized) {
			return;
		}
		
		mAndroidActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (mBannerAdView != null) {
					mBannerAdView.resume();
				}
			
			}
	
		});
		
	}
	
	/**
	 * Counterpart of ResumeBanner, likewise a no-op when no banner exists.
	 */
	public void PauseBanner() 
	{

		if (!mAdmobInitialized) {
			return;
		}
		
		mAndroidActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (mBannerAdView != null) {
					mBannerAdView.pause();
				}
				
			}
		
		});
		
	}

	// private methods
	private AdRequest.Builder PrepareAdRequest() {  
		// A new builder is made per request, so the flags below are read afresh from mParams each
		// time; callers call build().
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
				
		// tag child directed?
		if (mParams.childDirected) {
		 adRequestBuilder.tagForChildDirectedTreatment(true);
		 AdmobHelper.Log.logLine("Setting tagForChildDirectedTreatment to TRUE");
		}
		
		// if we are running in test mode add test devices
		if (mParams.testMode) {
			// Registers this device under the uppercase MD5 hex of its ANDROID_ID, as computed by
			// getDeviceId.
			String deviceId = getDeviceId();
			adRequestBuilder.addTestDevice(deviceId);
			AdmobHelper.Log.logLine("Set test mode to TRUE. deviceId=%s",deviceId);
		}
		
		// is this designed for famlies?
		if (mParams.googleDesignedForFamilies) {
			adRequestBuilder.setIsDesignedForFamilies(true);
			AdmobHelper.Log.logLine("Setting isDesigedForFamilies to TRUE");	
		}
		
		// Used only for the log line below; any rating other than L1 or L2, including the default
		// empty string, adds no bundle.
		boolean crSet = false;
		
		// check for content rating onlyif set
		if ((mParams.contentRating != null)) {
			
			// CR L1 Set
			if (mParams.contentRating.equalsIgnoreCase("L1")){
				// L1 caps the max_ad_content_rating extra at G and L2 at PG; the two checks
				// exclude each other, so at most one bundle is added.
				Bundle bundle = new Bundle();
			    bundle.putString("max_ad_content_rating", "G");
			    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
			    crSet = true;
			    AdmobHelper.Log.logLine("Setting CR to L1");
			}
			
			// CR L2 Set
			if (mParams.contentRating.equalsIgnoreCase("L2")) {
				Bundle bundle = new Bundle();
				bundle.putString("max_ad_content_rating", "PG");
				adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
				crSet = true;
				AdmobHelper.Log.logLine("Setting CR to L2");
			}
			
		}
		
		// if not set
		if (crSet == false) {
			AdmobHelper.Log.logLine("Setting CR to OFF");
		}
		
		return adRequestBuilder;
	}

	/**
	 * Top and right are the defaults for strings that match nothing; for example "Bottom " trims
	 * and lowercases to bottom, and with "middle" the result is Gravity.BOTTOM | Gravity.RIGHT.
	 */
	private int GetBannerPosition(String vPosition, String hPosition)       
	{
		// setup output vars
		int bannerVertical = Gravity.TOP;
		int bannerHorizontal = Gravity.RIGHT;
		
		// asign built-in helper enums from the strings
		vPosition = vPosition.trim().toLowerCase();
		hPosition = hPosition.trim().toLowerCase();
		
		// determine position
		if (vPosition.equalsIgnoreCase("top")) {
			bannerVertical = Gravity.TOP;
		}
		else if (vPosition.equalsIgnoreCase("bottom")) {
			bannerVertical = Gravity.BOTTOM;
		}
		else {
			AdmobHelper.Log.logLine("ERROR: verticalPosition specified, defaulting to TOP. verticalPosition=%s",vPosition);
		}
		
		// determine horizontal position
		if (hPosition.equalsIgnoreCase("right")) {
			bannerHorizontal = Gravity.RIGHT;
		}
		else if (hPosition.equalsIgnoreCase("left")) {
			bannerHorizontal = Gravity.LEFT;
		}
		else if (hPosition.equalsIgnoreCase("center")) {
			bannerHorizontal = Gravity.CENTER;
		}
		else {
			AdmobHelper.Log.logLine("ERROR: horizonalPosition specified, defaulting to RIGHT. horizonalPosition=%s",hPosition);
		}
	
		// return gravity
		return bannerVertical | bannerHorizontal;
		
	}
	
	/**
	 * Walks from the window to the decor view to the view with android.R.id.content, logging the
	 * first missing step and returning null; the found view is cast to ViewGroup.
	 */
	private ViewGroup GetRootViewGroup() {
		ViewGroup rootView = null;
		Window window = mAndroidActivity.getWindow();
		if (window != null) {
			View decorView = window.getDecorView();
			if (decorView != null) {
				// find the content view
				View contentView = decorView.findViewById(android.R.id.content);
				if (contentView != null) {
					// keep the content view so we can put the banner in later
					rootView = (ViewGroup) contentView;
				}
				else
				{
					AdmobHelper.Log.logLine("Error in GetRootViewGroup rootView is NULL");
				}
			}
			else
			{
				AdmobHelper.Log.logLine("Error in GetRootViewGroup decorView is NULL");
			}
		}
		else
		{
			AdmobHelper.Log.logLine("Error in GetRootViewGroup window is NULL");
		}
		return rootView;
	}
	
	/**
	 * Unknown names fall back to SMART_BANNER, not the BANNER the variable starts with; for
	 * example "Large_Banner" lowercases to large_banner and gives LARGE_BANNER.
	 */
	private AdSize GetBannerSize(String adSize) {
		
		// default size
		AdSize adSizeResult = AdSize.BANNER;
		
		adSize = (adSize.toLowerCase()).trim();
		
		if (adSize.equalsIgnoreCase("dynamic")) {
			adSizeResult = GetDynamicBannerSize();
		}
		else if (adSize.equalsIgnoreCase("banner")) {
			adSizeResult = AdSize.BANNER;
		}
		else if (adSize.equalsIgnoreCase("full_banner")) {
			adSizeResult = AdSize.FULL_BANNER;
		}
		else if (adSize.equalsIgnoreCase("large_banner")) {
			adSizeResult = AdSize.LARGE_BANNER;
		}
		else if (adSize.equalsIgnoreCase("smart_banner")) {
			adSizeResult = AdSize.SMART_BANNER;
		}
		else
		{
			adSizeResult = AdSize.SMART_BANNER;
			AdmobHelper.Log.logLine("ERROR: bannerType was invalid, defaulting to SMART_BANNER. bannerType=%s",adSize);
		}
		
		return adSizeResult;
	}

	/**
	 * Falls back to BANNER when the window manager or default display is missing.
	 */
	private AdSize GetDynamicBannerSize() {
		
		// create an instance for building dynamic size
		AdSize adSize = AdSize.BANNER;
		
		// get the window manager
		WindowManager windowManager = mAndroidActivity.getWindowManager();
		
		// if successfull
		if (windowManager != null)
		{
			// get the default display
			Display display = windowManager.getDefaultDisplay();
			if (display != null)
			{
				// get the density and use that as a ratio for the width of the screen
				DisplayMetrics outMetrics = new DisplayMetrics (); 
				display.getMetrics(outMetrics);
				float density  = outMetrics.density;
				float widthPixels = outMetrics.widthPixels;
				// Pixels divided by density give dp: 1080 px at density 3.0 is 360 dp, and the int
				// cast below drops fractions, so 1080 at 2.625 gives 411, not 411.43.
				float widthDpi = widthPixels / density;
				
				// screen width in whole dp
				int screenWidth = (int)widthDpi;
				
				// return new size
				adSize = new AdSize(screenWidth, AdSize.AUTO_HEIGHT);
			}
			else
			{
				AdmobHelper.Log.logLine("Error in GetDynamicBannerSize defaultDisplay is NULL");
			}
		}
		else
		{
			AdmobHelper.Log.logLine("Error in GetDynamicBannerSize windowManager is NULL");
		}
	
		return adSize;
	}

	/**
	 * Settings holder filled by the caller before construction: the constructor copies debugLog
	 * into the logger, and the other fields are read for each request.
	 */
	public static class AdmobParams {
		public String admobAppId						= "";
		public boolean testMode							= false;
		public boolean googleDesignedForFamilies		= false;
		/**
		 * Matched against L1 and L2 ignoring case; null is allowed and means no rating.
		 */
		public String contentRating						= "";
		public boolean childDirected					= false;
		public boolean debugLog 						= false;
	}

	public String getDeviceId()
	{
		// get side android id
		String android_id = Settings.Secure.getString(mAndroidActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		// convert to MD5 hash
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Bytes are masked with 0xFF so negative values become 0 to 255 and then padded to two
			// hex digits (0x0A becomes 0a), giving 32 characters that are uppercased on return; if
			// MD5 is unavailable the result is the empty string.
			byte[] hash = md.digest(android_id.getBytes());
			StringBuffer hexString = new StringBuffer();
		    for (int i = 0; i < hash.length; i++) {
		    	String hex = Integer.toHexString(0xFF & hash[i]);
		    	while (hex.length() < 2)
		    	{
		    		hex = "0" + hex;
		    	}
		    	hexString.append(hex);
		    }
		    result = hexString.toString();
		    
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return result.toUpperCase(); 
	}
	
}
