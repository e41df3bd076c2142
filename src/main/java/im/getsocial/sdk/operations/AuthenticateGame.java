package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONObject;

/**
 * Authenticates the game in the session with its id and key; the server answers the game's guid
 * and the secret for this session, kept as the GAME entity.
 */
public class AuthenticateGame extends Operation {

	private final String gameId;
	private final String gameKey;

	public AuthenticateGame(String gameId, String gameKey) {
		this.gameId = gameId;
		this.gameKey = gameKey;
	}

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		JSONObject body = new JSONObject();
		body.put("game_id", gameId);
		body.put("game_key", gameKey);
		return request("POST", "sessions/game", body);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		JSONObject jo = communication.getResponseBodyAsJSONObject();
		Session.getInstance().put(Session.Entity.Type.GAME, jo.getString("guid"), jo.getString("secret"));
	}
}
