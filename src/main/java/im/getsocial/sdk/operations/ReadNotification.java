package im.getsocial.sdk.operations;

import im.getsocial.sdk.UI.notification.NotificationCenter;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

/**
 * Marks one of the user's notifications read. The answer's unread counts go to the
 * NotificationCenter.
 */
public class ReadNotification extends Operation {

	public String guid;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("PUT", "notifications/" + Utilities.urlEncode(guid) + "/read", null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		NotificationCenter.getInstance().setNumbers(communication.getResponseBodyAsJSONObject().getJSONObject("unread"));
	}
}
