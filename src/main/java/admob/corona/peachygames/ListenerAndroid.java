/*
 * Listener that reports ad events only on the device screen. Each callback updates the wrapper's
 * interstitial loaded flag through the base class and, when debug logging is on, shows a short
 * toast. In debug mode a load also records the banner height in the wrapper.
 */
package admob.corona.peachygames;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

public class ListenerAndroid extends ListenerBase {

	private Activity mActivity = null;
	
	// constructor
	public ListenerAndroid(AdmobWrapper AdmobWrapper, String AdType) {
		super(AdmobWrapper, AdType);
		mActivity = AdmobWrapper.getAndroidActivity();
	}

	@Override
	public void onAdLoaded() {		

		// Runs before the debug check, so the loaded flag is set whatever the logging setting.
		SetInterstitalLoadedStatus(true);
		
		if (IsDebug()) {
			
			// get the height of the banner if we are called for a banner
			if (mAdType == "banner" && mAdmobWrapper.getBannerView() != null)
			{
				AdSize adSize = mAdmobWrapper.getBannerView().getAdSize();
				mAdmobWrapper.LastBannerHeight = adSize.getHeightInPixels(mActivity);
			}
						
			Toast.makeText(mActivity, "onAdLoaded() " + mAdmobWrapper.LastBannerHeight, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		SetInterstitalLoadedStatus(false);
		if (IsDebug()) {
			// The toast shows the message for codes 0 to 3 and an empty string for any other code.
			String err = super.translateErrorCode(errorCode);
			Toast.makeText(mActivity, String.format("onAdFailedToLoad(%s)",err), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onAdOpened() {
		SetInterstitalLoadedStatus(false);
		if (IsDebug()) {
			Toast.makeText(mActivity, "onAdOpened()", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAdClosed() {
		SetInterstitalLoadedStatus(false);
		if (IsDebug()) {
			Toast.makeText(mActivity, "onAdClosed()", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onAdLeftApplication() {
		SetInterstitalLoadedStatus(false);
		if (IsDebug()) {
			Toast.makeText(mActivity, "onAdLeftApplication()", Toast.LENGTH_SHORT).show();
		}
	}
	
};
