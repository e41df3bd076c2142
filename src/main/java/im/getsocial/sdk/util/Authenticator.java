package im.getsocial.sdk.util;

import android.os.Handler;
import android.os.Looper;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UserSession;

import java.util.ArrayList;
import java.util.List;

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
	private final List<OnAuthenticatedUserCallback> waiting = new ArrayList<OnAuthenticatedUserCallback>();

	public static synchronized Authenticator getInstance() {
		if (singleton == null) {
			singleton = new Authenticator();
		}
		return singleton;
	}

	/**
	 * The callbacks that waited for a login run on the main thread once the user is verified.
	 */
	private Authenticator() {
		UserSession.getInstance().addUserSessionObserver(new UserSession.UserSessionObserver() {
			@Override
			public void onUserSessionUpdated(UserSession userSession) {
				if (userSession.getState() != UserSession.State.verified) {
					return;
				}
				final List<OnAuthenticatedUserCallback> verified;
				synchronized (waiting) {
					verified = new ArrayList<OnAuthenticatedUserCallback>(waiting);
					waiting.clear();
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (OnAuthenticatedUserCallback callback : verified) {
							callback.onAuthenticatedUser();
						}
					}
				});
			}
		});
	}

	/**
	 * With a verified user the callback runs at once; otherwise the game is asked to log in, and
	 * the callback runs once it has. A new request replaces one the player left unanswered.
	 */
	public void ensureAuthenticatedUser(OnAuthenticatedUserCallback callback) {
		if (UserSession.getInstance().getState() == UserSession.State.verified) {
			callback.onAuthenticatedUser();
		} else if (onLoginRequestListener != null) {
			synchronized (waiting) {
				waiting.clear();
				waiting.add(callback);
			}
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
