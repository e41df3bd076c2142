package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

/**
 * Likes the activity id, or takes the like back when liked says it is liked already.
 */
public class ToggleLike extends Operation {

	public String id;
	public boolean liked;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request(liked ? "DELETE" : "POST", "activities/" + Utilities.urlEncode(id) + "/likes", null);
	}
}
