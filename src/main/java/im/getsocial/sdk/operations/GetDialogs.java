/*
 * Fetches the user's chat conversations: createCommunication builds a bodiless GET to the
 * conversations path, and parse wraps the whole answered JSON object in a ResourceFactory of
 * Dialog, which callers then read through dialogs.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.chat.Dialog;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resource.ResourceFactory;

/**
 * The user's conversations.
 */
public class GetDialogs extends Operation {

	public ResourceFactory<Dialog> dialogs;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("GET", "chat/conversations", null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		dialogs = new ResourceFactory<Dialog>(Dialog.class, communication.getResponseBodyAsJSONObject());
	}
}
