/*
 * Fetches one page of the game's leaderboards: offset and count go into a GET query, and parse
 * wraps the answer in a ResourceFactory of Leaderboard.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Leaderboard;

/**
 * A page of the game's leaderboards.
 */
public class GetLeaderboardsByPage extends Operation {

	public int offset;
	public int count;

	public ResourceFactory<Leaderboard> leaderboards;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		// With offset 0 and count 20 the path is "leaderboards?offset=0&count=20". Neither value
		// is checked before it is sent.
		return request("GET", "leaderboards?offset=" + offset + "&count=" + count, null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		leaderboards = new ResourceFactory<Leaderboard>(Leaderboard.class, communication.getResponseBodyAsJSONObject());
	}
}
