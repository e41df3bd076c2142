/*
 * The API server stand-in's calls for the SDK's feed features: each game's activities (seeded from the
 * "activities" of its games.json entry), their comments, likes and likers, follows, and the images
 * it hands out (uploaded ones as stored, any other name as a solid PNG of a colour of its own).
 */
package stub.api;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedRoutes {

	public static class Activity {
		public String guid;
		public String game;
		/** The user who posted it; null for the game itself. */
		public String owner;
		/** The activity this one comments on; null for the feed's own activities. */
		public String target;
		public String text;
		public String image;
		public String buttonText;
		public String action;
		public String tags;
		public String group;
		public long date;
		public final Set<String> likers = new LinkedHashSet<String>();
	}

	/** Oldest first. */
	public static final List<Activity> activities = new ArrayList<Activity>();
	static final Map<String, byte[]> images = new HashMap<String, byte[]>();

	static void register() throws Exception {
		for (Store.Game game : Store.games.values()) {
			JSONArray seeds = game.seed.optJSONArray("activities");
			for (int i = 0; seeds != null && i < seeds.length(); i++) {
				JSONObject seed = seeds.getJSONObject(i);
				Activity activity = add(game.id, seed.has("owner") ? userNamed(seed.getString("owner")) : null, null, seed);
				activity.date -= seed.optLong("minutes_ago") * 60;
				activity.image = seed.has("image") ? ApiServer.BASE + "/images/" + seed.getString("image") : null;
				JSONArray likers = seed.optJSONArray("likers");
				for (int j = 0; likers != null && j < likers.length(); j++) {
					activity.likers.add(userNamed(likers.getString(j)));
				}
			}
		}
		ApiServer.route("GET", "activities", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				JSONArray feed = new JSONArray();
				for (int i = activities.size() - 1; i >= 0; i--) {
					Activity activity = activities.get(i);
					if (activity.target == null && activity.game.equals(request.session.gameGuid) && activity.group.equals(request.query.getOrDefault("group", "")) && tagged(activity, request.query.get("tags"))) {
						feed.put(json(activity, request.user()));
					}
				}
				return ApiServer.Response.ok(new JSONObject().put("data", feed));
			}
		});
		ApiServer.route("GET", "activities/([^/]+)/comments", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				List<Activity> comments = comments(request.groups[0]);
				JSONArray page = new JSONArray();
				int offset = request.intQuery("offset", 0);
				for (int i = comments.size() - 1 - offset; i >= 0 && page.length() < request.intQuery("limit", 10); i--) {
					page.put(json(comments.get(i), request.user()));
				}
				return ApiServer.Response.ok(new JSONObject().put("data", page).put("activity", json(find(request.groups[0]), request.user())));
			}
		});
		ApiServer.Handler like = new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				Activity activity = find(request.groups[0]);
				if (request.user() == null || activity == null) {
					return ApiServer.Response.error(403, 403, "No user or no such activity");
				}
				if (request.method.equals("POST")) {
					activity.likers.add(request.user());
					notifyOwner(activity, "like", request.user());
				} else {
					activity.likers.remove(request.user());
				}
				return ApiServer.Response.ok(new JSONObject());
			}
		};
		ApiServer.route("POST", "activities/([^/]+)/likes", like);
		ApiServer.route("DELETE", "activities/([^/]+)/likes", like);
		ApiServer.route("GET", "activities/([^/]+)/likers", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				JSONArray likers = new JSONArray();
				for (String liker : find(request.groups[0]).likers) {
					likers.put(Store.resource("likers/" + request.groups[0] + "/" + liker, new JSONObject().put("user", listUser(Store.users.get(liker)))));
				}
				return ApiServer.Response.ok(new JSONObject().put("data", likers));
			}
		});
		ApiServer.Handler follow = new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				if (request.user() == null) {
					return ApiServer.Response.error(403, 403, "No user");
				}
				String pair = request.user() + " " + request.groups[0];
				if (request.method.equals("POST")) {
					// Only a new follow notifies; a repeated request finds the pair already there.
					if (Store.follows.add(pair) && Store.users.containsKey(request.groups[0])) {
						NotificationRoutes.notify(request.groups[0], "follow", request.user(), null, null);
					}
				} else {
					Store.follows.remove(pair);
				}
				return ApiServer.Response.ok(new JSONObject());
			}
		};
		ApiServer.route("POST", "entities/([^/]+)/followers", follow);
		ApiServer.route("DELETE", "entities/([^/]+)/followers", follow);
		// Text on a game is a new activity in its feed, text on an activity a comment.
		ApiServer.route("POST", "discussions/([^/]+)", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				Activity target = find(request.groups[0]);
				if (request.user() == null || (target == null && !request.groups[0].equals(request.session.gameGuid))) {
					return ApiServer.Response.error(403, 403, "No user or no such target");
				}
				Activity activity = add(request.session.gameGuid, request.user(), target == null ? null : target.guid, request.json());
				if (target != null) {
					notifyOwner(target, "comment", request.user());
				}
				return ApiServer.Response.json(201, json(activity, request.user()));
			}
		});
		ApiServer.publicRoute("GET", "/images/(.+)", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				byte[] image = images.get(request.groups[0].replaceFirst("_thumbnail$", ""));
				if (image == null) {
					BufferedImage solid = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
					int colour = request.groups[0].replaceFirst("_thumbnail$", "").hashCode() & 0x7F7F7F | 0x404040;
					for (int i = 0; i < 64 * 64; i++) {
						solid.setRGB(i % 64, i / 64, colour);
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ImageIO.write(solid, "png", out);
					image = out.toByteArray();
				}
				return new ApiServer.Response(200, image, "image/png");
			}
		});
	}

	/** Tells the activity's owner that the user liked or commented on it. */
	private static void notifyOwner(Activity activity, String type, String user) throws Exception {
		if (activity.owner != null && !activity.owner.equals(user)) {
			NotificationRoutes.notify(activity.owner, type, user, activity.guid, json(activity, activity.owner).toString());
		}
	}

	/** A new activity from the body's text, button_text, action, tags and group. */
	static Activity add(String game, String owner, String target, JSONObject body) {
		Activity activity = new Activity();
		activity.guid = "a" + Store.newSecret().substring(0, 19);
		activity.game = game;
		activity.owner = owner;
		activity.target = target;
		activity.text = body.optString("text", null);
		activity.buttonText = body.optString("button_text", null);
		activity.action = body.optString("action", null);
		activity.tags = body.optString("tags", null);
		activity.group = body.optString("group");
		activity.date = System.currentTimeMillis() / 1000;
		activities.add(activity);
		return activity;
	}

	static Activity find(String guid) {
		for (Activity activity : activities) {
			if (activity.guid.equals(guid)) {
				return activity;
			}
		}
		return null;
	}

	static List<Activity> comments(String guid) {
		List<Activity> comments = new ArrayList<Activity>();
		for (Activity activity : activities) {
			if (guid.equals(activity.target)) {
				comments.add(activity);
			}
		}
		return comments;
	}

	/** Every tag asked for (comma separated) is among the activity's. */
	private static boolean tagged(Activity activity, String tags) {
		return tags == null || tags.isEmpty() || (activity.tags != null && Arrays.asList(activity.tags.split(",")).containsAll(Arrays.asList(tags.split(","))));
	}

	private static String userNamed(String name) {
		for (Store.User user : Store.users.values()) {
			if (name.equals(user.displayName)) {
				return user.guid;
			}
		}
		Store.User user = Store.newUser();
		user.displayName = name;
		user.avatar = ApiServer.BASE + "/images/" + user.guid;
		return user.guid;
	}

	/** A user as feeds and lists show one (their own uri, apart from the user's entity). */
	private static JSONObject listUser(Store.User user) throws Exception {
		return Store.resource("userlists/" + user.guid, Store.userBasic(user).getJSONObject("data"));
	}

	/** The activity as the SDK's Activity resource parses it, seen by the viewer. */
	static JSONObject json(Activity activity, String viewer) throws Exception {
		JSONObject properties = new JSONObject().put("text", activity.text).put("button_text", activity.buttonText).put("action", activity.action).put("tags", activity.tags);
		if (activity.image != null) {
			properties.put("image_list", new JSONArray().put(activity.image));
		}
		JSONObject owner = activity.owner == null
				? new JSONObject().put("game", new JSONObject().put("data", new JSONObject().put("game", Store.resource("gamelists/" + activity.game, Store.gameBasic(Store.games.get(activity.game)).getJSONObject("data")))))
				: new JSONObject().put("user", new JSONObject().put("data", new JSONObject().put("user", listUser(Store.users.get(activity.owner)))));
		String uri = "activities/" + activity.guid;
		return Store.resource(uri, new JSONObject()
				.put("activity", Store.resource(uri + "/basic", new JSONObject().put("guid", activity.guid).put("created_date", activity.date).put("properties", properties)))
				.put("relations", new JSONObject().put("data", new JSONObject().put("owner", owner)))
				.put("likesCount", Store.resource(uri + "/likes", new JSONObject().put("count", activity.likers.size())))
				.put("likeStatus", Store.resource(uri + "/likes/" + viewer, new JSONObject().put("liked", activity.likers.contains(viewer))))
				.put("commentsCount", Store.resource(uri + "/comments", new JSONObject().put("count", comments(activity.guid).size()))));
	}

	/** Test helper: the user as the server shows them to the viewer, as JSON text. */
	public static String userEntity(String guid, String viewer) throws Exception {
		synchronized (Store.class) {
			return Store.userEntity(Store.users.get(guid), viewer).toString();
		}
	}
}
