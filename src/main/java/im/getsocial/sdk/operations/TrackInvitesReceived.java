/*
 * Records received invites by posting the provider and the invite id array as a JSON body. Nothing
 * is read back from the answer.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records the provider's invites that an opened link carried.
 */
public class TrackInvitesReceived extends Operation {

	public String provider;
	public JSONArray inviteIds;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		JSONObject body = new JSONObject();
		body.put("provider", provider);
		// org.json's put removes a key whose value is null, so a null inviteIds leaves
		// "invite_ids" out of the body.
		body.put("invite_ids", inviteIds);
		return request("POST", "invites/received", body);
	}
}
