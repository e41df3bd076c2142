/*
 * Holds one leaderboard entry: its value, its rank and, when present, the user, which is resolved
 * through `ResourceFactory`.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;

import org.json.JSONObject;

public class LeaderboardScore extends Resource {

	/** @hide */
	private UserForLists user;
	/** @hide */
	private int value;
	/** @hide */
	private int rank;
	
	public UserForLists getUser() {
		return user;
	}
	
	public int getValue() {
		return value;
	}
	
	public int getRank() {
		return rank;
	}
	
	protected void parse(final JSONObject jo) throws Exception {
		// Without a "user" key the earlier user is kept, which is null on a fresh instance.
		if (jo.has("user")) {
			user = new ResourceFactory<UserForLists>(UserForLists.class, jo.getJSONObject("user")).get(0);
		}
		// "value" and "rank" are required integers.
		value = jo.getInt("value");
		rank = jo.getInt("rank");
	}
}
