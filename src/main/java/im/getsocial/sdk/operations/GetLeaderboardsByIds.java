/*
 * Fetches the leaderboards whose ids are in a set: createCommunication joins the encoded ids into
 * a single comma-separated query value, and parse wraps the answer in a ResourceFactory of
 * Leaderboard.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Leaderboard;

import java.util.Set;

/**
 * The game's leaderboards with the given ids.
 */
public class GetLeaderboardsByIds extends Operation {

	public Set<String> leaderboardIds;

	public ResourceFactory<Leaderboard> leaderboards;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		// The comma goes before every id but the first. With {"a", "b"} the path is
		// "leaderboards?ids=a,b", in the set's iteration order. An empty set sends
		// "leaderboards?ids=", and a null set throws.
		StringBuilder ids = new StringBuilder();
		for (String leaderboardId : leaderboardIds) {
			if (ids.length() > 0) {
				ids.append(',');
			}
			// Each id is encoded on its own, so the separating commas themselves stay unencoded.
			ids.append(Utilities.urlEncode(leaderboardId));
		}
		return request("GET", "leaderboards?ids=" + ids, null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		leaderboards = new ResourceFactory<Leaderboard>(Leaderboard.class, communication.getResponseBodyAsJSONObject());
	}
}
