package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

/**
 * Follows the entity with this guid, or unfollows it when isFollowed says it is followed already.
 */
public class ToggleFollow extends Operation {

	public String entity;
	public boolean isFollowed;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request(isFollowed ? "DELETE" : "POST", "entities/" + Utilities.urlEncode(entity) + "/followers", null);
	}
}
