/*
 * Hosts the SDK's on-screen UI inside one Android activity. It owns a full-size LayerView plus,
 * depending on the configured layer type, a LayerDialog or a LayerPopupWindow, and routes screens
 * and custom views through activeLayer. addToActivity must run first, because post, postDelayed,
 * isOurLayerView, showContentView and the other layer operations dereference layerView or
 * activeLayer. showContentView creates a Screen lazily and removeScreen tears it down. Each add or
 * remove of a screen or custom view re-checks activeLayer's child count to fire onOpen or onClose
 * on registered listeners, and close(false) can stash screen content for restoreScreen to replay.
 */
package im.getsocial.sdk.UI;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Controller implements Internet.OnInternetIsConnectedChangedListener {

    private Activity activity;
    private LayerView layerView;
    private LayerDialog layerDialog;
    private LayerPopupWindow layerPopupWindow;
    /**
     * Points at layerView unless the configured layer type picks the dialog or the popup window.
     * In those cases layerView still exists and serves as the parent layer for onParentView custom
     * views.
     */
    private Layer activeLayer;

    public Controller() {
        // Registers before any layer exists, which is why onInternetIsConnectedChanged null-checks
        // every layer.
        Internet.addOnIsConnectedChangedListener(this);
    }

    public void addToActivity(Activity activity) {
        // Passing the same activity again does nothing, so the current layers and any open screen
        // survive. A different activity disposes all old layers, since each was constructed with
        // the previous activity.
        if (activity != this.activity) {
            this.activity = activity;

            if (layerView != null) {
                layerView.dispose();
                layerView = null;
            }
            if (layerDialog != null) {
                layerDialog.dispose();
                layerDialog = null;
            }
            if (layerPopupWindow != null) {
                layerPopupWindow.dispose();
                layerPopupWindow = null;
            }

            activeLayer = layerView = new LayerView(activity);

            // The layer type is read only here, so a configuration change takes effect on the next
            // call with a different activity.
            switch (GetSocial.getInstance().getConfiguration().getLayerType()) {
                // The order of cases does not matter: any layer type other than the dialog or the
                // popup window keeps layerView as the active layer.
                default:
                    // initialized already
                    break;
                case GetSocial.LAYER_TYPE_DIALOG:
                    activeLayer = layerDialog = new LayerDialog(activity);
                    break;
                case GetSocial.LAYER_TYPE_POP_UP_WINDOW:
                    activeLayer = layerPopupWindow = new LayerPopupWindow(activity);
                    break;
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void post(Runnable runnable) {
        // Queues the task on the layerView root even when a dialog or popup is active, so it runs
        // on that view's UI thread. It throws NullPointerException if called before addToActivity.
        layerView.root.post(runnable);
    }

    public void postDelayed(Runnable runnable, int delayMillis) {
        layerView.root.postDelayed(runnable, delayMillis);
    }

    public boolean isOurLayerView(View view) {
        return view == layerView.root;
    }

    void invalidateLayers(View rootView) {
        // Only the dialog and popup layers are refreshed against the given root, and each only if
        // it was created for the current layer type; layerView is not touched.
        if (layerDialog != null) {
            layerDialog.invalidate(rootView);
        }
        if (layerPopupWindow != null) {
            layerPopupWindow.invalidate(rootView);
        }
    }

    public void close(final boolean forever) {
        // Does nothing when no screen is shown. The work is posted to the screen's own root so it
        // runs after the current UI pass. close(false) stores the extracted views for
        // restoreScreen, while close(true) leaves restorableContent as it was.
        final Screen screen = activeLayer.getScreen();
        if (screen != null) {
            screen.root.post(new Runnable() {
                @Override
                public void run() {
                    if (!forever) {
                        restorableContent = screen.extractContent();
                    }
                    screen.close(forever);
                }
            });
        }
    }

    /**
     * Non-null only between close(false) and the next restoreScreen; null means there is nothing
     * to restore.
     */
    private ArrayList<ContentView> restorableContent;

    public boolean canRestore() {
        return restorableContent != null;
    }

    public void restoreScreen() {
        // Callers must check canRestore first, because a null list makes this loop throw
        // NullPointerException. Each view is detached from any old parent first, since an Android
        // View cannot be added while it still has a parent.
        for (ContentView contentView : restorableContent) {
            // in case is already somewhere
            if (contentView.getParent() != null) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }

            showContentView(contentView);
        }
        // Cleared so that a stored set of views is replayed only once.
        restorableContent = null;
    }

    public void showContentView(ContentView contentView) {
        Screen screen = activeLayer.getScreen();
        // Only the first content view creates the Screen: it inserts the screen root at index 0 of
        // the active layer, runs the listener check and fires SOCIAL_BAR_OPEN with that view as
        // source. Later views are only added to the existing screen and fire no event.
        if (screen == null) {
            screen = new Screen(activity);
            activeLayer.setScreen(screen);
            activeLayer.addView(screen.root, 0);
            activeLayer.invalidate(layerView.root);

            notifyOnLayerStateChangeListeners();

            doAnalytics(contentView);
        }

        screen.addContentView(contentView);
    }

    public boolean removeContentView() {
        boolean removed = false;
        Screen screen = activeLayer.getScreen();
        if (screen != null) {
            // Returns true whenever a screen exists, regardless of what Screen.removeContentView
            // actually removed.
            screen.removeContentView();
            removed = true;
        }
        return removed;
    }

    void removeScreen(boolean forever) {
        Screen screen = activeLayer.getScreen();
        if (screen != null) {
            // Only a permanent removal calls onDispose; otherwise the Screen is detached without
            // being disposed.
            if (forever) {
                screen.onDispose();
            }
            activeLayer.removeView(screen.root);
            activeLayer.setScreen(null);
            activeLayer.removeSelf();

            notifyOnLayerStateChangeListeners();

            // Passing null makes doAnalytics fire SOCIAL_BAR_CLOSE.
            doAnalytics(null);
        }
    }

    public void addCustomView(View view) {
        activeLayer.addView(view);

        notifyOnLayerStateChangeListeners();
    }

    public void removeCustomView(View view) {
        activeLayer.removeView(view);

        notifyOnLayerStateChangeListeners();
    }

    /**
     * With onParentView true the view always goes to layerView, so under a dialog or popup layer
     * type it sits outside that window. Views placed there do not change activeLayer's child
     * count, so they never trigger onOpen or onClose on their own.
     */
    public void addCustomView(View view, boolean onParentView) {
        (onParentView ? layerView : activeLayer).addView(view);

        notifyOnLayerStateChangeListeners();
    }

    public void removeCustomView(View view, boolean onParentView) {
        (onParentView ? layerView : activeLayer).removeView(view);

        notifyOnLayerStateChangeListeners();
    }

    //region Open/Close SocialBar events (internal)

    private void doAnalytics(ContentView contentView) {
        if (contentView != null) {
            try {
                JSONObject eventData = new JSONObject();
                eventData.put("source", contentView.getNameForAnalytics());
                Bus.getInstance().fireEvent(Event.Type.SOCIAL_BAR_OPEN, eventData);
            } catch (JSONException e) {
                Log.e("Controller", e, "Unable to track SOCIAL_BAR_OPEN event");
            }
        } else {
            Bus.getInstance().fireEvent(Event.Type.SOCIAL_BAR_CLOSE);
        }
    }

    //endregion

    //region Open/Close SocialBar listeners (public)

    private ArrayList<GetSocial.OnLayerStateChangeListener> onLayerStateChangeListeners = new ArrayList<GetSocial.OnLayerStateChangeListener>();

    public void addOnLayerStateChangeListener(GetSocial.OnLayerStateChangeListener onLayerStateChangeListener) {
        // Duplicates are allowed and are notified once per registration. Removing a listener drops
        // only its first matching entry.
        onLayerStateChangeListeners.add(onLayerStateChangeListener);
    }

    public void removeOnLayerStateChangeListener(GetSocial.OnLayerStateChangeListener onLayerStateChangeListener) {
        onLayerStateChangeListeners.remove(onLayerStateChangeListener);
    }

    /**
     * Last state reported to listeners. It is compared with activeLayer's child count so that
     * callbacks fire only on transitions.
     */
    private boolean open;

    private void notifyOnLayerStateChangeListeners() {
        // Iterating a copy lets a listener add or remove listeners during its callback without a
        // ConcurrentModificationException.
        ArrayList<GetSocial.OnLayerStateChangeListener> onLayerStateChangeListenersCopy = new ArrayList<GetSocial.OnLayerStateChangeListener>(onLayerStateChangeListeners);
        // Example: adding a screen takes the count from 0 to 1 and fires onOpen. Adding a custom
        // view (count 2) fires nothing, and removing the screen (count 1) fires nothing. Removing
        // the custom view (count 0) fires onClose.
        if (!open && activeLayer.getChildCount() > 0) {
            open = true;
            for (GetSocial.OnLayerStateChangeListener onLayerStateChangeListener : onLayerStateChangeListenersCopy) {
                onLayerStateChangeListener.onOpen();
            }
        } else if (open && activeLayer.getChildCount() == 0) {
            open = false;
            for (GetSocial.OnLayerStateChangeListener onLayerStateChangeListener : onLayerStateChangeListenersCopy) {
                onLayerStateChangeListener.onClose();
            }
        }
    }

    //endregion

    //region Internet.OnInternetIsConnectedChangedListener implementation

    @Override
    public void onInternetIsConnectedChanged(boolean isConnected) {
        if (layerView != null && layerView.getScreen() != null) {
            layerView.getScreen().onInternetIsConnectedChanged(isConnected);
        }
        if (layerDialog != null && layerDialog.getScreen() != null) {
            layerDialog.getScreen().onInternetIsConnectedChanged(isConnected);
        }
        if (layerPopupWindow != null && layerPopupWindow.getScreen() != null) {
            layerPopupWindow.getScreen().onInternetIsConnectedChanged(isConnected);
        }
    }

    //endregion

}
