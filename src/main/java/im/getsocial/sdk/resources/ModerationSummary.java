/*
 * Holds two chat moderation flags read from JSON, private and public. Each is false when its key
 * is missing.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class ModerationSummary extends Resource {

	/** @hide */
	private boolean moderatePrivateChat;
	/** @hide */
	private boolean moderatePublicChat;
	
	public boolean isPrivateChatModerated() {
		return moderatePrivateChat;
	}
	
	public boolean isPublicChatModerated() {
		return moderatePublicChat;
	}
	
	/** @hide */
	protected void parse(final JSONObject jo) throws JSONException {
		moderatePrivateChat = jo.optBoolean("private_chat", false);
		moderatePublicChat = jo.optBoolean("public_chat", false);
	}
}
