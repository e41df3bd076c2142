package im.getsocial.sdk.UI;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import im.getsocial.sdk.GetSocial;

import java.util.ArrayList;

/**
 * A stack of content views; only the top one is shown. Taking off the last closes the screen.
 */
public class Screen {

    public final FrameLayout root;

    private final ArrayList<ContentView> contentViews = new ArrayList<ContentView>();

    public Screen(Activity activity) {
        root = new FrameLayout(activity);
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addContentView(ContentView contentView) {
        if (!contentViews.isEmpty()) {
            contentViews.get(contentViews.size() - 1).setVisibility(View.GONE);
        }
        contentViews.add(contentView);
        root.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes off the top content view and shows the one beneath; the screen closes after the last.
     */
    public void removeContentView() {
        if (!contentViews.isEmpty()) {
            root.removeView(contentViews.remove(contentViews.size() - 1));
        }
        if (contentViews.isEmpty()) {
            close(true);
        } else {
            contentViews.get(contentViews.size() - 1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes all content views off the screen, bottom first, to be shown again later.
     */
    public ArrayList<ContentView> extractContent() {
        ArrayList<ContentView> content = new ArrayList<ContentView>(contentViews);
        contentViews.clear();
        root.removeAllViews();
        for (ContentView contentView : content) {
            contentView.setVisibility(View.VISIBLE);
        }
        return content;
    }

    public void close(boolean forever) {
        GetSocial.getController().removeScreen(forever);
    }

    public void onDispose() {
        contentViews.clear();
        root.removeAllViews();
    }

    public void onInternetIsConnectedChanged(boolean isConnected) {
        // [feed] shows the lost connection on the screen.
    }
}
