package im.getsocial.sdk.UI;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import im.getsocial.sdk.GetSocial;

/**
 * A layer whose root lies over the activity's own views, on its decor view. It stays there while
 * the activity does: the controller posts through it, and its layout sizes the other layers.
 */
public class LayerView extends Layer {

    public LayerView(Activity activity) {
        super(activity);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The controller that builds the layer is the one its layouts tell.
        final Controller controller = GetSocial.getController();
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                controller.invalidateLayers(root);
            }
        });
    }

    @Override
    public void invalidate(View rootView) {
        root.bringToFront();
    }

    @Override
    public void removeSelf() {
    }

    @Override
    public void dispose() {
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}
