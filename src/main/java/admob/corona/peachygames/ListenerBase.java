/*
 * Common base for the ad listeners: holds the wrapper and an ad type string and gives subclasses
 * the debug check, the interstitial flag update and error code translation. The callbacks it does
 * not override keep the SDK AdListener behaviour.
 */
package admob.corona.peachygames;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

public class ListenerBase extends AdListener {
	
	protected AdmobWrapper mAdmobWrapper = null;
	protected String mAdType = "";
	/**
	 * Not set here; ListenerCorona fills it from the wrapper, while ListenerAndroid keeps its own
	 * field of the same name.
	 */
	protected Activity mActivity = null;
	
	// constructor 
	public ListenerBase(AdmobWrapper AdmobWrapper, String AdType) {
		mAdmobWrapper = AdmobWrapper;
		mAdType = AdType;
	}
	
	public boolean IsDebug() { 
		if (mAdmobWrapper != null) {
			return mAdmobWrapper.getAdmobParams().debugLog; 
		}
		return false;
	}

	protected void SetInterstitalLoadedStatus(boolean IsLoaded) {
		// Only listeners created with the type interstitial change the wrapper's flag, so banner
		// events leave it alone.
		if (mAdType == "interstitial") {
			mAdmobWrapper.IsInterstitialLoaded = IsLoaded;
		}
	}

	protected String translateErrorCode(int errorCode) {
		String errorMessage = "";
		
		// Codes 0 to 3 map to messages; any other code gives the empty string.
		switch( errorCode ) 
		{
			case 0:
					errorMessage = "Something happened internally in the AdmobSDK; for instance, an invalid response was received from the ad server.";
					break;
			case 1:
					errorMessage = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
					break;
			case 2:
					errorMessage = "The ad request was unsuccessful due to network connectivity.";
					break;
			case 3:
					errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
					break;
		}
		
		return errorMessage;
	}
	
};
