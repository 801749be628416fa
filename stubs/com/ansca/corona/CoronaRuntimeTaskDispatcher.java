/*
 * Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher (the host program, not rebuilt):
 * posts tasks to the main looper, where this stand-in runs Lua. A task whose state is no longer the
 * running one is dropped.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
    private final LuaState mLuaState;

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        mLuaState = luaState;
    }

    public void send(final CoronaRuntimeTask task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                if (activity != null && activity.mRuntime != null && activity.mRuntime.getLuaState() == mLuaState) {
                    task.executeUsing(activity.mRuntime);
                }
            }
        });
    }
}
