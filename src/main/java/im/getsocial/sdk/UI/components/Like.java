package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.widget.ImageView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Property;

/**
 * The like button; its image shows whether the current user likes the activity.
 */
public class Like extends ImageView {

    public Like(Context context) {
        super(context);
        setLiked(false);
    }

    public void setLiked(boolean liked) {
        setImageBitmap(GetSocial.getInstance().getConfiguration().getBitmap(liked ? Property.LIKE_SELECTED : Property.LIKE_NORMAL));
    }
}
