/*
 * Stand-in for the Corona engine's CoronaLua helpers (the host program, not rebuilt): listeners,
 * registry references and events.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaLua {

    /** A function, or a table with a function field named after the event. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.isFunction(index)) {
            return true;
        }
        if (!L.isTable(index)) {
            return false;
        }
        L.getField(index, eventName);
        boolean result = L.isFunction(-1);
        L.pop(1);
        return result;
    }

    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        if (ref >= 0) {
            L.unref(LuaState.REGISTRYINDEX, ref);
        }
    }

    /** Pushes a new event table whose name field is the event name. */
    public static void newEvent(LuaState L, String eventName) {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    /**
     * Pops the event on top and calls the referenced listener with it; a table listener's field
     * named after the event is called with the table and the event.
     */
    public static int dispatchEvent(LuaState L, int listenerRef, int nresults) {
        L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
        if (L.isTable(-1)) {
            L.getField(-2, "name");
            String eventName = L.toString(-1);
            L.pop(1);
            L.getField(-1, eventName);
            L.insert(-3);
            L.insert(-2);
            L.call(2, nresults);
            return 0;
        }
        L.insert(-2);
        L.call(1, nresults);
        return 0;
    }
}
