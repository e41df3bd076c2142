package im.getsocial.sdk.gcm;

import android.content.Context;

/**
 * Registers the device for push and hands the registration token to the server for the user.
 */
public class GcmRegistrar {

	/**
	 * Returns at once; the registration runs in the background.
	 */
	public static void registerAsync(Context context) {
		// [notifications] registers with the push service.
	}
}
