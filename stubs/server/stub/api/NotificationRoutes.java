/*
 * The API server stand-in's calls for the SDK's notification features: the user's notifications (made
 * through notify when someone likes or comments on their activity, follows them or writes to
 * them), marking one read with the unread counts in each answer, and the push token each user
 * registered.
 */
package stub.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationRoutes {

	private static final List<JSONObject> notifications = new ArrayList<JSONObject>();
	private static final Map<String, String> pushTokens = new HashMap<String, String>();

	static void register() {
		ApiServer.route("GET", "notifications", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				JSONArray data = new JSONArray();
				for (JSONObject notification : notifications) {
					if (notification.getString("user").equals(request.user())) {
						data.put(Store.resource("notifications/" + notification.getString("guid"), notification));
					}
				}
				return ApiServer.Response.ok(unread(request.user()).put("data", data));
			}
		});
		ApiServer.route("PUT", "notifications/([^/]+)/read", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				for (JSONObject notification : notifications) {
					if (notification.getString("guid").equals(request.groups[0]) && notification.getString("user").equals(request.user())) {
						notification.put("read", true);
						return ApiServer.Response.ok(unread(request.user()));
					}
				}
				return ApiServer.Response.error(404, 404, "Unknown notification");
			}
		});
		ApiServer.route("POST", "push_tokens", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				if (request.user() == null) {
					return ApiServer.Response.error(403, 403, "No user");
				}
				pushTokens.put(request.user(), request.json().getString("token"));
				return ApiServer.Response.json(201, new JSONObject());
			}
		});
	}

	private static JSONObject unread(String userGuid) throws Exception {
		int count = 0;
		for (JSONObject notification : notifications) {
			if (notification.getString("user").equals(userGuid) && !notification.getBoolean("read")) {
				count++;
			}
		}
		return new JSONObject().put("unread", new JSONObject().put("notifications", count).put("conversations", ChatRoutes.unreadConversations(userGuid)));
	}

	/**
	 * Hook for the routes where it happens: actorGuid liked ("like") or commented ("comment") on
	 * userGuid's activity, followed them ("follow") or wrote to them ("message"). targetId is the
	 * activity's or the conversation's id (null for a follow); activity is the activity's JSON
	 * text as resources.Activity parses it (null unless a like or comment).
	 */
	public static void notify(String userGuid, String type, String actorGuid, String targetId, String activity) throws Exception {
		synchronized (Store.class) {
			Store.User actor = Store.users.get(actorGuid);
			JSONObject notification = new JSONObject()
					.put("guid", "n" + Store.newSecret().substring(0, 19))
					.put("user", userGuid)
					.put("type", type)
					.put("created_date", System.currentTimeMillis() / 1000)
					.put("read", false)
					.put("target", targetId)
					.put("actor", new JSONObject().put("guid", actorGuid).put("display_name", actor == null ? null : actor.displayName));
			if (activity != null) {
				notification.put("activity", new JSONObject(activity));
			}
			notifications.add(0, notification);
		}
	}

	/** Test helper: the push token the user registered, or null. */
	public static String pushToken(String userGuid) {
		synchronized (Store.class) {
			return pushTokens.get(userGuid);
		}
	}
}
