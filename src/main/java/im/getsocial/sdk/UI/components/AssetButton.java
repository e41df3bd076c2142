package im.getsocial.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Button;

import im.getsocial.sdk.UI.TextStyle;
import im.getsocial.sdk.Utilities;

/**
 * A button drawn with Configuration's normal and pressed images.
 */
@SuppressLint("ViewConstructor")
public class AssetButton extends Button {

    private int textYOffsetNormal;
    private int textYOffsetPressed;

    public AssetButton(Context context, String normalId, String pressedId) {
        super(context);
        Utilities.setViewBackground(getResources(), this, normalId, pressedId);
    }

    public void setTextStyle(TextStyle textStyle) {
        Utilities.setTextStyle(this, textStyle);
    }

    /**
     * How far the text sits below the middle, while normal and while pressed.
     */
    public void setTextYOffsets(int textYOffsetNormal, int textYOffsetPressed) {
        this.textYOffsetNormal = textYOffsetNormal;
        this.textYOffsetPressed = textYOffsetPressed;
        refreshDrawableState();
    }

    /**
     * Centred text moves by half the difference of top and bottom padding.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int offset = isPressed() ? textYOffsetPressed : textYOffsetNormal;
        setPadding(getPaddingLeft(), Math.max(0, 2 * offset), getPaddingRight(), Math.max(0, -2 * offset));
    }
}
