package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

/**
 * Sends one analytics event; requestBody holds the event and its properties as JSON.
 */
public class TrackEvent extends Operation {

	public String requestBody;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("POST", "analytics/events", requestBody);
	}
}
