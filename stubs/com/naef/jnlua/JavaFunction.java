/*
 * Stand-in for JNLua's JavaFunction, the Corona engine's Lua bridge (not served by any registry).
 */
package com.naef.jnlua;

public interface JavaFunction {
    /** Called with the function's arguments as the frame; returns how many values it pushed. */
    int invoke(LuaState luaState);
}
