package im.getsocial.sdk.UI;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Where the controller puts the screen and custom views: root holds them, and each kind of layer
 * shows root its own way.
 */
public abstract class Layer {

    public final FrameLayout root;

    private Screen screen;

    protected Layer(Context context) {
        root = new FrameLayout(context);
    }

    public Screen getScreen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public void addView(View view) {
        root.addView(view);
    }

    public void addView(View view, int index) {
        root.addView(view, index);
    }

    public void removeView(View view) {
        root.removeView(view);
    }

    public int getChildCount() {
        return root.getChildCount();
    }

    /**
     * Shows the layer over rootView, the layer view's root.
     */
    public abstract void invalidate(View rootView);

    /**
     * Hides the layer once nothing is left on it.
     */
    public abstract void removeSelf();

    public abstract void dispose();
}
