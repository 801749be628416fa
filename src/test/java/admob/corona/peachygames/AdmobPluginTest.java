/*
 * Drives the admob Lua module end to end. Each test runs Lua through lua(), which also lets the
 * main looper deliver the callbacks that the stub SDK posts. It then checks the Android side: the
 * content view's children, the AdRequest the stub AdView kept, MobileAds' app id, toasts and logs.
 * It also checks the Lua side: return values and the events table. The chunks rely on the Lua
 * globals listener and events. Each recorded event reads as four colon-separated parts, as in
 * adsRequest:banner:loaded:, where the last part is empty.
 */
package admob.corona.peachygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AdmobPluginTest extends PluginTestBase {
    /**
     * Prefix for chunks that need a ready plugin; it passes the global listener, so events get
     * recorded.
     */
    private static final String INIT = "admob.init(listener, {admob_app_id = 'ca-app-pub-1'}) ";
    /**
     * Gives an empty string when nothing was recorded, which several tests assert.
     */
    private static final String EVENTS = "return table.concat(events, ';')";

    private ViewGroup content() {
        return controller.get().findViewById(android.R.id.content);
    }

    /** The one banner in the content view, inside its wrapper. */
    private AdView banner() {
        // The content view must hold exactly one child, a wrapper whose first child is the AdView.
        // A second banner left behind by show_b would fail here.
        assertEquals(1, content().getChildCount());
        return (AdView) ((ViewGroup) content().getChildAt(0)).getChildAt(0);
    }

    private int bannerGravity() {
        // Gravity lives on the wrapper's FrameLayout params, not on the AdView itself.
        return ((FrameLayout.LayoutParams) content().getChildAt(0).getLayoutParams()).gravity;
    }

    @Test
    public void requireRegistersEveryFunction() {
        // The names come back sorted, so adding or renaming a Lua function changes this expected
        // string.
        assertEquals("get_banner_height,get_device_type,get_display_density,hide_b,init,is_loaded_i,load_i,show_b,show_i", requiredFunctions("admob.corona.peachygames"));
    }

    @Test
    public void callsBeforeInitDoNothing() {
        // select('#', ...) counts returned values, so "00" means both getters return nothing at
        // all before init, not even nil.
        assertEquals("00", lua("admob.load_i('ca-i') admob.show_i() admob.show_b('ca-b', 'banner', 'left', 'top')"
                + " admob.hide_b() return select('#', admob.is_loaded_i()) .. select('#', admob.get_banner_height())"));
        assertEquals(0, content().getChildCount());
        assertEquals("", lua(EVENTS));
    }

    @Test
    public void initOptionsShapeTheAdRequest() {
        // The expected test device id below is derived from this ANDROID_ID, so the two must
        // change together.
        Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        lua("admob.init(listener, {admob_app_id = 'ca-app-pub-1', test_mode = true, child_directed = true,"
                + " google_designed_for_families = true, content_rating = 'L1'}) admob.show_b('ca-b', 'banner', 'left', 'top')");
        assertEquals("ca-app-pub-1", MobileAds.getAppId());
        AdRequest request = banner().getLastRequest();
        assertEquals(List.of("90DAD17FCFF9DC007EECF3757E79146E"), request.testDevices);
        assertEquals(Boolean.TRUE, request.childDirected);
        assertTrue(request.designedForFamilies);
        // content_rating 'L1' reaches the request as the extra "G".
        assertEquals("G", request.networkExtras.get(AdMobAdapter.class).getString("max_ad_content_rating"));
    }

    @Test
    public void wronglyTypedOptionsKeepTheirDefaults() {
        // Every option here has a non-matching type, except content_rating, which has a different
        // string.
        lua("admob.init(listener, {admob_app_id = {}, test_mode = 'yes', child_directed = 1,"
                + " google_designed_for_families = 'no', content_rating = 'L2'}) admob.show_b('ca-b', 'banner', 'left', 'top')");
        // A non-string app id leaves the app id as the empty string.
        assertEquals("", MobileAds.getAppId());
        AdRequest request = banner().getLastRequest();
        assertTrue(request.testDevices.isEmpty());
        // null means tagForChildDirectedTreatment was never called, because the stub field starts
        // as null.
        assertEquals(null, request.childDirected);
        // designed_for_families stays true when its value is not a boolean, so true is its
        // default.
        assertTrue(request.designedForFamilies);
        // 'L2' ends up as "PG".
        assertEquals("PG", request.networkExtras.get(AdMobAdapter.class).getString("max_ad_content_rating"));
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        lua(INIT + "admob.load_i('ca-i')");
        // The load is only posted, but lua() idles the looper after the chunk, so the loaded event
        // is already recorded here.
        assertEquals("true adsRequest:interstitial:loaded:", lua("return tostring(admob.is_loaded_i()) .. ' ' .. table.concat(events, ';')"));
        lua("admob.show_i()");
        // show_i uses up the loaded ad: is_loaded_i turns false, and the stub's onAdOpened and
        // onAdClosed become shown and closed.
        assertEquals("false adsRequest:interstitial:loaded:;adsRequest:interstitial:shown:;adsRequest:interstitial:closed:",
                lua("return tostring(admob.is_loaded_i()) .. ' ' .. table.concat(events, ';')"));
    }

    @Test
    public void withoutListenerEventsAreDroppedAndATableListenerGetsThem() {
        lua("admob.init(nil, {}) admob.load_i('ca-i')");
        // With a nil listener the ad still loads, but no event is recorded, so the result is
        // exactly "true".
        assertEquals("true", lua("return tostring(admob.is_loaded_i()) .. table.concat(events, ';')"));
        // A table listener has its adsRequest field called with the table and the event. Here it
        // forwards the event to the global listener.
        lua("admob.init({adsRequest = function(self, event) listener(event) end}, {}) admob.load_i('ca-i')");
        assertEquals("adsRequest:interstitial:loaded:", lua(EVENTS));
    }

    @Test
    public void bannerShowsInContentViewThenHides() {
        lua(INIT + "admob.show_b('ca-b', 'large_banner', 'center', 'bottom')");
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, bannerGravity());
        // large_banner is 320 by 100 dp. At the default density of 1 this gives 100 pixels.
        assertEquals("100 adsRequest:banner:loaded:", lua("return admob.get_banner_height() .. ' ' .. table.concat(events, ';')"));
        lua("admob.hide_b()");
        assertEquals(0, content().getChildCount());
        // Hiding resets the reported height to zero.
        assertEquals("0", lua("return admob.get_banner_height()"));
        // a load callback that arrives after the hide finds no banner
        AdmobWrapper admob = new AdmobWrapper(controller.get(), new AdmobWrapper.AdmobParams());
        // This wrapper was built directly and never showed a banner, so onAdLoaded has no view to
        // measure.
        new ListenerCorona(admob, "banner").onAdLoaded();
        assertEquals(0, admob.LastBannerHeight);
    }

    @Test
    public void bannerTypeAndPositionChooseSizeAndGravity() {
        lua(INIT + "admob.show_b('ca-b', 'banner', 'left', 'top')");
        assertSame(AdSize.BANNER, banner().getAdSize());
        // The third argument sets the horizontal gravity and the fourth the vertical.
        assertEquals(Gravity.TOP | Gravity.LEFT, bannerGravity());
        // each show_b replaces the banner before it
        lua("admob.show_b('ca-b', 'full_banner', 'right', 'bottom')");
        assertSame(AdSize.FULL_BANNER, banner().getAdSize());
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, bannerGravity());
        lua("admob.show_b('ca-b', 'smart_banner', 'middle', 'side')");
        assertSame(AdSize.SMART_BANNER, banner().getAdSize());
        // The unlisted values 'middle' and 'side' end up as TOP|RIGHT.
        assertEquals(Gravity.TOP | Gravity.RIGHT, bannerGravity());
        // Smart banner height is AUTO_HEIGHT. The default screen falls in the stub's 400 to 720 dp
        // band, so it is 50 dp, which is 50 pixels at density 1.
        assertEquals("50", lua("return admob.get_banner_height()"));
        lua("admob.show_b('ca-b', 'huge', 'left', 'top')");
        // An unknown banner type falls back to SMART_BANNER.
        assertSame(AdSize.SMART_BANNER, banner().getAdSize());
        lua("admob.show_b('ca-b', 'dynamic', 'left', 'top')");
        // 'dynamic' builds a custom size of 320 dp width with AUTO_HEIGHT.
        assertEquals(320, banner().getAdSize().getWidth());
        assertEquals(AdSize.AUTO_HEIGHT, banner().getAdSize().getHeight());
    }

    @Test
    public void emptyBannerUnitIdGivesInvalidRequestError() {
        lua(INIT + "admob.show_b('', 'banner', 'left', 'top')");
        // The stub reports error code 1 for an empty unit id, and the plugin sends its translated
        // message as the event's last part.
        assertEquals("adsRequest:banner:error:The ad request was invalid; for instance, the ad unit ID was incorrect.", lua(EVENTS));
    }

    @Test
    public void errorCodesMapToMessages() {
        // A null wrapper is enough here, since only the code-to-message table is exercised.
        ListenerBase listener = new ListenerBase(null, "banner");
        assertTrue(listener.translateErrorCode(0).startsWith("Something happened internally"));
        assertTrue(listener.translateErrorCode(1).startsWith("The ad request was invalid"));
        assertTrue(listener.translateErrorCode(2).startsWith("The ad request was unsuccessful due to network"));
        assertTrue(listener.translateErrorCode(3).startsWith("The ad request was successful, but no ad"));
        // Codes outside 0 to 3 give an empty message.
        assertEquals("", listener.translateErrorCode(4));
    }

    @Test
    public void bannerClickReportsShownAndExiting() {
        lua(INIT + "admob.show_b('ca-b', 'banner', 'left', 'top')");
        // The stub's click handler calls onAdOpened and then onAdLeftApplication, which arrive as
        // shown and exiting.
        banner().performClick();
        assertEquals("adsRequest:banner:loaded:;adsRequest:banner:shown:;adsRequest:banner:exiting:", lua(EVENTS));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void densityPhoneAndBannerHeightInPixels() {
        assertEquals("2 phone", lua(INIT + "admob.show_b('ca-b', 'banner', 'left', 'top')"
                + " return admob.get_display_density() .. ' ' .. admob.get_device_type()"));
        // xhdpi has density 2, so the 50 dp banner is 100 pixels.
        assertEquals("100", lua("return admob.get_banner_height()"));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsTablet() {
        // The large screen qualifier makes the device type tablet.
        assertEquals("tablet", lua(INIT + "return admob.get_device_type()"));
    }

    @Test
    public void lifecyclePausesResumesAndReleasesTheListener() {
        lua(INIT + "admob.show_b('ca-b', 'banner', 'left', 'top')");
        AdView adView = banner();
        controller.pause();
        // Activity pause and resume reach the AdView's pause and resume.
        assertTrue(adView.isPaused());
        controller.resume();
        assertFalse(adView.isPaused());
        lua("admob.load_i('ca-i')");
        assertEquals("adsRequest:banner:loaded:;adsRequest:interstitial:loaded:", lua(EVENTS));
        controller.pause().stop().destroy();
        assertTrue(adView.isDestroyed());
        lua("admob.load_i('ca-i')");
        // After destroy, load_i adds no event: the list still ends with the earlier interstitial
        // load.
        assertEquals("adsRequest:banner:loaded:;adsRequest:interstitial:loaded:", lua(EVENTS));
    }

    @Test
    public void activityWithOwnLayoutAndAndroidListener() {
        // A plain Activity, not CoronaActivity, checks that the wrapper works without Lua, given
        // its own layout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        AdmobWrapper.AdmobParams params = new AdmobWrapper.AdmobParams();
        params.debugLog = true;
        AdmobWrapper admob = new AdmobWrapper(activity, layout, params);
        admob.InitAdmob();
        admob.InitBanner(new ListenerAndroid(admob, "banner"));
        admob.ShowBanner("ca-b", "banner", "center", "top");
        // The banner load is posted, so the looper must run before the toast exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(admob.getBannerView(), ((ViewGroup) layout.getChildAt(0)).getChildAt(0));
        // ListenerAndroid shows the callback name and the banner height, which is 50 pixels at
        // density 1.
        assertEquals("onAdLoaded() 50", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugLogSwitchesThePluginLog() {
        // debug_log in init sets the plugin's static log switch, so off yields no AdmobHelper
        // lines at all.
        lua("admob.init(listener, {debug_log = false}) admob.show_b('ca-b', 'banner', 'left', 'top')");
        assertEquals("", logs("AdmobHelper"));
        lua("admob.init(listener, {debug_log = true})");
        assertTrue(logs("AdmobHelper").contains("Admob init: test_mode=false"));
    }
}
