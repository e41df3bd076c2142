package im.getsocial.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.TextStyle;
import im.getsocial.sdk.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

	private static final String LOG_TAG = "Utilities";

	/**
	 * Turns design sizes into pixels. Pixel perfect mode (and the unset mode 0) multiplies by the
	 * screen density, fixed ratio mode by the screen's shorter side over the base design width; the
	 * configured scale factor applies to both.
	 */
	public static class Scaler {

		private final DisplayMetrics displayMetrics;

		public Scaler(Context context) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}

		public int scale(float value) {
			Configuration configuration = GetSocial.getInstance().getConfiguration();
			float factor;
			if (configuration.getScaleMode() == GetSocial.SCALE_MODE_FIXED_RATIO) {
				factor = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / (float) configuration.getBaseDesignWidth();
			} else {
				factor = displayMetrics.density;
			}
			return Math.round(value * factor * configuration.getScaleFactor());
		}
	}

	/**
	 * The SHA-1 digest of the UTF-8 bytes, as 40 lower-case hex digits.
	 */
	public static String sha1(String string) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(string.getBytes(StandardCharsets.UTF_8));
			return String.format("%040x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The object's values as strings; null gives null.
	 */
	public static Map<String, String> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
			String key = keys.next();
			map.put(key, jsonObject.getString(key));
		}
		return map;
	}

	/**
	 * Loads an image packed with the SDK, e.g. "/assets/getsocial/close.png"; null when there is none.
	 */
	public static Bitmap getBitmapFromAsset(String path) {
		InputStream in = Utilities.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Loads an image file; with a width and height above 0 it is scaled to that size, smoothly when
	 * filter is set.
	 */
	public static Bitmap getBitmapFromPath(String path, int width, int height, boolean filter) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null && width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, filter);
		}
		return bitmap;
	}

	/**
	 * Applies typeface, scaled size, colour and the stroke (drawn as a shadow); a null style leaves
	 * the view as it is.
	 */
	public static void setTextStyle(TextView textView, TextStyle textStyle) {
		if (textStyle == null) {
			return;
		}
		Scaler scaler = new Scaler(textView.getContext());
		Typeface typeface = textStyle.getTypeface();
		if (typeface == null && textStyle.getTypefacePath() != null) {
			try {
				typeface = Typeface.createFromAsset(textView.getContext().getAssets(), textStyle.getTypefacePath());
			} catch (RuntimeException e) {
				Log.w(LOG_TAG, "Typeface %s could not be loaded", textStyle.getTypefacePath());
			}
		}
		if (typeface != null) {
			textView.setTypeface(typeface);
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scale(textStyle.getTextSize()));
		textView.setTextColor(textStyle.getTextColor());
		if (textStyle.getStrokeWidth() > 0) {
			textView.setShadowLayer(textStyle.getStrokeWidth(), textStyle.getStrokeXOffset(), textStyle.getStrokeYOffset(), textStyle.getStrokeColor());
		}
	}

	/**
	 * Gives the view the configured normal image, and the pressed one while it is pressed.
	 */
	public static void setViewBackground(Resources resources, View view, String normalId, String pressedId) {
		Configuration configuration = GetSocial.getInstance().getConfiguration();
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[]{android.R.attr.state_pressed}, configuration.getDrawable(pressedId));
		background.addState(new int[]{}, configuration.getDrawable(normalId));
		view.setBackground(background);
	}

	/**
	 * For example "5 minutes ago".
	 */
	public static String getRelativeTime(long thenMs, long nowMs) {
		return DateUtils.getRelativeTimeSpanString(thenMs, nowMs, DateUtils.MINUTE_IN_MILLIS).toString();
	}

	public static String urlEncode(String string) {
		try {
			return URLEncoder.encode(string == null ? "" : string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encodeBitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, quality, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
