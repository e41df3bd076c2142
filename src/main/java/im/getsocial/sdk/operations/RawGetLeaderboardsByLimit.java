package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.GetSocialCommunication;

/**
 * GetLeaderboardsByPage's request; the response is left in communication as it came.
 */
public class RawGetLeaderboardsByLimit extends GetLeaderboardsByPage {

	@Override
	protected boolean isSuccessful(int apiResponseCode) {
		return true;
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
	}
}
