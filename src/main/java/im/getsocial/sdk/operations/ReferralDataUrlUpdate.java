package im.getsocial.sdk.operations;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Tells the server that the referral URL with this token was opened here; the referral data that
 * the server answers goes to GetSocial's OnReferralDataReceivedListener.
 */
public class ReferralDataUrlUpdate extends Operation {

	public String token;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		return request("PUT", "referral_data/" + Utilities.urlEncode(token), null);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		JSONArray referrals = communication.getResponseBodyAsJSONObject().getJSONArray("referral_data");
		List<Map<String, String>> referralData = new ArrayList<Map<String, String>>();
		for (int i = 0; i < referrals.length(); i++) {
			referralData.add(Utilities.jsonObjectToMap(referrals.getJSONObject(i)));
		}
		GetSocial.getInstance().onReferralDataReceivedIntent(referralData);
	}
}
