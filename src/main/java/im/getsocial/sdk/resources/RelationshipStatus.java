package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationshipStatus extends Resource {

	/** @hide */
	private boolean following;

	/**
	 * Whether the current user follows the entity.
	 */
	public boolean isFollowing() {
		return following;
	}

	/** @hide */
	protected void parse(final JSONObject jo) throws JSONException {
		following = jo.optBoolean("following", false);
	}
}
