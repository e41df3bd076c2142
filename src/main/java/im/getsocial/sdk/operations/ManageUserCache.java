package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.UserSession;
import im.getsocial.sdk.operation.OperationBase;

/**
 * Once the user is gone, forgets the provider info saved for that user's identity.
 */
public class ManageUserCache extends OperationBase {

	@Override
	protected boolean run() throws Exception {
		if (!Session.getInstance().has(Session.Entity.Type.USER)) {
			UserSession.getInstance().clearAuthenticationInfo();
		}
		return true;
	}
}
