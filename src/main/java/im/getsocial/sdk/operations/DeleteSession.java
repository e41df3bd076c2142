package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.UserSession;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

/**
 * Takes the user out of the session. The user session is cleaning while the server answers; the
 * USER entity is dropped afterwards whatever the answer, so the session ends up unidentified.
 */
public class DeleteSession extends Operation {

	@Override
	protected boolean run() throws Exception {
		UserSession.getInstance().setState(UserSession.State.cleaning);
		try {
			return super.run();
		} finally {
			Session.getInstance().put(Session.Entity.Type.USER, null, null);
		}
	}

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("DELETE", "sessions/user", null);
	}
}
