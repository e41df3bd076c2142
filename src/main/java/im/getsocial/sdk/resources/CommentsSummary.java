/*
 * Holds an item's comment count, read from the "count" field of its JSON.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsSummary extends Resource {

	/** @hide */
	private int numberOfComments;

	public int getNumberOfComments() {
		return numberOfComments;
	}

	/** @hide */
	protected void parse(final JSONObject jo) throws JSONException {
		// getInt throws when "count" is missing or is not a number.
		numberOfComments = jo.getInt("count");
	}
}
