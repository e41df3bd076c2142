package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.GetSocialCommunication;

/**
 * GetLeaderboardsByIds' request; the response is left in communication as it came.
 */
public class RawGetLeaderboardsByIds extends GetLeaderboardsByIds {

	@Override
	protected boolean isSuccessful(int apiResponseCode) {
		return true;
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
	}
}
