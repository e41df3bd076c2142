package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.GetSocialCommunication;

/**
 * GetLeaderboardScores' request; the response is left in communication as it came.
 */
public class RawGetLeaderboardScores extends GetLeaderboardScores {

	@Override
	protected boolean isSuccessful(int apiResponseCode) {
		return true;
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
	}
}
