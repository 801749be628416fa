/*
 * Stand-in for JNLua's NamedJavaFunction, the Corona engine's Lua bridge (not served by any
 * registry).
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
