package im.getsocial.sdk.gcm;

import android.content.Context;
import android.content.Intent;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UserSession;
import im.getsocial.sdk.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens what a tapped push notification names, from the intent that carries its payload.
 */
public class GetSocialGcmBroadcastObserver {

	/**
	 * The payload: what the push is about ("like", "comment", "follow" or "message") and, for a
	 * message, the conversation's id.
	 */
	private static final String EXTRA_TYPE = "getsocial_type";
	private static final String EXTRA_TARGET = "getsocial_target";

	/**
	 * An intent without a push payload is left alone. A push is the user's, so it is opened once
	 * the user is verified: at once, or when the session has verified the user.
	 */
	public static void processReceivedIntent(Context context, Intent intent) {
		final String type = intent.getStringExtra(EXTRA_TYPE);
		if (type == null) {
			return;
		}
		final String target = intent.getStringExtra(EXTRA_TARGET);
		if (UserSession.getInstance().getState() == UserSession.State.verified) {
			open(type, target);
		} else {
			UserSession.getInstance().addUserSessionObserver(new UserSession.UserSessionObserver() {
				private boolean opened;

				@Override
				public void onUserSessionUpdated(UserSession userSession) {
					if (!opened && userSession.getState() == UserSession.State.verified) {
						opened = true;
						open(type, target);
					}
				}
			});
		}
	}

	/**
	 * A message opens its conversation, anything else the notifications.
	 */
	private static void open(String type, String target) {
		if (type.equals("message")) {
			Map<String, String> properties = new HashMap<String, String>();
			properties.put(GetSocial.PROPERTY_CONVERSATION_ID, target);
			GetSocial.getInstance().open(GetSocial.VIEW_CHAT, properties);
		} else {
			GetSocial.getInstance().open(GetSocial.VIEW_NOTIFICATIONS);
		}
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("type", type);
		Analytics.getInstance().track("push_notification_opened", properties);
	}
}
