package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONObject;

/**
 * Stores the game's data for the current user under id.
 */
public class Save extends Operation {

	public String id;
	public String data;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		JSONObject body = new JSONObject();
		body.put("id", id);
		body.put("data", data);
		return request("POST", "saves", body);
	}
}
