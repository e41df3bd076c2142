package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONObject;

/**
 * Hands the push service's registration token to the server for the current user.
 */
public class RegisterPushToken extends Operation {

	public String token;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("POST", "push_tokens", new JSONObject().put("token", token).put("platform", "android"));
	}
}
