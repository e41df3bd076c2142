/*
 * The API server stand-in's calls for the SDK's chat features: conversations (private between two
 * users, group, or a public room by name) and their messages, kept in memory; and the guid of a
 * provider's user id.
 */
package stub.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoutes {

	static class Conversation {
		final String id = UUID.randomUUID().toString();
		final String room;
		final List<String> members = new ArrayList<String>();
		final List<JSONObject> messages = new ArrayList<JSONObject>();
		/** How many messages each member has read. */
		final Map<String, Integer> read = new HashMap<String, Integer>();

		Conversation(String room, List<String> members) {
			this.room = room;
			this.members.addAll(members);
			conversations.put(id, this);
		}

		boolean unreadFor(String user) {
			Integer count = read.get(user);
			return messages.size() > (count == null ? 0 : count);
		}

		void add(String author, String text) throws Exception {
			messages.add(new JSONObject().put("author", author).put("author_name", Store.users.get(author).displayName)
					.put("text", text).put("date", System.currentTimeMillis() / 1000));
			read.put(author, messages.size());
			for (String member : members) {
				if (!member.equals(author)) {
					NotificationRoutes.notify(member, "message", author, id, null);
				}
			}
		}

		JSONObject dialog(String viewer) throws Exception {
			StringBuilder others = new StringBuilder();
			for (String member : members) {
				if (!member.equals(viewer)) {
					others.append(others.length() == 0 ? "" : ", ").append(Store.users.get(member).displayName);
				}
			}
			return Store.resource("conversations/" + id, new JSONObject()
					.put("id", id)
					.put("type", room != null ? "room" : members.size() == 2 ? "private" : "group")
					.put("name", room != null ? room : others.toString())
					.put("last_message", messages.isEmpty() ? null : messages.get(messages.size() - 1).getString("text"))
					.put("unread", unreadFor(viewer)));
		}
	}

	private static final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();

	static void register() {
		ApiServer.route("GET", "users", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				for (Store.User user : Store.users.values()) {
					if (request.query.get("id").equals(user.providerIds.get(request.query.get("provider")))) {
						return ApiServer.Response.ok(new JSONObject().put("guid", user.guid));
					}
				}
				return ApiServer.Response.error(404, 404, "Unknown user");
			}
		});
		ApiServer.route("GET", "chat/conversations", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				JSONArray data = new JSONArray();
				for (Conversation conversation : conversations.values()) {
					if (conversation.members.contains(request.user())) {
						data.put(conversation.dialog(request.user()));
					}
				}
				return ApiServer.Response.ok(new JSONObject().put("data", data));
			}
		});
		// A private conversation with {"user": guid} or a public room with {"room": name}; made on first use.
		ApiServer.route("POST", "chat/conversations", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				JSONObject body = request.json();
				String room = body.optString("room", null);
				if (room == null) {
					if (!Store.users.containsKey(body.optString("user"))) {
						return ApiServer.Response.error(404, 404, "Unknown user");
					}
					return ApiServer.Response.ok(between(Arrays.asList(request.user(), body.getString("user"))).dialog(request.user()));
				}
				for (Conversation conversation : conversations.values()) {
					if (room.equals(conversation.room)) {
						if (!conversation.members.contains(request.user())) {
							conversation.members.add(request.user());
						}
						return ApiServer.Response.ok(conversation.dialog(request.user()));
					}
				}
				return ApiServer.Response.ok(new Conversation(room, Arrays.asList(request.user())).dialog(request.user()));
			}
		});
		ApiServer.route("GET", "chat/conversations/([^/]+)", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				Conversation conversation = member(request);
				return conversation == null ? ApiServer.Response.error(404, 404, "Unknown conversation") : ApiServer.Response.ok(conversation.dialog(request.user()));
			}
		});
		// Reading the messages marks the conversation read for the reader; posting one adds it.
		ApiServer.Handler messages = new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				Conversation conversation = member(request);
				if (conversation == null) {
					return ApiServer.Response.error(404, 404, "Unknown conversation");
				}
				if (request.method.equals("POST")) {
					conversation.add(request.user(), request.json().getString("text"));
					return ApiServer.Response.json(201, conversation.messages.get(conversation.messages.size() - 1));
				}
				conversation.read.put(request.user(), conversation.messages.size());
				return ApiServer.Response.ok(new JSONObject().put("data", new JSONArray(conversation.messages)));
			}
		};
		ApiServer.route("GET", "chat/conversations/([^/]+)/messages", messages);
		ApiServer.route("POST", "chat/conversations/([^/]+)/messages", messages);
	}

	private static Conversation member(ApiServer.Request request) {
		Conversation conversation = conversations.get(request.groups[0]);
		return conversation == null || !conversation.members.contains(request.user()) ? null : conversation;
	}

	/** The conversation of exactly these users (not a room); made on first use. */
	private static Conversation between(List<String> members) {
		for (Conversation conversation : conversations.values()) {
			if (conversation.room == null && new HashSet<String>(conversation.members).equals(new HashSet<String>(members))) {
				return conversation;
			}
		}
		return new Conversation(null, members);
	}

	/** How many of the user's conversations hold messages the user has not read. */
	public static int unreadConversations(String userGuid) {
		synchronized (Store.class) {
			int count = 0;
			for (Conversation conversation : conversations.values()) {
				if (conversation.members.contains(userGuid) && conversation.unreadFor(userGuid)) {
					count++;
				}
			}
			return count;
		}
	}

	/** Test helper: the first user says something to the others (two users: privately; more: a group); gives the conversation id. */
	public static String say(List<String> members, String text) throws Exception {
		synchronized (Store.class) {
			Conversation conversation = between(members);
			conversation.add(members.get(0), text);
			return conversation.id;
		}
	}
}
