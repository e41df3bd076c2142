package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.util.SystemInfo;

import org.json.JSONObject;

/**
 * Opens a session for this device; the server answers its guid and secret, kept as the SESSION
 * entity.
 */
public class CreateSession extends Operation {

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		JSONObject device = new JSONObject();
		SystemInfo.mergeIntoJSONObject(OperationHandler.getInstance().getContext(), device);
		return request("POST", "sessions", device);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		JSONObject jo = communication.getResponseBodyAsJSONObject();
		Session.getInstance().put(Session.Entity.Type.SESSION, jo.getString("guid"), jo.getString("secret"));
	}
}
