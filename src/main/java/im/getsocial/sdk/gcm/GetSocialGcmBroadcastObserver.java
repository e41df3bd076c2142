package im.getsocial.sdk.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Opens what a tapped push notification names, from the intent that carries its payload.
 */
public class GetSocialGcmBroadcastObserver {

	/**
	 * An intent without a push payload is left alone.
	 */
	public static void processReceivedIntent(Context context, Intent intent) {
		// [notifications] reads the payload, opens its view and tracks it.
	}
}
