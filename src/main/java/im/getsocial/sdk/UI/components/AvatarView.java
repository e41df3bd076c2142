package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An entity's picture.
 */
public class AvatarView extends ImageView {

    private boolean roundSquare;

    public AvatarView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * Whether the corners are rounded by Configuration's avatar radius.
     */
    public void setRoundSquare(boolean roundSquare) {
        // [feed] draws the rounded corners.
        this.roundSquare = roundSquare;
    }
}
