/*
 * The API server stand-in's calls for the SDK's leaderboard and cloud save features. The leaderboards
 * and a few scores by seeded users come with each game in games.json (a seeded user marked
 * "guest" has no provider identity, so it is not a registered user; the others sign in with the
 * "test" provider and their name as user id). Each user keeps their best score by the
 * leaderboard's direction; ranks count from 1 over all the leaderboard's scores. Submitting a
 * score and saving need a user in the session: without one they are refused (403).
 */
package stub.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardRoutes {

	private static final String[] META = {"dev_id_string", "name", "units", "direction", "format", "published"};

	/** By "game leaderboard": each user's best score, by guid. */
	private static final Map<String, Map<String, Integer>> scores = new HashMap<String, Map<String, Integer>>();
	/** By "game user id": the data last saved. */
	private static final Map<String, String> saves = new HashMap<String, String>();

	static void register() throws Exception {
		for (Store.Game game : Store.games.values()) {
			JSONArray leaderboards = leaderboards(game);
			for (int i = 0; i < leaderboards.length(); i++) {
				JSONObject leaderboard = leaderboards.getJSONObject(i);
				JSONArray seeded = leaderboard.optJSONArray("scores");
				for (int j = 0; seeded != null && j < seeded.length(); j++) {
					JSONObject score = seeded.getJSONObject(j);
					String name = score.getString("user");
					Store.User user = Store.users.get("seed" + name.toLowerCase());
					if (user == null) {
						user = new Store.User("seed" + name.toLowerCase());
						user.displayName = name;
						if (!score.optBoolean("guest")) {
							user.providerIds.put("test", name);
						}
						Store.users.put(user.guid, user);
					}
					board(game, leaderboard).put(user.guid, score.getInt("value"));
				}
			}
		}
		ApiServer.route("GET", "leaderboards", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				JSONArray all = leaderboards(Store.games.get(request.session.gameGuid));
				List<String> ids = request.query.containsKey("ids") ? Arrays.asList(request.query.get("ids").split(",")) : null;
				int offset = request.intQuery("offset", 0);
				int count = request.intQuery("count", all.length());
				JSONArray data = new JSONArray();
				for (int i = 0; i < all.length(); i++) {
					if (ids == null ? i >= offset && i < offset + count : ids.contains(all.getJSONObject(i).getString("dev_id_string"))) {
						data.put(leaderboard(request, all.getJSONObject(i)));
					}
				}
				return ApiServer.Response.ok(new JSONObject().put("data", data));
			}
		});
		ApiServer.route("GET", "leaderboards/([^/]+)", new OnLeaderboard() {
			@Override
			ApiServer.Response handle(ApiServer.Request request, JSONObject leaderboard) throws Exception {
				return ApiServer.Response.ok(leaderboard(request, leaderboard));
			}
		});
		ApiServer.route("GET", "leaderboards/([^/]+)/scores", new OnLeaderboard() {
			@Override
			ApiServer.Response handle(ApiServer.Request request, JSONObject leaderboard) throws Exception {
				// 1 world, 2 the users the current user follows, 3 registered users.
				int type = request.intQuery("type", 1);
				List<String> ranked = ranked(request, leaderboard);
				List<JSONObject> shown = new ArrayList<JSONObject>();
				for (String guid : ranked) {
					if (type == 1 || type == 2 && Store.follows.contains(request.user() + " " + guid) || type == 3 && !Store.users.get(guid).providerIds.isEmpty()) {
						shown.add(score(request, leaderboard, guid, ranked));
					}
				}
				int offset = Math.min(request.intQuery("offset", 0), shown.size());
				int end = Math.min(offset + request.intQuery("count", shown.size()), shown.size());
				return ApiServer.Response.ok(new JSONObject().put("data", new JSONArray(shown.subList(offset, end))));
			}
		});
		ApiServer.route("POST", "leaderboards/([^/]+)/scores", new OnLeaderboard() {
			@Override
			ApiServer.Response handle(ApiServer.Request request, JSONObject leaderboard) throws Exception {
				if (request.user() == null) {
					return ApiServer.Response.error(403, 403, "A score needs a user");
				}
				int score = request.json().getInt("score");
				Integer best = board(request, leaderboard).get(request.user());
				if (best == null || (descending(leaderboard) ? score > best : score < best)) {
					board(request, leaderboard).put(request.user(), score);
				}
				return ApiServer.Response.ok(new JSONObject().put("rank", ranked(request, leaderboard).indexOf(request.user()) + 1));
			}
		});
		ApiServer.route("POST", "saves", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				if (request.user() == null) {
					return ApiServer.Response.error(403, 403, "Saving needs a user");
				}
				JSONObject body = request.json();
				saves.put(request.session.gameGuid + " " + request.user() + " " + body.optString("id"), body.getString("data"));
				return ApiServer.Response.json(201, new JSONObject());
			}
		});
		ApiServer.route("GET", "saves", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				String data = saves.get(request.session.gameGuid + " " + request.user() + " " + request.query.get("id"));
				return data == null ? ApiServer.Response.error(404, 404, "Nothing saved") : ApiServer.Response.ok(new JSONObject().put("data", data));
			}
		});
	}

	/** A call on one leaderboard of the session's game; an unknown id is answered 404. */
	private abstract static class OnLeaderboard implements ApiServer.Handler {
		@Override
		public ApiServer.Response handle(ApiServer.Request request) throws Exception {
			JSONArray all = leaderboards(Store.games.get(request.session.gameGuid));
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("dev_id_string").equals(request.groups[0])) {
					return handle(request, all.getJSONObject(i));
				}
			}
			return ApiServer.Response.error(404, 404, "Unknown leaderboard " + request.groups[0]);
		}

		abstract ApiServer.Response handle(ApiServer.Request request, JSONObject leaderboard) throws Exception;
	}

	private static JSONArray leaderboards(Store.Game game) {
		JSONArray leaderboards = game == null ? null : game.seed.optJSONArray("leaderboards");
		return leaderboards == null ? new JSONArray() : leaderboards;
	}

	private static Map<String, Integer> board(ApiServer.Request request, JSONObject leaderboard) throws Exception {
		return board(Store.games.get(request.session.gameGuid), leaderboard);
	}

	private static Map<String, Integer> board(Store.Game game, JSONObject leaderboard) throws Exception {
		String key = game.id + " " + leaderboard.getString("dev_id_string");
		if (!scores.containsKey(key)) {
			scores.put(key, new LinkedHashMap<String, Integer>());
		}
		return scores.get(key);
	}

	private static boolean descending(JSONObject leaderboard) throws Exception {
		return leaderboard.getString("direction").equals("DESC");
	}

	/** The guids of the users with a score, best first. */
	private static List<String> ranked(ApiServer.Request request, final JSONObject leaderboard) throws Exception {
		final Map<String, Integer> board = board(request, leaderboard);
		final int sign = descending(leaderboard) ? -1 : 1;
		List<String> ranked = new ArrayList<String>(board.keySet());
		Collections.sort(ranked, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return sign * board.get(a).compareTo(board.get(b));
			}
		});
		return ranked;
	}

	private static JSONObject score(ApiServer.Request request, JSONObject leaderboard, String guid, List<String> ranked) throws Exception {
		Store.User user = Store.users.get(guid);
		// A list's user gets uris of its own: the shared "users/..." ones are parsed as other types.
		JSONObject listed = Store.resource("lists/users/" + guid, new JSONObject()
				.put("user", Store.resource("lists/users/" + guid + "/basic", Store.userBasic(user).getJSONObject("data"))));
		return Store.resource("leaderboards/" + leaderboard.getString("dev_id_string") + "/scores/" + guid, new JSONObject()
				.put("user", listed)
				.put("value", board(request, leaderboard).get(guid))
				.put("rank", ranked.indexOf(guid) + 1));
	}

	/**
	 * The leaderboard with the current user's score, as Leaderboard parses it: a uri per user, since
	 * the answer holds that user's score.
	 */
	private static JSONObject leaderboard(ApiServer.Request request, JSONObject leaderboard) throws Exception {
		List<String> ranked = ranked(request, leaderboard);
		return Store.resource("leaderboards/" + leaderboard.getString("dev_id_string") + "/for/" + request.user(), new JSONObject()
				.put("leaderboard", Store.resource("leaderboards/" + leaderboard.getString("dev_id_string") + "/meta", new JSONObject(leaderboard, META)))
				.put("myScore", ranked.contains(request.user()) ? score(request, leaderboard, request.user(), ranked) : new JSONObject()));
	}
}
