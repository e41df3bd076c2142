package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;

import org.json.JSONObject;

/**
 * A user as lists show one, such as the owner of a leaderboard score.
 */
public class UserForLists extends Resource {

	/** @hide */
	private UserBasicForLists userBasic;

	public UserBasicForLists getUserBasic() {
		return userBasic;
	}

	/** @hide */
	protected void parse(final JSONObject jo) throws Exception {
		userBasic = new ResourceFactory<UserBasicForLists>(UserBasicForLists.class, jo.getJSONObject("user")).get(0);
	}
}
