/*
 * Stand-in for the Corona engine's CoronaActivity (the host program, not rebuilt). On create it
 * starts a runtime whose require turns module "a.b.c" into a new a.b.c.LuaLoader, runs main.lua
 * from the classpath when there is one, and tells the runtime listeners of each lifecycle step.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.Consumer;

public class CoronaActivity extends Activity {
    CoronaRuntime mRuntime = null;
    private boolean mPaused = false;

    private void tellListeners(Consumer<CoronaRuntimeListener> step) {
        new ArrayList<>(CoronaEnvironment.sListeners).forEach(step);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.sActivity = this;
        LuaState L = new LuaState();
        mRuntime = new CoronaRuntime(L);

        // package.searchers gets one more entry: a module's LuaLoader, called with the name
        L.getGlobal("package");
        L.getField(-1, "searchers");
        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                String name = L.toString(1);
                try {
                    L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    L.pushString("\n\tno class '" + name + ".LuaLoader'");
                }
                return 1;
            }
        });
        L.rawSet(-2, L.length(-2) + 1);
        L.pop(2);

        tellListeners(listener -> listener.onLoaded(mRuntime));
        try (InputStream main = getClass().getClassLoader().getResourceAsStream("main.lua")) {
            if (main != null) {
                L.load(new String(main.readAllBytes(), StandardCharsets.UTF_8), "main.lua");
                L.call(0, 0);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        tellListeners(listener -> listener.onStarted(mRuntime));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        tellListeners(listener -> listener.onSuspended(mRuntime));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPaused) {
            mPaused = false;
            tellListeners(listener -> listener.onResumed(mRuntime));
        }
    }

    @Override
    protected void onDestroy() {
        tellListeners(listener -> listener.onExiting(mRuntime));
        CoronaEnvironment.sListeners.clear();
        super.onDestroy();
    }
}
