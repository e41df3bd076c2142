package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONObject;

/**
 * Submits the current user's score; the answer is the user's rank. Sent once the connection
 * returns when submitted offline.
 */
public class SubmitLeaderboardScore extends Operation {

	public String leaderboardId;
	public int score;

	public Integer rank;

	@Override
	protected boolean isQueueable() {
		return true;
	}

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		JSONObject body = new JSONObject();
		body.put("score", score);
		return request("POST", "leaderboards/" + Utilities.urlEncode(leaderboardId) + "/scores", body);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		rank = communication.getResponseBodyAsJSONObject().getInt("rank");
	}
}
