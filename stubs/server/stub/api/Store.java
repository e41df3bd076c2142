/*
 * The API server stand-in's state, all in memory: the games (seeded from games.json), the sessions
 * and the secrets handed out to them, the users and who follows whom; and the JSON shapes that the
 * SDK's resources parse ({"uri": ..., "data": {...}}).
 */
package stub.api;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {

	public static class Game {
		public final String id;
		public final String key;
		public final JSONObject seed;

		Game(JSONObject seed) throws Exception {
			this.id = seed.getString("id");
			this.key = seed.getString("key");
			this.seed = seed;
		}
	}

	public static class Session {
		public final String guid;
		public final String secret;
		public String gameGuid;
		public String gameSecret;
		public String userGuid;
		public String userSecret;

		Session(String guid, String secret) {
			this.guid = guid;
			this.secret = secret;
		}
	}

	public static class User {
		public final String guid;
		public String displayName;
		public String avatar;
		/** The user's id at each identity provider. */
		public final Map<String, String> providerIds = new HashMap<String, String>();

		User(String guid) {
			this.guid = guid;
		}
	}

	/** What verify answers for a request whose signature does not match. */
	static final Session FORGED = new Session(null, null);

	public static final Map<String, Game> games = new LinkedHashMap<String, Game>();
	public static final Map<String, Session> sessions = new HashMap<String, Session>();
	public static final Map<String, User> users = new LinkedHashMap<String, User>();
	/** "follower followee" pairs. */
	public static final Set<String> follows = new HashSet<String>();

	static void load() throws Exception {
		InputStream in = Store.class.getResourceAsStream("games.json");
		JSONArray seeds = new JSONArray(new Scanner(in, StandardCharsets.UTF_8).useDelimiter("\\A").next());
		in.close();
		for (int i = 0; i < seeds.length(); i++) {
			Game game = new Game(seeds.getJSONObject(i));
			games.put(game.id, game);
		}
	}

	public static String newSecret() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static Session newSession() {
		Session session = new Session(UUID.randomUUID().toString(), newSecret());
		sessions.put(session.guid, session);
		return session;
	}

	public static User newUser() {
		User user = new User("u" + newSecret().substring(0, 19));
		users.put(user.guid, user);
		return user;
	}

	/**
	 * The session that signed the request; null when the CAP names no session this server knows,
	 * FORGED when an entity or the signature does not match what it handed out.
	 */
	static Session verify(String cap, String capSig, String method, String path, String body) throws Exception {
		Session session = null;
		StringBuilder secrets = new StringBuilder();
		String[] parts = cap.split(" ");
		for (int i = 2; i < parts.length; i++) {
			String[] entity = parts[i].split(":", 2);
			if (entity[0].equals("session")) {
				session = sessions.get(entity[1]);
				if (session == null) {
					return null;
				}
				secrets.append(session.secret);
			} else if (session != null && entity[0].equals("game") && entity[1].equals(session.gameGuid)) {
				secrets.append(session.gameSecret);
			} else if (session != null && entity[0].equals("user") && entity[1].equals(session.userGuid)) {
				secrets.append(session.userSecret);
			} else {
				return session == null ? null : FORGED;
			}
		}
		if (session == null) {
			return null;
		}
		String expected = ApiServer.sha1(method + " " + path + " " + cap + " " + body + " " + secrets);
		return expected.equals(capSig) ? session : FORGED;
	}

	public static JSONObject resource(String uri, JSONObject data) throws Exception {
		return new JSONObject().put("uri", uri).put("data", data);
	}

	public static JSONObject gameBasic(Game game) throws Exception {
		return resource("games/" + game.id, new JSONObject()
				.put("guid", game.id)
				.put("display_name", game.seed.getString("name"))
				.put("avatar", ApiServer.BASE + "/images/" + game.id + "_avatar")
				.put("invite_url", ApiServer.BASE + "/invite/" + game.id)
				.put("properties", game.seed.optJSONObject("properties") == null ? new JSONObject() : game.seed.getJSONObject("properties")));
	}

	public static JSONObject userBasic(User user) throws Exception {
		return resource("users/" + user.guid, new JSONObject()
				.put("guid", user.guid)
				.put("display_name", user.displayName)
				.put("avatar", user.avatar)
				.put("invite_url", ApiServer.BASE + "/invite/user/" + user.guid));
	}

	/** The user with how the viewer relates to them, as Entity parses it. */
	public static JSONObject userEntity(User user, String viewerGuid) throws Exception {
		return resource("entities/" + user.guid, new JSONObject()
				.put("user", userBasic(user))
				.put("relationshipStatus", resource("relationships/" + viewerGuid + "/" + user.guid,
						new JSONObject().put("following", follows.contains(viewerGuid + " " + user.guid)))));
	}

	/** Test helper: the server forgets every session, as after a restart of its store. */
	public static synchronized void forgetSessions() {
		sessions.clear();
	}
}
