package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;

import org.json.JSONObject;

/**
 * Someone liked or commented on the user's activity ("like", "comment", with the activity),
 * followed the user ("follow") or wrote to them ("message", with the conversation's id as target).
 */
public class Notification extends Resource {

	/** @hide */
	private String guid;
	/** @hide */
	private String type;
	/** @hide */
	private long date;
	/** @hide */
	private boolean read;
	/** @hide */
	private String target;
	/** @hide */
	private String actorName;
	/** @hide */
	private Activity activity;

	public String getGuid() {
		return guid;
	}

	public String getType() {
		return type;
	}

	/**
	 * In seconds.
	 */
	public long getDate() {
		return date;
	}

	public boolean isRead() {
		return read;
	}

	public String getTarget() {
		return target;
	}

	public String getActorName() {
		return actorName;
	}

	/**
	 * Null for follows and messages.
	 */
	public Activity getActivity() {
		return activity;
	}

	/** @hide */
	protected void parse(final JSONObject jo) throws Exception {
		guid = jo.getString("guid");
		type = jo.getString("type");
		date = jo.getLong("created_date");
		read = jo.getBoolean("read");
		target = jo.optString("target", null);
		actorName = jo.getJSONObject("actor").optString("display_name");
		activity = jo.has("activity") ? new ResourceFactory<Activity>(Activity.class, jo.getJSONObject("activity")).get(0) : null;
	}
}
