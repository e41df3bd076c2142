/*
 * Fetches one leaderboard by id: createCommunication builds the GET, and parse builds a
 * ResourceFactory of Leaderboard from the answer and keeps its first resource.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Leaderboard;

/**
 * One leaderboard of the game, with the current user's score when there is a user.
 */
public class GetLeaderboard extends Operation {

	public String leaderboardId;

	public Leaderboard leaderboard;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		// The id is URL-encoded because it forms a path segment.
		return request("GET", "leaderboards/" + Utilities.urlEncode(leaderboardId), null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		// get(0) keeps only the first Leaderboard the factory built; any others in the answer are
		// dropped.
		leaderboard = new ResourceFactory<Leaderboard>(Leaderboard.class, communication.getResponseBodyAsJSONObject()).get(0);
	}
}
