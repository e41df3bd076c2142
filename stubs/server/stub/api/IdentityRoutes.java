/*
 * The API server stand-in's calls for the SDK's identity features. Sign-in at a provider is not
 * rebuilt: a provider's user id and token are taken as given, and an empty user id is refused.
 */
package stub.api;

import org.json.JSONObject;

public class IdentityRoutes {

	static void register() {
		ApiServer.Handler authenticate = new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				JSONObject body = request.json();
				String provider = body.optString("provider");
				JSONObject info = body.optJSONObject("info");
				String userId = info == null ? "" : info.optString("user_id");
				if (userId.isEmpty()) {
					return ApiServer.Response.error(400, 1002, "No user id for " + provider);
				}
				Store.User user = null;
				for (Store.User known : Store.users.values()) {
					if (userId.equals(known.providerIds.get(provider))) {
						user = known;
					}
				}
				if (user == null) {
					user = Store.newUser();
					user.providerIds.put(provider, userId);
				}
				user.displayName = info.optString("display_name", user.displayName);
				user.avatar = info.optString("avatar", user.avatar);
				// A session keeps its secret while the same user is signed in.
				if (!user.guid.equals(request.session.userGuid)) {
					request.session.userGuid = user.guid;
					request.session.userSecret = Store.newSecret();
				}
				return ApiServer.Response.ok(new JSONObject().put("guid", user.guid).put("secret", request.session.userSecret));
			}
		};
		ApiServer.route("POST", "sessions/user", authenticate);
		ApiServer.route("PUT", "sessions/user", authenticate);
		ApiServer.route("DELETE", "sessions/user", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				request.session.userGuid = null;
				request.session.userSecret = null;
				return ApiServer.Response.ok(new JSONObject());
			}
		});
	}
}
