package admob.corona.peachygames;

/**
 * Helpers shared by the plugins. Log writes the plugin's lines to the Android log, but only while
 * DebugLog is on.
 */
public class AdmobHelper {

	public static class Log {
		private static final String TAG = "AdmobHelper";
		public static boolean DebugLog = false;

		/**
		 * String.format runs only while DebugLog is on, so a bad format string throws only then.
		 */
		public static void logLine(String format, Object... args) {
			if (DebugLog) {
				android.util.Log.d(TAG, String.format(format, args));
			}
		}
	}

}
