/*
 * Holds a text look, made either from a loaded Typeface or from the path of a typeface in the
 * assets. Each public constructor sets only its own typeface field, so the other one stays null.
 * The getters read the values back.
 */
package im.getsocial.sdk.UI;

import android.graphics.Typeface;

/**
 * A text look: typeface (or the path of one in the assets), size, colour and stroke.
 */
public class TextStyle {

	/**
	 * These two are not final because the shared private constructor runs first and the public
	 * constructor sets one of them after it.
	 */
	private Typeface typeface;
	private String typefacePath;
	private final float textSize;
	private final int textColor;
	private final int strokeColor;
	private final float strokeWidth;
	private final float strokeXOffset;
	private final float strokeYOffset;

	public TextStyle(Typeface typeface, float textSize, int textColor, int strokeColor, float strokeWidth, float strokeXOffset, float strokeYOffset) {
		this(textSize, textColor, strokeColor, strokeWidth, strokeXOffset, strokeYOffset);
		this.typeface = typeface;
	}

	public TextStyle(String typefacePath, float textSize, int textColor, int strokeColor, float strokeWidth, float strokeXOffset, float strokeYOffset) {
		this(textSize, textColor, strokeColor, strokeWidth, strokeXOffset, strokeYOffset);
		this.typefacePath = typefacePath;
	}

	/**
	 * Sets the fields that both forms share. Each public constructor delegates here first and then
	 * sets its own typeface form.
	 */
	private TextStyle(float textSize, int textColor, int strokeColor, float strokeWidth, float strokeXOffset, float strokeYOffset) {
		this.textSize = textSize;
		this.textColor = textColor;
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
		this.strokeXOffset = strokeXOffset;
		this.strokeYOffset = strokeYOffset;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public String getTypefacePath() {
		return typefacePath;
	}

	public float getTextSize() {
		return textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public float getStrokeXOffset() {
		return strokeXOffset;
	}

	public float getStrokeYOffset() {
		return strokeYOffset;
	}
}
