/*
 * Looks up the guid of the user whom a provider knows by an id: both inputs go into a GET query,
 * and parse reads "guid" from the answer.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

/**
 * The guid of the user that a provider knows by id.
 */
public class GetGuid extends Operation {

	public String provider;
	public String id;

	public String guid;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		// provider and id are URL-encoded so that an & or = inside them cannot split the query
		// into other parameters.
		return request("GET", "users?provider=" + Utilities.urlEncode(provider) + "&id=" + Utilities.urlEncode(id), null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		// getString throws when "guid" is missing, so parse fails rather than leaving guid null.
		guid = communication.getResponseBodyAsJSONObject().getString("guid");
	}
}
