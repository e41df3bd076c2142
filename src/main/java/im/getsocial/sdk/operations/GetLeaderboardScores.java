/*
 * Fetches one page of a leaderboard's scores: the id, offset, count and scoreType are set first,
 * then go into a GET query. parse wraps the answer in a ResourceFactory of LeaderboardScore.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.LeaderboardScore;

/**
 * A page of a leaderboard's scores; scoreType is one of GetSocial's SCORE_TYPE_ constants.
 */
public class GetLeaderboardScores extends Operation {

	public String leaderboardId;
	public int offset;
	public int count;
	public int scoreType;

	public ResourceFactory<LeaderboardScore> leaderboardScores;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		// For id "top", offset 20, count 10 and scoreType 1, the path is
		// "leaderboards/top/scores?offset=20&count=10&type=1". The ints are sent unchecked, so a
		// negative or zero count goes out as it is.
		return request("GET", "leaderboards/" + Utilities.urlEncode(leaderboardId) + "/scores?offset=" + offset + "&count=" + count + "&type=" + scoreType, null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		leaderboardScores = new ResourceFactory<LeaderboardScore>(LeaderboardScore.class, communication.getResponseBodyAsJSONObject());
	}
}
