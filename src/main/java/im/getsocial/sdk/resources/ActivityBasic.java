/*
 * Holds the content of one activity: its id, creation time, optional text, first image, button and
 * action. The `has` methods report whether each optional part is present.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBasic extends Resource {

	/** @hide */
	private String guid;
	/** @hide */
	private Long date;
	/** @hide */
	private String text;
	/** @hide */
	private JSONArray imageList;
	/** @hide */
	private String buttonText;
	/** @hide */
	private String action;
	
	public String getGuid() {
		return guid;
	}
	
	public Long getDate() {
		return date;
	}
	
	public boolean hasText() {
		return text != null && !text.isEmpty();
	}
	
	public String getText() {
		return text;
	}
	
	public boolean hasImageUrl() {
		// The first image must exist and not be JSON null.
		return imageList != null && imageList.length() > 0 && !imageList.isNull(0);
	}
	
	public String getImageUrl() {
		if (hasImageUrl()) {
			try {
				// Returns null rather than throwing if the entry cannot be read as a string.
				return imageList.getString(0);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}
	
	public boolean hasButton() {
		// A button needs both text and an action, so text alone reports no button.
		return buttonText != null && !buttonText.isEmpty() && hasAction();
	}
	
	public String getButtonText() {
		return buttonText;
	}
	
	public boolean hasAction() {
		return action != null && !action.isEmpty();
	}
	
	public String getAction() {
		return action;
	}
	
	/** @hide */
	protected void parse(final JSONObject jo) throws JSONException {
		guid = jo.getString("guid");
		// "guid" and "created_date" are required, and a missing one makes `parse` throw.
		date = jo.getLong("created_date");
		JSONObject joProperties = jo.optJSONObject("properties");
		if (joProperties != null) {
			// A missing text defaults to null. Missing button text and action default to empty
			// strings, which `hasButton` and `hasAction` treat as absent. Without "properties"
			// these fields keep their earlier values.
			text = joProperties.optString("text", null);
			imageList = joProperties.optJSONArray("image_list");
			buttonText = joProperties.optString("button_text");
			action = joProperties.optString("action");
		}
	}
}
