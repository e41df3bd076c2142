package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LikesSummary extends Resource {

	/** @hide */
	private int numberOfLikes;

	public int getNumberOfLikes() {
		return numberOfLikes;
	}

	/**
	 * A local change, such as a like toggled here; observers are told as for new data.
	 */
	public void setNumberOfLikes(int numberOfLikes) {
		this.numberOfLikes = numberOfLikes;
		callOnResourceChanged();
	}

	/** @hide */
	protected void parse(final JSONObject jo) throws JSONException {
		numberOfLikes = jo.getInt("count");
	}
}
