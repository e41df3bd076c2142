/*
 * Adds the invite URL to what EntityBasic parses; the base fields are filled first, and a missing
 * "invite_url" leaves it null.
 */
package im.getsocial.sdk.resources;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBasic extends EntityBasic {

	/** @hide */
	private String inviteUrl;

	public String getInviteUrl() {
		return inviteUrl;
	}

	/** @hide */
	protected void parse(final JSONObject jo) throws JSONException {
		super.parse(jo);
		inviteUrl = jo.optString("invite_url", null);
	}
}
