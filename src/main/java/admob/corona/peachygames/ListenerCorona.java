package admob.corona.peachygames;

import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

/**
 * Forwards every ad event to Lua through LuaLoader.dispatchEvent with a phase of "loaded",
 * "error", "shown", "closed" or "exiting".
 */
public class ListenerCorona extends ListenerBase {

	// constructor
	public ListenerCorona(AdmobWrapper AdmobWrapper, String AdType) {
		super(AdmobWrapper, AdType);
		mActivity = AdmobWrapper.getAndroidActivity();
	}

	@Override
	public void onAdLoaded() {		
		
		SetInterstitalLoadedStatus(true);
		
		// get the height of the banner if we are called for a banner that was not hidden meanwhile
		if (mAdType == "banner" && mAdmobWrapper.getBannerView() != null)
		{
			AdSize adSize = mAdmobWrapper.getBannerView().getAdSize();
			mAdmobWrapper.LastBannerHeight = adSize.getHeightInPixels(mActivity);
		}
		
		// broadcast event to Corona
		LuaLoader.dispatchEvent("",mAdType,"loaded");
		
		// log 
		if (IsDebug()) {
			String logMessage = String.format("%s -> onAdLoaded()", mAdType);
			Toast.makeText(mActivity, logMessage, Toast.LENGTH_SHORT).show();
			AdmobHelper.Log.logLine(logMessage);
		}
		
		// send to base
		super.onAdLoaded();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		SetInterstitalLoadedStatus(false);
		
		// broadcast to corona
		String err = super.translateErrorCode(errorCode);
		// For an unknown error code the message is empty, so Lua receives only the "error" phase.
		LuaLoader.dispatchEvent(err,mAdType,"error");
		
		// log
		if (IsDebug()) {
			String logMessage = String.format("%s -> onAdFailedToLoad(%s)",mAdType,err);
			Toast.makeText(mActivity, logMessage, Toast.LENGTH_SHORT).show();
			AdmobHelper.Log.logLine(logMessage);
		}
		
		// send to base
		super.onAdFailedToLoad(errorCode);
	}
	
	@Override
	public void onAdOpened() {
		SetInterstitalLoadedStatus(false);
		
		// broadcast to corona
		LuaLoader.dispatchEvent("",mAdType,"shown");

		// logging
		if (IsDebug()) {
			String logMessage = String.format("%s -> onAdOpened()",mAdType);
			Toast.makeText(mActivity, logMessage, Toast.LENGTH_SHORT).show();
			AdmobHelper.Log.logLine(logMessage);
		}
		
		// send to base
		super.onAdOpened();
	}

	@Override
	public void onAdClosed() {
		SetInterstitalLoadedStatus(false);
		
		// broadcast to corona
		LuaLoader.dispatchEvent("",mAdType,"closed");
		
		// logging
		if (IsDebug()) {
			String logMessage = String.format("%s -> onAdClosed()",mAdType);
			Toast.makeText(mActivity, logMessage, Toast.LENGTH_SHORT).show();
			AdmobHelper.Log.logLine(logMessage);
		}
			
		// send to base
		super.onAdClosed();
	}
	
	@Override
	public void onAdLeftApplication() {
		SetInterstitalLoadedStatus(false);
		
		// broadcast to corona
		LuaLoader.dispatchEvent("",mAdType,"exiting");
	
		// log
		if (IsDebug()) {
			String logMessage = String.format("%s -> onAdLeftApplication()",mAdType);
			Toast.makeText(mActivity, logMessage, Toast.LENGTH_SHORT).show();
			AdmobHelper.Log.logLine(logMessage);
		}

		// send to base
		super.onAdLeftApplication();
	}

};
