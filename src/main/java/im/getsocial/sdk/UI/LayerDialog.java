/*
 * Puts the layer's root in a full-screen translucent dialog. The dialog shows when invalidate
 * finds views on the layer, and it is dismissed when removeSelf finds the layer empty. The back
 * key is taken here and sent to GetSocial's back handling, so the dialog is never cancelled by the
 * key itself.
 */
package im.getsocial.sdk.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import im.getsocial.sdk.GetSocial;

/**
 * A layer shown in a full-screen translucent dialog over the activity.
 */
public class LayerDialog extends Layer {

    private final Dialog dialog;

    public LayerDialog(Activity activity) {
        super(activity);
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(root);
        // Back goes through the screen's stack instead of cancelling the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    GetSocial.getInstance().handleBackButtonPressed();
                }
                // Returning true for both the down and the up event of back keeps the dialog's own
                // cancel from running. Every other key is passed on.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void invalidate(View rootView) {
        // Both checks let the controller call invalidate repeatedly; only the first call while
        // views exist shows the dialog.
        if (getChildCount() > 0 && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void removeSelf() {
        if (getChildCount() == 0 && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void dispose() {
        dialog.dismiss();
    }
}
