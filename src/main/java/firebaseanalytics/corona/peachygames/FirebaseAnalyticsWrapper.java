package firebaseanalytics.corona.peachygames;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

/**
 * Thin guard around FirebaseAnalytics. Each call is a no-op unless Initialize succeeded, so
 * callers need no checks of their own.
 */
public class FirebaseAnalyticsWrapper {
    private Activity m_AndroidActivity = null;
    private FirebaseAnalytics m_FirebaseAnalytics = null;
    private boolean mFirebaseInitialized = false;

    public FirebaseAnalyticsWrapper(Activity activity) {
        m_AndroidActivity = activity;
    }

    /**
     * Must run before LogEvent or SetScreenName; any exception leaves the wrapper in its inert
     * state rather than failing.
     */
    public void Initialize() {
        try {
            m_FirebaseAnalytics = FirebaseAnalytics.getInstance(m_AndroidActivity);
            mFirebaseInitialized = true;
        }
        catch (Exception e) {
            mFirebaseInitialized = false;
        }
    }

    public void LogEvent(String eventName, Bundle params) {
        if (mFirebaseInitialized && m_FirebaseAnalytics != null) {
            m_FirebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * Reports the error as an analytics event whose params are the given pairs, as strings.
     */
    public void LogError(String eventName, HashMap<String, String> errorParams) {
        if (mFirebaseInitialized && m_FirebaseAnalytics != null) {
            Bundle params = new Bundle();
            for (HashMap.Entry<String, String> param : errorParams.entrySet()) {
                params.putString(param.getKey(), param.getValue());
            }
            m_FirebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * The screen name is bound to the stored activity, and the class override is passed as null.
     * It is set on the UI thread, the only one that FirebaseAnalytics takes it on.
     */
    public void SetScreenName(final String screenName) {
        if (mFirebaseInitialized && m_FirebaseAnalytics != null) {
            m_AndroidActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_FirebaseAnalytics.setCurrentScreen(m_AndroidActivity, screenName, null);
                }
            });
        }
    }

    /**
     * Reports the exception's class and message as an "exception" event.
     */
    public void LogException(Exception e) {
        if (mFirebaseInitialized && m_FirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("class", e.getClass().getName());
            params.putString("message", e.getMessage());
            m_FirebaseAnalytics.logEvent("exception", params);
        }
    }

    /**
     * Crashes on purpose, as a crash-reporting test does.
     */
    public void TestCrash() {
        if (mFirebaseInitialized && m_FirebaseAnalytics != null) {
            throw new RuntimeException("Test crash");
        }
    }
}
