/*
 * The API server stand-in's calls for sessions, game authentication, game and user info and
 * analytics events.
 */
package stub.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CoreRoutes {

	/** Every analytics event received, as its JSON text. */
	private static final List<String> events = new ArrayList<String>();

	static void register() {
		ApiServer.route("POST", "sessions", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				Store.Session session = Store.newSession();
				return ApiServer.Response.json(201, new JSONObject().put("guid", session.guid).put("secret", session.secret));
			}
		});
		ApiServer.route("POST", "sessions/game", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				JSONObject body = request.json();
				Store.Game game = Store.games.get(body.optString("game_id"));
				if (request.session == null || game == null || !game.key.equals(body.optString("game_key"))) {
					return ApiServer.Response.error(403, 1001, "Unknown game or wrong key");
				}
				request.session.gameGuid = game.id;
				request.session.gameSecret = Store.newSecret();
				return ApiServer.Response.ok(new JSONObject().put("guid", game.id).put("secret", request.session.gameSecret));
			}
		});
		ApiServer.route("GET", "games/([^/]+)", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				Store.Game game = Store.games.get(request.groups[0]);
				if (game == null || !game.id.equals(request.session.gameGuid)) {
					return ApiServer.Response.error(404, 404, "Unknown game");
				}
				JSONObject developer = game.seed.getJSONObject("developer");
				return ApiServer.Response.ok(new JSONObject()
						.put("game", Store.gameBasic(game))
						.put("developer", Store.resource("developers/" + developer.getString("guid"), developer)));
			}
		});
		ApiServer.route("GET", "users/([^/]+)", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				Store.User user = Store.users.get(request.groups[0]);
				if (user == null) {
					return ApiServer.Response.error(404, 404, "Unknown user");
				}
				return ApiServer.Response.ok(Store.userEntity(user, request.user()));
			}
		});
		ApiServer.route("POST", "analytics/events", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				events.add(request.body);
				return ApiServer.Response.json(201, new JSONObject());
			}
		});
	}

	/** Test helper: the events received so far. */
	public static List<String> events() {
		synchronized (Store.class) {
			return new ArrayList<String>(events);
		}
	}
}
