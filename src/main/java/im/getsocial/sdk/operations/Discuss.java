package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONObject;

/**
 * Posts text on target: an activity in a game's feed, or a comment on an activity.
 */
public class Discuss extends Operation {

	public String target;
	public String comment;
	public String buttonText;
	public String action;
	public String tags;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		JSONObject body = new JSONObject();
		body.put("text", comment);
		body.put("button_text", buttonText);
		body.put("action", action);
		body.put("tags", tags);
		return request("POST", "discussions/" + Utilities.urlEncode(target), body);
	}
}
