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

    public void LogError(String eventName, HashMap<String, String> errorParams) {
    }

    /**
     * The screen name is bound to the stored activity, and the class override is passed as null.
     */
    public void SetScreenName(String screenName) {
        if (mFirebaseInitialized && m_FirebaseAnalytics != null) {
            m_FirebaseAnalytics.setCurrentScreen(m_AndroidActivity, screenName, null);
        }
    }

    public void LogException(Exception e) {
    }

    public void TestCrash() {
    }
}
