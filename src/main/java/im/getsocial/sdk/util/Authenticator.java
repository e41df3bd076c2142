package im.getsocial.sdk.util;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UserSession;

/**
 * Makes sure there is a verified user before something that needs one, asking the game to log
 * the player in when there is none.
 */
public class Authenticator {

	public interface OnAuthenticatedUserCallback {
		void onAuthenticatedUser();
	}

	private static Authenticator singleton;

	private GetSocial.OnLoginRequestListener onLoginRequestListener;

	public static synchronized Authenticator getInstance() {
		if (singleton == null) {
			singleton = new Authenticator();
		}
		return singleton;
	}

	/**
	 * With a verified user the callback runs at once; otherwise the game is asked to log in.
	 */
	public void ensureAuthenticatedUser(OnAuthenticatedUserCallback callback) {
		if (UserSession.getInstance().getState() == UserSession.State.verified) {
			callback.onAuthenticatedUser();
		} else if (onLoginRequestListener != null) {
			// [identity] runs the callback once the user is verified.
			onLoginRequestListener.onLoginRequest();
		}
	}

	public void setOnLoginRequestListener(GetSocial.OnLoginRequestListener onLoginRequestListener) {
		this.onLoginRequestListener = onLoginRequestListener;
	}

	public GetSocial.OnLoginRequestListener getOnLoginRequestListener() {
		return onLoginRequestListener;
	}
}
