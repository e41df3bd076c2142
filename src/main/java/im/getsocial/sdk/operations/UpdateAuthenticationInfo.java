package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.GetSocialCommunication;

import java.util.Map;

/**
 * Sends fresh identity info (such as a renewed token) for the user already authenticated with
 * that provider: the same body as AuthenticateUserWithProvider, put instead of posted.
 */
public class UpdateAuthenticationInfo extends AuthenticateUserWithProvider {

	public UpdateAuthenticationInfo(String provider, Map<String, String> info) {
		super(provider, info);
	}

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("PUT", "sessions/user", identity());
	}
}
