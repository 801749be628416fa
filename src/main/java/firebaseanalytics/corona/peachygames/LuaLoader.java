/*
 * Exposes Firebase Analytics logging to Corona Lua scripts through five named functions, each
 * backed by a FirebaseAnalyticsWrapper that init creates. Until init runs, the logging,
 * screen-name and crash functions return without effect. log_event and log_error both walk an
 * optional Lua table of parameters and convert its keys and values to strings. log_error differs
 * in collecting the pairs into a map and printing each one through AdmobHelper's logger. A failure
 * during a walk is printed and reported as an "exception" analytics event.
 */
package firebaseanalytics.corona.peachygames;

import admob.corona.peachygames.AdmobHelper;

import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    /**
     * Null until init. Every function except init checks it first.
     */
    private FirebaseAnalyticsWrapper m_FirebaseAnalyticsWrapper = null;

    @Override
    public int invoke(LuaState L) {
        // Five functions are registered under the library name passed as argument 1.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]
        {
                new InitWrapper(),
                new LogEventWrapper(),
                new LogErrorWrapper(),
                new SetScreenNameWrapper(),
                new TestCrashWrapper()
        };

        String libName = L.toString(1);
        L.register(libName, luaFunctions);
        // Returns 1 so the library table left by register goes back to require.
        return 1;
    }

    public void init(LuaState L) {
        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        // Each init builds a new wrapper. Initialize records whether the Firebase instance was
        // obtained, and if it was not, the wrapper ignores later calls.
        m_FirebaseAnalyticsWrapper = new FirebaseAnalyticsWrapper(coronaActivity);
        m_FirebaseAnalyticsWrapper.Initialize();
    }

    /**
     * Argument 1 is the event name. Pairs are read from the value on top of the stack, which is
     * the params table when one is passed as argument 2; without one the event has no params.
     */
    public void log_event(LuaState L)
    {
        if (m_FirebaseAnalyticsWrapper == null) {
            return;
        }
        try {
            if (L.isString(1)) {
                String eventName = L.toString(1);
                // Pushes a copy of the table, or an empty one when only the name is given, then a
                // nil seed key, so next(-2) finds the table beneath the key while iterating.
                if (L.isNoneOrNil(2)) L.newTable();
                else L.pushValue(-1);
                L.pushNil();

                // Walk the params table, copying each key/value pair as strings
                Bundle bundle = new Bundle();
                // next pops the key and pushes the next key and value, leaving the table, key and
                // value on the stack. After the last pair it returns false and pushes nothing.
                while(L.next(-2)){
                    // The key is copied before toString because converting a numeric key in place
                    // would break next. After the copy, -1 is the key copy and -2 is the value.
                    L.pushValue(-2);

                    String key = L.toString(-1);
                    String value = L.toString(-2);
                    // A key that toString can't convert yields null and is skipped. For example,
                    // {level="3", score=10} gives level="3" and score="10".
                    if(key!=null) {
                        bundle.putString(key, value);
                    }
                    // Drops the key copy and the value, leaving the original key for the next
                    // call.
                    L.pop(2);
                }
                // Removes the table copy pushed before the walk.
                L.pop(1);

                m_FirebaseAnalyticsWrapper.LogEvent(eventName, bundle);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // The wrapper reports the exception's class and message as an "exception" event.
            m_FirebaseAnalyticsWrapper.LogException(e);
        }
    }

    public void log_error(LuaState L)
    {
        if (m_FirebaseAnalyticsWrapper == null) {
            return;
        }
        try {
            if (L.isString(1)) {
                String eventName = L.toString(1);
                // Same stack walk as log_event, but collecting into a map instead of a Bundle.
                if (L.isNoneOrNil(2)) L.newTable();
                else L.pushValue(-1);
                L.pushNil();

                AdmobHelper.Log.logLine("log_error called. eventName=%s ", eventName);

                HashMap<String, String> errorParams = new HashMap<>();
                while(L.next(-2)){
                    L.pushValue(-2);

                    String key = L.toString(-1);
                    String value = L.toString(-2);
                    if(key != null) {
                        errorParams.put(key, value);
                    }

                    // Prints every pair, including one whose null key was skipped.
                    AdmobHelper.Log.logLine("log_error called. key=%s value=%s ", key, value);

                    L.pop(2);
                }
                L.pop(1);

                m_FirebaseAnalyticsWrapper.LogError(eventName, errorParams);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            m_FirebaseAnalyticsWrapper.LogException(e);
        }
    }

    public void set_screen_name(LuaState L)
    {
        if (m_FirebaseAnalyticsWrapper == null) {
            return;
        }
        String screenName = "";
        // A missing or non-string name is passed on as an empty string.
        if (L.isString(1)) screenName = L.toString(1);
        m_FirebaseAnalyticsWrapper.SetScreenName(screenName);
    }

    public void test_crash(LuaState L)
    {
        if (m_FirebaseAnalyticsWrapper == null) {
            return;
        }
        // When initialized, the wrapper throws a RuntimeException. Nothing here catches it, so it
        // propagates out through the Lua call.
        m_FirebaseAnalyticsWrapper.TestCrash();
    }

    @Override
    public void onLoaded(CoronaRuntime coronaRuntime) {

    }

    @Override
    public void onStarted(CoronaRuntime coronaRuntime) {

    }

    @Override
    public void onSuspended(CoronaRuntime coronaRuntime) {

    }

    @Override
    public void onResumed(CoronaRuntime coronaRuntime) {

    }

    @Override
    public void onExiting(CoronaRuntime coronaRuntime) {

    }

    private class InitWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            // Every function returns no values to Lua. init has no null guard because it creates
            // the wrapper, and the other wrappers rely on their target methods to check.
            init(L);
            return 0;
        }
    }

    private class LogEventWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "log_event";
        }

        @Override
        public int invoke(LuaState L) {
            log_event(L);
            return 0;
        }
    }

    private class LogErrorWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "log_error";
        }

        @Override
        public int invoke(LuaState L) {
            log_error(L);
            return 0;
        }
    }

    private class SetScreenNameWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "set_screen_name";
        }

        @Override
        public int invoke(LuaState L) {
            set_screen_name(L);
            return 0;
        }
    }

    private class TestCrashWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "test_crash";
        }

        @Override
        public int invoke(LuaState L) {
            test_crash(L);
            return 0;
        }
    }

}
