/*
 * A link-styled label that shows a like count with its localised singular or plural word. It
 * remembers the count, so the count can be read back after it is set.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.strings.Localisation;

/**
 * How many like an activity, such as "3 Likes".
 */
public class Likes extends TextView {

    /**
     * This stays 0, and the text stays empty, until setNumberOfLikes is called.
     */
    private int numberOfLikes;

    public Likes(Context context) {
        super(context);
        Utilities.setTextStyle(this, GetSocial.getInstance().getConfiguration().getTextStyle(Property.LINK));
    }

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
        // A count of 1 takes the singular word; every other count, 0 included, takes the plural.
        setText(numberOfLikes + " " + (numberOfLikes == 1 ? Localisation.getStrings().ViewLikeLink : Localisation.getStrings().ViewLikesLink));
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }
}
