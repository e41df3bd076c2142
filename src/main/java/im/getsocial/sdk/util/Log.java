package im.getsocial.sdk.util;

/**
 * The SDK's logging: each level takes a message with format arguments, optionally a tag first and
 * a Throwable after the tag. Messages go to android.util.Log under the tag (default "GetSocial").
 */
public class Log {

	private static final String TAG = "GetSocial";

	public static void d(String message, Object... args) { log(android.util.Log.DEBUG, TAG, null, message, args); }

	public static void d(String tag, String message, Object... args) { log(android.util.Log.DEBUG, tag, null, message, args); }

	public static void d(String tag, Throwable throwable, String message, Object... args) { log(android.util.Log.DEBUG, tag, throwable, message, args); }

	public static void i(String message, Object... args) { log(android.util.Log.INFO, TAG, null, message, args); }

	public static void i(String tag, String message, Object... args) { log(android.util.Log.INFO, tag, null, message, args); }

	public static void i(String tag, Throwable throwable, String message, Object... args) { log(android.util.Log.INFO, tag, throwable, message, args); }

	public static void w(String message, Object... args) { log(android.util.Log.WARN, TAG, null, message, args); }

	public static void w(String tag, String message, Object... args) { log(android.util.Log.WARN, tag, null, message, args); }

	public static void w(String tag, Throwable throwable, String message, Object... args) { log(android.util.Log.WARN, tag, throwable, message, args); }

	public static void e(String message, Object... args) { log(android.util.Log.ERROR, TAG, null, message, args); }

	public static void e(String tag, String message, Object... args) { log(android.util.Log.ERROR, tag, null, message, args); }

	public static void e(String tag, Throwable throwable, String message, Object... args) { log(android.util.Log.ERROR, tag, throwable, message, args); }

	private static void log(int priority, String tag, Throwable throwable, String message, Object... args) {
		// Messages without arguments are not formatted, so a literal '%' in them is kept as is.
		String text = message == null ? "" : (args == null || args.length == 0 ? message : String.format(message, args));
		if (throwable != null) {
			text += "\n" + android.util.Log.getStackTraceString(throwable);
		}
		android.util.Log.println(priority, tag, text);
	}
}
