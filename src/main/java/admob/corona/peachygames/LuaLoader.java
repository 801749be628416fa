/*
 * Exposes an AdMob interstitial and banner integration to Corona Lua scripts as a library of named
 * functions, and sends ad callbacks back to Lua as "adsRequest" events. invoke registers the
 * functions. init must run first, because it builds the AdmobWrapper that every other function
 * checks for through mAdmob. The listener reference and the task dispatcher are static, so the
 * static dispatchEvent can send events without a loader instance. Runtime lifecycle callbacks
 * rebind the dispatcher and pause, resume or destroy the banner.
 */
package admob.corona.peachygames;

import android.content.res.Configuration;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    /**
     * Used both to recognise the listener passed to init and as the name of every event that
     * dispatchEvent builds.
     */
    private static final String LuaEventName = "adsRequest";

    private AdmobWrapper mAdmob = null;
    /**
     * Null until the first load, start or resume callback, and replaced on each of them so events
     * reach the current Lua state.
     */
    private static CoronaRuntimeTaskDispatcher taskDispatcher = null;
    /**
     * Lua registry reference to the listener given to init, or -1 when none is held. It is static
     * so dispatchEvent can read it, and every loader instance shares it.
     */
    private static int fListener = -1;

    private String admobAppId = "";
    private boolean testMode = false;
    private boolean childDirected = false;
    private boolean debugLog = true;
    private boolean googleDesignedForFamilies = true;
    private String contentRating = "";

    public LuaLoader() {
        // Because the field is static, this clears any listener reference held by a previous
        // loader before subscribing to runtime lifecycle callbacks.
        fListener = -1;
        CoronaEnvironment.addRuntimeListener(this);
    }

    @Override
    public int invoke(LuaState L) {
        // Nine functions are registered under the library name that require passes as argument 1.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]
                {
                        new InitWrapper(),
                        new ShowIWrapper(),
                        new LoadIWrapper(),
                        new IsLoadedI(),
                        new GetBannerHeight(),
                        new GetDisplayDensity(),
                        new GetDeviceType(),
                        new ShowBWrapper(),
                        new HideBWrapper(),
                };

        String libName = L.toString(1);
        L.register(libName, luaFunctions);
        // Returning 1 hands the library table left on the stack by register back to require.
        return 1;
    }

    /**
     * Argument 1 is an optional listener, and argument 2 an optional options table. Absent or
     * wrongly typed fields keep the defaults declared above. mAdmob stays null until this runs, and
     * every other Lua call does nothing until then.
     */
    public void init(LuaState L) {
        // A registry reference keeps the listener alive after this call returns, so dispatchEvent
        // can use it later.
        if (CoronaLua.isListener(L, 1, LuaEventName)) {
            fListener = CoronaLua.newRef(L, 1);
        }

        // Each getField pushes one value and the matching pop(1) keeps the stack balanced.
        // Settings persist in the instance fields, so a second init keeps earlier values for any
        // keys it omits.
        if (L.isTable(2)) {
            L.getField(2, "admob_app_id");
            if (L.isString(-1)) admobAppId = L.toString(-1);
            L.pop(1);

            L.getField(2, "test_mode");
            if (L.isBoolean(-1)) testMode = L.toBoolean(-1);
            L.pop(1);

            L.getField(2, "child_directed");
            if (L.isBoolean(-1)) childDirected = L.toBoolean(-1);
            L.pop(1);

            L.getField(2, "debug_log");
            if (L.isBoolean(-1)) debugLog = L.toBoolean(-1);
            L.pop(1);

            L.getField(2, "google_designed_for_families");
            if (L.isBoolean(-1)) googleDesignedForFamilies = L.toBoolean(-1);
            L.pop(1);

            L.getField(2, "content_rating");
            if (L.isString(-1)) contentRating = L.toString(-1);
            L.pop(1);

            // The debug-log switch and the summary line apply only when an options table is given.
            AdmobHelper.Log.DebugLog = debugLog;
            AdmobHelper.Log.logLine("Admob init: test_mode=%s, child_directed=%s designed_for_families=%s debugLog=%s", testMode, childDirected, googleDesignedForFamilies, debugLog);
        }
        AdmobWrapper.AdmobParams params = new AdmobWrapper.AdmobParams();
        params.admobAppId = this.admobAppId;
        params.testMode = this.testMode;
        params.childDirected = this.childDirected;
        params.debugLog = this.debugLog;
        params.googleDesignedForFamilies = this.googleDesignedForFamilies;
        params.contentRating = this.contentRating;

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        // Every init call builds a new wrapper that replaces mAdmob. InitAdmob runs before the
        // interstitial and banner set-up.
        mAdmob = new AdmobWrapper(coronaActivity, params);
        mAdmob.InitAdmob();

        // Each ad kind gets its own ListenerCorona, holding the wrapper and a label that names the
        // kind.
        ListenerCorona interstitial = new ListenerCorona(mAdmob, "interstitial");
        mAdmob.InitInterstitial(interstitial);

        ListenerCorona banner = new ListenerCorona(mAdmob, "banner");
        mAdmob.InitBanner(banner);
    }

    public void show_i(LuaState L)
    {
        mAdmob.ShowInterstitial();
    }

    public void load_i(LuaState L)
    {
        String interstitialUnitId = "";
        // A missing or non-string unit id is passed on as an empty string.
        if (L.isString(1)) interstitialUnitId = L.toString(1);
        mAdmob.LoadInterstitial(interstitialUnitId);
    }

    public void is_i_loaded(LuaState L)
    {
        L.pushBoolean(mAdmob.IsLoaded());
    }

    public void show_b(LuaState L)
    {
        String bannerId = "";
        String bannerType = "";
        String horizontalPosition = "";
        String verticalPosition = "";

        // The arguments are positional, so skipping one needs a nil in its place. Each absent or
        // non-string argument becomes "".
        if (L.isString(1)) bannerId = L.toString(1);
        if (L.isString(2)) bannerType = L.toString(2);
        if (L.isString(3)) horizontalPosition = L.toString(3);
        if (L.isString(4)) verticalPosition = L.toString(4);
        mAdmob.ShowBanner(bannerId, bannerType, horizontalPosition, verticalPosition);
    }

    public void hide_b(LuaState L)
    {
        mAdmob.HideBanner();
    }

    public void get_banner_height(LuaState L)
    {
        // Reads the height last stored on the wrapper rather than measuring the view now.
        L.pushInteger(mAdmob.LastBannerHeight);
    }

    public void get_display_density(LuaState L)
    {
        // Density is the display scale factor against the 160 dpi baseline, so a 320 dpi screen
        // pushes 2.0 as a Lua number.
        L.pushNumber(mAdmob.getAndroidActivity().getResources().getDisplayMetrics().density);
    }

    public void get_device_type(LuaState L)
    {
        // Masking screenLayout leaves the size class: small 1, normal 2, large 3, xlarge 4. A
        // large or xlarge screen counts as a tablet, and anything lower, including undefined 0,
        // counts as a phone.
        boolean largeScreen = (mAdmob.getAndroidActivity().getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (!largeScreen)
        {
            L.pushString("phone");
        } else
        {
            L.pushString("tablet");
        }
    }

    /**
     * This is the only wrapper without a null check, since init is what creates mAdmob.
     */
    private class InitWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            init(L);
            return 0;
        }
    }

    private class ShowIWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_i";
        }

        @Override
        public int invoke(LuaState L) {
            // Before init, each wrapper returns no values, so a getter called too early gives the
            // Lua caller nil.
            if (mAdmob == null) return 0;
            show_i(L);
            return 0;
        }
    }

    private class LoadIWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_i";
        }

        @Override
        public int invoke(LuaState L) {
            if (mAdmob == null) return 0;
            load_i(L);
            return 0;
        }
    }

    private class IsLoadedI implements NamedJavaFunction {
        @Override
        public String getName() {
            // The Lua name is is_loaded_i, while the Java method it calls is is_i_loaded.
            return "is_loaded_i";
        }

        @Override
        public int invoke(LuaState L) {
            if (mAdmob == null) return 0;
            is_i_loaded(L);
            // Returns 1 for the boolean that is_i_loaded pushed.
            return 1;
        }
    }

    private class GetBannerHeight implements NamedJavaFunction {
        @Override
        public String getName() {
            return "get_banner_height";
        }

        @Override
        public int invoke(LuaState L) {
            if (mAdmob == null) return 0;
            get_banner_height(L);
            return 1;
        }
    }

    private class GetDisplayDensity implements NamedJavaFunction {
        @Override
        public String getName() {
            return "get_display_density";
        }

        @Override
        public int invoke(LuaState L) {
            if (mAdmob == null) return 0;
            get_display_density(L);
            return 1;
        }
    }

    private class GetDeviceType implements NamedJavaFunction {
        @Override
        public String getName() {
            return "get_device_type";
        }

        @Override
        public int invoke(LuaState L) {
            if (mAdmob == null) return 0;
            get_device_type(L);
            return 1;
        }
    }

    private class ShowBWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_b";
        }

        @Override
        public int invoke(LuaState L) {
            if (mAdmob == null) return 0;
            show_b(L);
            return 0;
        }
    }

    private class HideBWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hide_b";
        }

        @Override
        public int invoke(LuaState L) {
            if (mAdmob == null) return 0;
            hide_b(L);
            return 0;
        }
    }

    /**
     * The event is queued to the Lua runtime and delivered with response, type and phase fields. A
     * null argument becomes an empty string.
     */
    protected static void dispatchEvent(final String finalResponse, final String finalType, final String finalPhase) {
        // The static fields are copied to locals once, so the check and the queued task see the
        // same dispatcher and listener even if a lifecycle callback changes them meanwhile.
        CoronaRuntimeTaskDispatcher dispatcher = taskDispatcher;
        int listener = fListener;
        // Events are dropped silently before the runtime has started or when no listener was given
        // to init.
        if (dispatcher == null || listener == -1) {
            return;
        }

        dispatcher.send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                // A failure while building or dispatching the event is printed and not rethrown
                // into the runtime.
                try {
                    LuaState L = runtime.getLuaState();
                    CoronaLua.newEvent(L, LuaEventName);

                    L.pushString(finalResponse == null ? "" : finalResponse);
                    L.setField(-2, "response");

                    L.pushString(finalType == null ? "" : finalType);
                    L.setField(-2, "type");

                    L.pushString((finalPhase == null ? "" : finalPhase));
                    L.setField(-2, "phase");

                    // Zero results are requested from the listener.
                    CoronaLua.dispatchEvent(L, listener, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        // Binds the dispatcher to the runtime's Lua state as soon as the runtime is loaded.
        taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime.getLuaState());
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        // A loader created by require inside main.lua comes after onLoaded, so it binds here.
        taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime.getLuaState());
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
        // Lifecycle work happens only after init has created the wrapper.
        if (mAdmob != null) {
            mAdmob.PauseBanner();
            AdmobHelper.Log.logLine("Admob onSuspended");
        }
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        if (mAdmob != null) {
            mAdmob.ResumeBanner();
            // The dispatcher is rebound on resume only when init has run.
            taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime.getLuaState());
            AdmobHelper.Log.logLine("Admob onResumed");
        }
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        if (mAdmob != null) {
            mAdmob.DestroyBanner();
            // Releases the registry reference and resets the listener, so any later dispatchEvent
            // call is dropped.
            CoronaLua.deleteRef(runtime.getLuaState(), fListener);
            fListener = -1;
            AdmobHelper.Log.logLine("Admob onExiting");
        }
    }
}
