package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authenticates the user in the session with a provider's identity info. A refusal leaves the
 * server's message and code to read.
 */
public class AuthenticateUserWithProvider extends Operation {

	private final String provider;
	private final Map<String, String> info;

	public AuthenticateUserWithProvider(String provider, Map<String, String> info) {
		this.provider = provider;
		this.info = info;
	}

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("POST", "sessions/user", identity());
	}

	/**
	 * The request body: {"provider": ..., "info": {...}}.
	 */
	protected JSONObject identity() throws JSONException {
		JSONObject body = new JSONObject();
		body.put("provider", provider);
		body.put("info", info == null ? new JSONObject() : new JSONObject(info));
		return body;
	}

	/**
	 * The server answers the user's guid and the secret for this session, kept as the USER entity.
	 */
	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		JSONObject jo = communication.getResponseBodyAsJSONObject();
		Session.getInstance().put(Session.Entity.Type.USER, jo.getString("guid"), jo.getString("secret"));
	}

	/**
	 * The server's message; null without an answer.
	 */
	public String getErrorMessage() {
		JSONObject error = getError();
		return error == null ? null : error.optString("message", null);
	}

	/**
	 * The server's error code; 0 without an answer.
	 */
	public int getErrorCode() {
		JSONObject error = getError();
		return error == null ? 0 : error.optInt("code");
	}

	/**
	 * The answer's {"error": {"code": ..., "message": ...}}.
	 */
	private JSONObject getError() {
		if (communication == null || communication.getResponseBodyAsString() == null) {
			return null;
		}
		try {
			return communication.getResponseBodyAsJSONObject().optJSONObject("error");
		} catch (JSONException e) {
			return null;
		}
	}
}
