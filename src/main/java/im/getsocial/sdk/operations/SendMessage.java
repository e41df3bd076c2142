/*
 * Posts a message's text to the conversation named by dialogId. Nothing is parsed from the answer.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONObject;

/**
 * Posts a message to a conversation.
 */
public class SendMessage extends Operation {

	public String dialogId;
	public String text;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		// dialogId is encoded because it is a path segment, and the body is {"text": text}.
		return request("POST", "chat/conversations/" + Utilities.urlEncode(dialogId) + "/messages", new JSONObject().put("text", text));
	}
}
