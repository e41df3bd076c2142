package im.getsocial.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.CheckUserInfo;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;
import im.getsocial.sdk.resources.Entity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player's state: unidentified without a USER entity, verifying while the server checks a new
 * or restored one (CheckUserInfo), verified once it has, cleaning while the identity is dropped.
 */
public class UserSession {

	public enum State {
		unidentified, verifying, verified, cleaning
	}

	public interface UserSessionObserver {
		void onUserSessionUpdated(UserSession userSession);
	}

	private static final String PROVIDER_PREFIX = "provider_";

	private static UserSession singleton;

	private volatile State state = State.unidentified;
	private volatile Entity user;
	private final List<UserSessionObserver> observers = new CopyOnWriteArrayList<UserSessionObserver>();

	public static synchronized UserSession getInstance() {
		if (singleton == null) {
			singleton = new UserSession();
		}
		return singleton;
	}

	private UserSession() {
		Session.addEntityChangedObserver(new EntityChangedObserver(false) {
			@Override
			protected void onEntityChanged(Session.Entity.Type entityType, Session.Entity lastValue, Session.Entity newValue) {
				if (entityType == Session.Entity.Type.USER) {
					if (newValue == null) {
						user = null;
						setState(State.unidentified);
					} else if (state != State.verified || lastValue == null || !lastValue.getGuid().equals(newValue.getGuid())) {
						verify();
					}
				}
			}
		});
	}

	public State getState() {
		return state;
	}

	/**
	 * The verified user, else null.
	 */
	public Entity getUser() {
		return user;
	}

	public void addUserSessionObserver(UserSessionObserver userSessionObserver) {
		observers.add(userSessionObserver);
	}

	/**
	 * An unidentified session verifies the stored USER entity if there is one, and tells the
	 * observers either way.
	 */
	public void restore() {
		if (state != State.unidentified) {
			return;
		}
		if (Session.getInstance().has(Session.Entity.Type.USER)) {
			verify();
		} else {
			setState(State.unidentified);
		}
	}

	private void verify() {
		setState(State.verifying);
		CheckUserInfo checkUserInfo = new CheckUserInfo();
		checkUserInfo.setObserver(new OperationObserver(false) {
			@Override
			protected void onSuccess(OperationBase operation) {
				user = ((CheckUserInfo) operation).user;
				setState(State.verified);
			}

			@Override
			protected void onFailure(OperationBase operation) {
				user = null;
				setState(State.unidentified);
			}
		});
		OperationHandler.getInstance().sendOperation(checkUserInfo);
	}

	/**
	 * Also set by DeleteSession, which cleans while the server drops the user.
	 */
	public void setState(State state) {
		this.state = state;
		for (UserSessionObserver observer : observers) {
			observer.onUserSessionUpdated(this);
		}
	}

	/**
	 * The user id is kept until the user is gone (ManageUserCache), so a verified session can tell
	 * the same identity (with a renewed token, say) from another one.
	 */
	public void saveAuthenticationInfoForProvider(String provider, Map<String, String> info) {
		preferences().edit().putString(PROVIDER_PREFIX + provider, info.get(AuthPluginUtils.KEY_USER_ID)).commit();
	}

	public boolean hasAuthenticationInfoForProvider(String provider, Map<String, String> info) {
		String saved = preferences().getString(PROVIDER_PREFIX + provider, null);
		return saved != null && saved.equals(info.get(AuthPluginUtils.KEY_USER_ID));
	}

	public void clearAuthenticationInfo() {
		preferences().edit().clear().commit();
	}

	private SharedPreferences preferences() {
		return GetSocial.getInstance().getApplicationContext().getSharedPreferences("UserSession", Context.MODE_PRIVATE);
	}
}
