package admob.corona.peachygames;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

/**
 * Starts the stand-in CoronaActivity, which runs the tests' main.lua, and runs Lua chunks in its
 * state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase implements CoronaRuntimeListener {
    protected ActivityController<CoronaActivity> controller;
    protected LuaState L;

    @Before
    public void startApp() {
        // The switch is static, so a test that turns it on would leak into the next test without
        // this reset.
        AdmobHelper.Log.DebugLog = false;
        // Must come before setup: onCreate calls onLoaded, and L is only set then.
        CoronaEnvironment.addRuntimeListener(this);
        controller = Robolectric.buildActivity(CoronaActivity.class).setup();
    }

    @After
    public void exitApp() {
        // Tests that already destroyed the activity must not be taken through the lifecycle a
        // second time.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the chunk between runs of the main looper and returns its result as a string. */
    protected String lua(String chunk) {
        // Idling first delivers callbacks still pending from earlier chunks. Idling afterwards
        // delivers the ad callbacks this chunk posts, so the result and the events agree.
        shadowOf(Looper.getMainLooper()).idle();
        L.load(chunk, "test");
        // The chunk must return one value; extra values are dropped.
        L.call(0, 1);
        String result = L.toString(-1);
        L.pop(1);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** The names of the functions in the table that require gives for the module, sorted. */
    protected String requiredFunctions(String module) {
        return lua("local names = {} for name, f in pairs(require '" + module + "') do"
                + " if type(f) == 'function' then names[#names + 1] = name end end"
                + " table.sort(names) return table.concat(names, ',')");
    }

    protected static String logs(String tag) {
        // Messages for the tag are joined by newlines, giving an empty string when there are none.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        L = runtime.getLuaState();
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
    }
}
