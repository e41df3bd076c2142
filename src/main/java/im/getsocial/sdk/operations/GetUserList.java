package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.UserForLists;

/**
 * The users related to guid in the way the list type names.
 */
public class GetUserList extends Operation {

	public enum UserListType {
		/** The users who like the activity guid. */
		LIKERS
	}

	public String guid;
	public UserListType listType;

	public ResourceFactory<UserForLists> users;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		// LIKERS is the only type so far.
		return request("GET", "activities/" + Utilities.urlEncode(guid) + "/likers", null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		users = new ResourceFactory<UserForLists>(UserForLists.class, communication.getResponseBodyAsJSONObject());
	}
}
