/*
 * The example's launcher: it does the device's part, under Robolectric. It sets ANDROID_ID, starts
 * the stand-in CoronaActivity (which runs example/main.lua), lets the main looper run so that ad
 * callbacks and events arrive, then pauses, resumes and destroys it. The README's start command
 * runs it; mvn test does not.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        // Set before setup, because the activity runs main.lua during setup and the plugin may
        // read ANDROID_ID there.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        ActivityController<CoronaActivity> app = Robolectric.buildActivity(CoronaActivity.class).setup();
        // Ad callbacks are posted to the main looper, so they reach Lua only when it idles.
        shadowOf(Looper.getMainLooper()).idle();
        // A pause followed by a resume drives the plugin's suspend and resume steps; the next idle
        // delivers what the resume posted.
        app.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        app.pause().stop().destroy();
    }
}
