/*
 * Stand-in for the Corona engine's CoronaEnvironment (the host program, not rebuilt): keeps the
 * running activity and the runtime listeners.
 */
package com.ansca.corona;

import java.util.ArrayList;

public class CoronaEnvironment {
    static CoronaActivity sActivity = null;
    static final ArrayList<CoronaRuntimeListener> sListeners = new ArrayList<>();

    public static CoronaActivity getCoronaActivity() {
        return sActivity;
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        sListeners.add(listener);
    }
}
