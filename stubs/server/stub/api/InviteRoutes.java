/*
 * The API server stand-in's calls for the SDK's invite features: referral URLs that carry a token for
 * the referral data an invite attaches, the data answered for a token opened on another device,
 * the invites sent and received, and solid invite images (/invite-images/RRGGBB.png).
 */
package stub.api;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteRoutes {

	/** The referral data by token. */
	private static final Map<String, JSONObject> referrals = new HashMap<String, JSONObject>();
	/** The referral URLs made and the invites sent and received, each as "PATH BODY". */
	private static final List<String> calls = new ArrayList<String>();

	static void register() {
		ApiServer.route("POST", "referral_data", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				calls.add(request.path + " " + request.body);
				String token = Store.newSecret();
				referrals.put(token, request.json().getJSONObject("data"));
				return ApiServer.Response.json(201, new JSONObject().put("url", ApiServer.BASE + "/invite/" + request.session.gameGuid + "?get_social_id=" + token));
			}
		});
		ApiServer.route("PUT", "referral_data/([^/]+)", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				JSONObject data = referrals.get(request.groups[0]);
				if (data == null) {
					return ApiServer.Response.error(404, 404, "Unknown referral token");
				}
				return ApiServer.Response.ok(new JSONObject().put("referral_data", new JSONArray().put(data)));
			}
		});
		ApiServer.route("POST", "invites/(sent|received)", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				calls.add(request.path + " " + request.body);
				return ApiServer.Response.json(201, new JSONObject());
			}
		});
		ApiServer.publicRoute("GET", "/invite-images/([0-9a-f]{6})\\.png", new ApiServer.Handler() {
			@Override
			public ApiServer.Response handle(ApiServer.Request request) throws Exception {
				BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
				Graphics graphics = image.getGraphics();
				graphics.setColor(new Color(Integer.parseInt(request.groups[0], 16)));
				graphics.fillRect(0, 0, 8, 8);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				return new ApiServer.Response(200, png.toByteArray(), "image/png");
			}
		});
	}

	/** Test helper: the referral URLs made and the invites recorded so far. */
	public static List<String> calls() {
		synchronized (Store.class) {
			return new ArrayList<String>(calls);
		}
	}
}
