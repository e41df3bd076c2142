package im.getsocial.sdk.UI;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import im.getsocial.sdk.GetSocial;

/**
 * A layer shown in a full-screen popup window over the layer view's root.
 */
public class LayerPopupWindow extends Layer {

    private final PopupWindow popupWindow;

    public LayerPopupWindow(Activity activity) {
        super(activity);
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            /**
             * The back key dismisses the window itself: while the layer holds views, back goes
             * through the screen's stack instead, as on the dialog layer.
             */
            @Override
            public void dismiss() {
                if (getChildCount() > 0) {
                    GetSocial.getInstance().handleBackButtonPressed();
                } else {
                    super.dismiss();
                }
            }
        };
    }

    /**
     * Until rootView is attached to its window there is nothing to show over; its next layout
     * calls this again.
     */
    @Override
    public void invalidate(View rootView) {
        if (getChildCount() > 0 && !popupWindow.isShowing() && rootView.getWindowToken() != null) {
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    public void removeSelf() {
        if (getChildCount() == 0 && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void dispose() {
        root.removeAllViews();
        popupWindow.dismiss();
    }
}
