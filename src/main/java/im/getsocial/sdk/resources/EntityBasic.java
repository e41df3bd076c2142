/*
 * Holds an entity's guid, display name, avatar and properties, filled from its JSON by parse. Only
 * guid is required, and properties is never null.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityBasic extends Resource {

	/** @hide */
	private String guid;
	/** @hide */
	private String displayName;
	/** @hide */
	private String avatar;
	/** @hide */
	private JSONObject properties = new JSONObject();

	public String getGuid() {
		return guid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * Never null: missing properties give an empty object.
	 */
	public JSONObject getProperties() {
		return properties;
	}

	public String getInviteImage() {
		return null;
	}

	/** @hide */
	protected void parse(final JSONObject jo) throws JSONException {
		// getString throws when "guid" is missing, so every parsed entity has one.
		guid = jo.getString("guid");
		// A missing display name becomes an empty string, whereas a missing avatar becomes null.
		displayName = jo.optString("display_name");
		avatar = jo.optString("avatar", null);
		JSONObject joProperties = jo.optJSONObject("properties");
		// optJSONObject gives null when "properties" is missing or is not an object, and an empty
		// object takes its place.
		properties = joProperties == null ? new JSONObject() : joProperties;
	}
}
