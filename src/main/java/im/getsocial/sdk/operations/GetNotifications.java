/*
 * Fetches the user's notifications: parse turns the answered object into a ResourceFactory of
 * Notification and passes the answer's "unread" object to the NotificationCenter singleton.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.UI.notification.NotificationCenter;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Notification;

import org.json.JSONObject;

/**
 * The user's notifications, newest first. The answer's unread counts go to the NotificationCenter.
 */
public class GetNotifications extends Operation {

	public ResourceFactory<Notification> notifications;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("GET", "notifications", null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		// The same answered object feeds both the resources and the unread counts.
		JSONObject jo = communication.getResponseBodyAsJSONObject();
		notifications = new ResourceFactory<Notification>(Notification.class, jo);
		// getJSONObject throws when "unread" is missing. Because notifications was already
		// assigned on the line above, it stays set even though parse fails.
		NotificationCenter.getInstance().setNumbers(jo.getJSONObject("unread"));
	}
}
