package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.Utilities;

/**
 * How many comments an activity has.
 */
public class Comments extends TextView {

    public Comments(Context context) {
        super(context);
        Utilities.setTextStyle(this, GetSocial.getInstance().getConfiguration().getTextStyle(Property.LINK));
    }

    public void setCommentsCount(int commentsCount) {
        setText(String.valueOf(commentsCount));
    }
}
