package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONArray;

/**
 * A conversation's messages, oldest first ("author", "author_name", "text", "date"); reading them
 * marks the conversation read.
 */
public class GetMessages extends Operation {

	public String dialogId;

	public JSONArray messages;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("GET", "chat/conversations/" + Utilities.urlEncode(dialogId) + "/messages", null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		messages = communication.getResponseBodyAsJSONObject().getJSONArray("data");
	}
}
