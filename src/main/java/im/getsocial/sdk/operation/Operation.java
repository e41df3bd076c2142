package im.getsocial.sdk.operation;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.util.Internet;

/**
 * An operation that is one signed request to the GetSocial API.
 */
public abstract class Operation extends OperationBase {

	private static final int INVALID_SESSION = 401;

	public GetSocialCommunication communication;

	/**
	 * The request, made with request(method, path, body).
	 */
	protected abstract GetSocialCommunication createCommunication() throws Exception;

	/**
	 * Reads a response that counts as success.
	 */
	protected void parse(GetSocialCommunication communication) throws Exception {
	}

	/**
	 * 2xx counts as success; operations that hand on the raw response take every answer.
	 */
	protected boolean isSuccessful(int apiResponseCode) {
		return apiResponseCode / 100 == 2;
	}

	protected static GetSocialCommunication request(String method, String path, Object body) {
		return new GetSocialCommunication(method, GetSocial.API + path, body == null ? null : body.toString());
	}

	@Override
	protected boolean run() throws Exception {
		// Made before the offline check, so an observer can always read the communication.
		communication = createCommunication();
		if (!Internet.isConnected()) {
			return false;
		}
		boolean withSession = Session.getInstance().has(Session.Entity.Type.SESSION);
		Session.getInstance().signCommunication(communication);
		communication.send();
		int code = communication.getApiResponseCode();
		// The server no longer knows the session the request carried: a new one is made and the game
		// authenticated again. A request sent with no session is no sign of that.
		if (code == INVALID_SESSION && withSession) {
			GetSocial.getInstance().onInvalidSession();
		}
		if (!isSuccessful(code)) {
			return false;
		}
		parse(communication);
		return true;
	}
}
