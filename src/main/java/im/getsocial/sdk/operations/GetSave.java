package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

/**
 * The data last saved under id; callers read the answer's "data" from communication.
 */
public class GetSave extends Operation {

	public String id;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("GET", "saves?id=" + Utilities.urlEncode(id), null);
	}
}
