package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import im.getsocial.sdk.UI.TextStyle;
import im.getsocial.sdk.Utilities;

/**
 * One line of text made of parts in different text styles.
 */
public class MultiTextView extends TextView {

    private Utilities.Scaler scaler = new Utilities.Scaler(getContext());

    public MultiTextView(Context context) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void clear() {
        setText("");
    }

    /**
     * Appends text in the style's colour and size; a null style keeps the view's own.
     */
    public void addText(String text, TextStyle textStyle) {
        SpannableString part = new SpannableString(text == null ? "" : text);
        if (textStyle != null) {
            part.setSpan(new ForegroundColorSpan(textStyle.getTextColor()), 0, part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            part.setSpan(new AbsoluteSizeSpan(scaler.scale(textStyle.getTextSize())), 0, part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        append(part);
    }
}
