/*
 * Extends `EntityBasic` with an invite URL read once during `parse`. The other invite and feature
 * settings are read from the properties object on each call. Missing settings fall back to
 * defaults: empty strings, SDK and chat enabled, people tracking on, and a null list of disabled
 * events.
 */
package im.getsocial.sdk.resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBasic extends EntityBasic {
	
	/** @hide */
	private String inviteUrl;

	public String getInviteUrl() {
		return inviteUrl;
	}
	
	public String getInviteSubject() {
        // `optString` returns an empty string, not null, when the key is missing.
        return getProperties().optString("invite_subject");
    }
	
	public String getInviteText() {
	    return getProperties().optString("invite_text");
	}
	
	@Override
	public String getInviteImage() {
	    return getProperties().optString("invite_image");
	}
	
	public boolean isSdkDisabled() {
	    return getProperties().optBoolean("sdk_disabled", false);
	}
	
	public boolean isChatDisabled() {
        return getProperties().optBoolean("chat_disabled", false);
    } 
	
	public JSONArray getAnalyticsDisabledEvents() {
	    return getProperties().optJSONArray("analytics_disabled_events");
	}
	
	public boolean getAnalyticsTrackPeople() {
	    return getProperties().optBoolean("analytics_track_people", true);
	}
	
	/** @hide */
	protected void parse(final JSONObject jo) throws JSONException {
		super.parse(jo);
		// Runs after the base parse, so a missing "invite_url" throws after the base fields are
		// already set.
		inviteUrl = jo.getString("invite_url");
	}
}
