package im.getsocial.sdk.operations;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

/**
 * Tells the server that the referral URL with this token was opened here.
 */
public class ReferralDataUrlUpdate extends Operation {

	public String token;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("PUT", "referral_data/" + Utilities.urlEncode(token), null);
	}

	// [invites] hands the referral data of the answer to OnReferralDataReceivedListener.
}
