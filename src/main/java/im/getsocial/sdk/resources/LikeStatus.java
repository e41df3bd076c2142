package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeStatus extends Resource {

	/** @hide */
	private boolean liked;

	/**
	 * Whether the current user likes the activity.
	 */
	public boolean isLiked() {
		return liked;
	}

	/**
	 * A local change, such as a like toggled here; observers are told as for new data.
	 */
	public void setLiked(boolean liked) {
		this.liked = liked;
		callOnResourceChanged();
	}

	/** @hide */
	protected void parse(final JSONObject jo) throws JSONException {
		liked = jo.optBoolean("liked", false);
	}
}
