package im.getsocial.sdk.gcm;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.RegisterPushToken;
import im.getsocial.sdk.util.Log;

/**
 * Registers the device for push and hands the registration token to the server for the user.
 */
public class GcmRegistrar {

	/**
	 * The project that sends the pushes: a name made up here, no real sender's number. The push
	 * stand-in (stubs/) accepts any sender.
	 */
	private static final String SENDER_ID = "sdk-push-sender";

	/**
	 * Returns at once; the registration runs in the background.
	 */
	public static void registerAsync(final Context context) {
		new Thread("GetSocial GCM") {
			@Override
			public void run() {
				try {
					RegisterPushToken registerPushToken = new RegisterPushToken();
					registerPushToken.token = InstanceID.getInstance(context).getToken(SENDER_ID, "GCM");
					OperationHandler.getInstance().sendOperation(registerPushToken);
				} catch (Exception e) {
					Log.w("GcmRegistrar", e, "Could not register for push notifications");
				}
			}
		}.start();
	}
}
