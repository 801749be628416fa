/*
 * Stand-in for the Corona engine's CoronaRuntime (the host program, not rebuilt): the running Lua
 * state of a CoronaActivity.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {
    private final LuaState mLuaState;

    CoronaRuntime(LuaState luaState) {
        mLuaState = luaState;
    }

    public LuaState getLuaState() {
        return mLuaState;
    }
}
