package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Activity;

import org.json.JSONObject;

/**
 * The current game's activities in a group narrowed to tags, newest first; or, with guid, a page
 * of that activity's comments, newest first from offset, which also brings the activity anew.
 */
public class GetActivities extends Operation {

	public static final int LIMIT = 10;

	public String group;
	public String tags;
	public String guid;
	public int offset;

	public ResourceFactory<Activity> activities;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		if (guid != null) {
			return request("GET", "activities/" + Utilities.urlEncode(guid) + "/comments?offset=" + offset + "&limit=" + LIMIT, null);
		}
		return request("GET", "activities?group=" + Utilities.urlEncode(group) + "&tags=" + Utilities.urlEncode(tags), null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		JSONObject jo = communication.getResponseBodyAsJSONObject();
		activities = new ResourceFactory<Activity>(Activity.class, jo);
		// Updates the shared activity, so its counts show everywhere it is.
		if (jo.has("activity")) {
			new ResourceFactory<Activity>(Activity.class, jo.getJSONObject("activity"));
		}
	}
}
