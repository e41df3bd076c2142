package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.chat.Dialog;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resource.ResourceFactory;

import org.json.JSONObject;

/**
 * A conversation by its id; else the private one with the user of the guid, or the public room
 * of the name, which the server makes on first use.
 */
public class GetDialog extends Operation {

	public String dialogId;
	public String guid;
	public String roomName;

	public Dialog dialog;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		if (dialogId != null) {
			return request("GET", "chat/conversations/" + Utilities.urlEncode(dialogId), null);
		}
		return request("POST", "chat/conversations", new JSONObject().putOpt("user", guid).putOpt("room", roomName));
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		dialog = new ResourceFactory<Dialog>(Dialog.class, communication.getResponseBodyAsJSONObject()).get(0);
	}
}
