/*
 * Stand-in for the Corona engine's CoronaRuntimeTask (the host program, not rebuilt).
 */
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
