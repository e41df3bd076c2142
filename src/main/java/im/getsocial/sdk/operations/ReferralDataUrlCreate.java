/*
 * Creates a referral URL: the provider and the referral data are posted as a JSON body, and parse
 * reads the new "url" from the answer.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import java.util.Map;

import org.json.JSONObject;

/**
 * Makes a referral URL that carries the referral data for an invite through the provider.
 */
public class ReferralDataUrlCreate extends Operation {

	public Map<String, String> referralData;
	public String provider;

	public String url;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		JSONObject body = new JSONObject();
		body.put("provider", provider);
		// A null map is sent as an empty object, so "data" is always in the body. A null provider,
		// by contrast, is left out, because org.json's put removes a key whose value is null.
		body.put("data", referralData == null ? new JSONObject() : new JSONObject(referralData));
		return request("POST", "referral_data", body);
	}

	@Override
	protected void parse(GetSocialCommunication communication) throws Exception {
		// getString throws when the answer has no "url".
		url = communication.getResponseBodyAsJSONObject().getString("url");
	}
}
