/*
 * The API server stand-in's calls for the SDK's posting features: an activity with an image (base64
 * PNG) in the game's feed; the image is kept and served at the URL the activity carries.
 */
package stub.api;

import java.util.Base64;

import org.json.JSONObject;

public class PostingRoutes {

	static void register() {
		ApiServer.route("POST", "activities", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				if (request.user() == null) {
					return ApiServer.Response.error(403, 403, "No user");
				}
				JSONObject body = request.json();
				FeedRoutes.Activity activity = FeedRoutes.add(request.session.gameGuid, request.user(), null, body);
				if (body.has("image")) {
					FeedRoutes.images.put(activity.guid, Base64.getDecoder().decode(body.getString("image")));
					activity.image = ApiServer.BASE + "/images/" + activity.guid;
				}
				return ApiServer.Response.json(201, FeedRoutes.json(activity, request.user()));
			}
		});
	}
}
