/*
 * Takes the GAME entity's guid, then either rebuilds game and developer from a cached JSON answer
 * or sends a GET for that guid and parses the reply. The cache is one static pair shared by all
 * instances that holds only the last game fetched.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.EntityBasic;
import im.getsocial.sdk.resources.GameBasic;

import org.json.JSONObject;

/**
 * The authenticated game's info and its developer. The last answer is cached: with useCache set
 * (the default) a cached answer for the same game is used without a request.
 */
public class CheckGameInfo extends Operation {

	private static String cachedGameGuid;
	private static String cachedGameInfo;

	private final boolean useCache;
	private String gameGuid;

	public GameBasic game;
	public EntityBasic developer;

	public CheckGameInfo() {
		this(true);
	}

	public CheckGameInfo(boolean useCache) {
		this.useCache = useCache;
	}

	@Override
	protected boolean run() throws Exception {
		Session.Entity gameEntity = Session.getInstance().get(Session.Entity.Type.GAME);
		// Without an authenticated game there is no guid to ask about, so the operation fails
		// before any request.
		if (gameEntity == null) {
			return false;
		}
		gameGuid = gameEntity.getGuid();
		// A cached answer for another guid counts as none, so after the game changes the next call
		// sends a request.
		String cached = cached(gameGuid);
		if (useCache && cached != null) {
			read(new JSONObject(cached));
			return true;
		}
		return super.run();
	}

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("GET", "games/" + gameGuid, null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		JSONObject jo = communication.getResponseBodyAsJSONObject();
		read(jo);
		synchronized (CheckGameInfo.class) {
			// The guid and the answer are written together under the class lock, which cached()
			// also holds, so a reader never pairs one game's guid with another game's answer.
			cachedGameGuid = gameGuid;
			cachedGameInfo = jo.toString();
		}
	}

	private void read(JSONObject jo) throws Exception {
		game = new ResourceFactory<GameBasic>(GameBasic.class, jo.getJSONObject("game")).get(0);
		developer = new ResourceFactory<EntityBasic>(EntityBasic.class, jo.getJSONObject("developer")).get(0);
	}

	private static synchronized String cached(String gameGuid) {
		return gameGuid.equals(cachedGameGuid) ? cachedGameInfo : null;
	}
}
