package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

/**
 * Takes the user out of the session.
 */
public class DeleteSession extends Operation {

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("DELETE", "sessions/user", null);
	}

	// [identity] drops the USER entity once the server has answered.
}
