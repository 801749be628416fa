/*
 * Tests the Firebase analytics Lua module through the same running Lua state as the ad tests. Most
 * checks compare the lines logged under the FirebaseAnalytics tag, one line per event or screen
 * change, with the exact order and text. Calls before init must neither raise nor log.
 */
package firebaseanalytics.corona.peachygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import admob.corona.peachygames.AdmobHelper;
import admob.corona.peachygames.PluginTestBase;

import org.junit.Test;

public class AnalyticsPluginTest extends PluginTestBase {

    @Test
    public void requireRegistersEveryFunction() {
        assertEquals("init,log_error,log_event,set_screen_name,test_crash", requiredFunctions("firebaseanalytics.corona.peachygames"));
    }

    @Test
    public void callsBeforeInitReturnQuietly() {
        // pcall yields true only if none of the four calls raised.
        assertEquals("true", lua("return tostring(pcall(function()"
                + " analytics.log_event('a', {k = 'v'}) analytics.log_error('b', {k = 'v'})"
                + " analytics.set_screen_name('menu') analytics.test_crash() end))"));
        assertEquals("", logs("FirebaseAnalytics"));
    }

    @Test
    public void logEventSendsParamsAsStrings() {
        lua("analytics.init() analytics.log_event('level_up', {name = 'forest', level = 3, hard = true})"
                + " analytics.log_event('level_start') analytics.log_error('no_save')");
        // Params are logged with their keys in alphabetical order. The number 3 shows as 3 and the
        // boolean true as null. A missing params table logs as {}, and log_error logs like an
        // event.
        assertEquals("event level_up {hard=null, level=3, name=forest}\nevent level_start {}\nevent no_save {}", logs("FirebaseAnalytics"));
    }

    @Test
    public void logErrorLogsEachPairAndReportsTheError() {
        // The per-pair lines of log_error go through AdmobHelper.Log, so they appear only with the
        // switch on before the chunk runs.
        AdmobHelper.Log.DebugLog = true;
        lua("analytics.init() analytics.log_error('load_failed', {file = 'save.dat'})");
        assertTrue(logs("AdmobHelper").contains("log_error called. key=file value=save.dat"));
        assertEquals("event load_failed {file=save.dat}", logs("FirebaseAnalytics"));
    }

    @Test
    public void setScreenNameWithAndWithoutName() throws InterruptedException {
        lua("analytics.init() analytics.set_screen_name('menu') analytics.set_screen_name()");
        // Without a name the screen name is empty, which leaves two spaces before the activity's
        // class name.
        assertEquals("screen menu CoronaActivity\nscreen  CoronaActivity", logs("FirebaseAnalytics"));
        // called on the Corona runtime's own thread, as the engine does
        Thread runtime = new Thread(() -> {
            L.load("analytics.set_screen_name('shop')", "test");
            L.call(0, 0);
        });
        runtime.start();
        runtime.join();
        // An empty chunk, used only for the looper runs around it.
        lua("");
        assertTrue(logs("FirebaseAnalytics").endsWith("\nscreen shop CoronaActivity"));
    }

    @Test
    public void testCrashRaisesLuaError() {
        // test_crash raises a Lua error whose message is "Test crash", which pcall catches.
        assertEquals("false Test crash", lua("analytics.init()"
                + " local ok, err = pcall(analytics.test_crash) return tostring(ok) .. ' ' .. err"));
    }

    @Test
    public void missingParamsTableIsReportedAndTheAppGoesOn() {
        lua("analytics.init() analytics.log_event('no_table', 'text') analytics.log_event('after', {k = 'v'})");
        String[] lines = logs("FirebaseAnalytics").split("\n");
        assertEquals(2, lines.length);
        // A string in place of the params table is caught and logged as an event named exception,
        // with the error's class and message.
        assertTrue(lines[0], lines[0].startsWith("event exception {class=org.luaj.vm2.LuaError, message="));
        // Exactly two lines show that the failing call logs nothing else and the next call still
        // works.
        assertEquals("event after {k=v}", lines[1]);
    }
}
