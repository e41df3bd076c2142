/*
 * Posts a feed activity: createCommunication builds a JSON body from the public fields, with the
 * bitmap turned into base64 PNG text. Nothing is read back from the answer.
 */
package im.getsocial.sdk.operations;

import android.graphics.Bitmap;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONObject;

/**
 * Posts an activity with an image (sent as base64 PNG) in the current game's feed.
 */
public class UploadActivityWithImage extends Operation {

	public String text;
	public Bitmap bitmap;
	public String buttonText;
	public String action;
	public String tags;

	@Override
	protected GetSocialCommunication createCommunication() throws Exception {
		JSONObject body = new JSONObject();
		body.put("text", text);
		// Without a bitmap the body has no "image" key.
		if (bitmap != null) {
			// PNG is lossless, so Android ignores the quality of 100 for this format.
			body.put("image", Utilities.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 100));
		}
		// For these keys, as for "text", org.json's put drops a null value, so unset fields are
		// left out of the body.
		body.put("button_text", buttonText);
		body.put("action", action);
		body.put("tags", tags);
		return request("POST", "activities", body);
	}
}
