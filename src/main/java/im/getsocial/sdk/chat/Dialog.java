package im.getsocial.sdk.chat;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONObject;

/**
 * A conversation: private between two users, or a group's.
 */
public class Dialog extends Resource {

	public static final String TYPE_PRIVATE = "private";
	public static final String TYPE_GROUP = "group";

	/** @hide */
	private String id;
	/** @hide */
	private String type;
	/** @hide */
	private String name;
	/** @hide */
	private String lastMessage;
	/** @hide */
	private boolean unread;

	public String getId() {
		return id;
	}

	/**
	 * TYPE_PRIVATE, TYPE_GROUP, or "room" for a public room.
	 */
	public String getType() {
		return type;
	}

	/**
	 * The room's name, or the names of the other participants.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Null while there is none.
	 */
	public String getLastMessage() {
		return lastMessage;
	}

	/**
	 * Whether it holds messages the user has not read.
	 */
	public boolean isUnread() {
		return unread;
	}

	/** @hide */
	protected void parse(final JSONObject jo) throws Exception {
		id = jo.getString("id");
		type = jo.getString("type");
		name = jo.optString("name");
		lastMessage = jo.optString("last_message", null);
		unread = jo.optBoolean("unread");
	}
}
