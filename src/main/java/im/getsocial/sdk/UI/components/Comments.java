/*
 * A link-styled label that shows a comment count followed by the localised singular or plural
 * word.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.strings.Localisation;

/**
 * How many comments an activity has, such as "3 Comments".
 */
public class Comments extends TextView {

    public Comments(Context context) {
        super(context);
        Utilities.setTextStyle(this, GetSocial.getInstance().getConfiguration().getTextStyle(Property.LINK));
        // Only the left padding is set, to 6 scaled units.
        setPadding(new Utilities.Scaler(context).scale(6), 0, 0, 0);
    }

    public void setCommentsCount(int commentsCount) {
        // Only a count of exactly 1 takes the singular word. A count of 0 gives "0" followed by
        // the plural word.
        setText(commentsCount + " " + (commentsCount == 1 ? Localisation.getStrings().ViewCommentLink : Localisation.getStrings().ViewCommentsLink));
    }
}
