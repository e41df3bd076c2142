/*
 * Shows a bitmap cropped to fill the view. The view can be clipped to a rounded rectangle whose
 * radius is read from the configuration on every draw.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.Utilities;

/**
 * An entity's picture.
 */
public class AvatarView extends ImageView {

    private boolean roundSquare;

    public AvatarView(Context context) {
        super(context);
        // CENTER_CROP fills the view without stretching the image and cuts off what overflows on
        // the longer side.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * Whether the corners are rounded by Configuration's avatar radius.
     */
    public void setRoundSquare(boolean roundSquare) {
        this.roundSquare = roundSquare;
        // Calling invalidate forces onDraw, so the clip appears or goes at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundSquare) {
            // The radius is read on each draw, so a changed configuration shows at the next
            // redraw.
            float radius = GetSocial.getInstance().getConfiguration().getDimension(Property.AVATAR_RADIUS, new Utilities.Scaler(getContext()));
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
