/*
 * Stand-in for the Firebase Analytics client, whose server cannot be had: one instance that writes
 * each event or screen, with its params, to the Android log. The screen is taken on the main
 * thread only.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance = null;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Only writes the event to the log, where the real client sends it to Firebase.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                sorted.put(key, params.get(key));
            }
        }
        Log.i(TAG, "event " + name + " " + sorted);
    }

    /** Like the real client, takes the current screen on the main thread only. */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(TAG, "setCurrentScreen must be called on the main thread");
            return;
        }
        Log.i(TAG, "screen " + screenName + " " + activity.getClass().getSimpleName());
    }
}
