/*
 * Combines leaderboard metadata with the current user's score. Both are resolved through
 * `ResourceFactory`, so they are shared by uri.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;

import org.json.JSONObject;

public class Leaderboard extends Resource {

	/** @hide */
	private LeaderboardMetaData leaderboardMetaData;
	/** @hide */
	private LeaderboardScore currentScore;
	
	public LeaderboardMetaData getLeaderboardMetaData() {
		return leaderboardMetaData;
	}
	
	public LeaderboardScore getCurrentScore() {
		return currentScore;
	}

	@Override
	protected void parse(JSONObject jo) throws Exception {
		leaderboardMetaData = new ResourceFactory<LeaderboardMetaData>(LeaderboardMetaData.class, jo.getJSONObject("leaderboard")).get(0);
		JSONObject joMyScore = jo.getJSONObject("myScore");
		// "myScore" itself is required, but its score is parsed only when it carries a "data"
		// object. Otherwise `currentScore` keeps its earlier value, which is null on a fresh
		// instance.
		if (joMyScore.optJSONObject("data") != null)
			currentScore = new ResourceFactory<LeaderboardScore>(LeaderboardScore.class, jo.getJSONObject("myScore")).get(0);
	}
}
