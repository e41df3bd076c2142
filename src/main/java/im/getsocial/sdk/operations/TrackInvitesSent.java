package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records an invite sent through a provider to the friends with these provider ids.
 */
public class TrackInvitesSent extends Operation {

	public String provider;
	public String inviteId;
	public JSONArray inviteUserProviderIds;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		JSONObject body = new JSONObject();
		body.put("provider", provider);
		body.put("invite_id", inviteId);
		body.put("invite_user_provider_ids", inviteUserProviderIds);
		return request("POST", "invites/sent", body);
	}
}
