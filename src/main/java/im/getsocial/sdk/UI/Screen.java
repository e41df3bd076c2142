/*
 * Builds the framed page that the controller shows. The constructor lays out the header, the
 * content area and the offline bar once, and style() gives them the configuration's look, again
 * whenever the configuration changes while root is attached. Pages come and go through
 * addContentView and removeContentView. Each fires CONTENT_CLOSE for the page that leaves and,
 * through showTop, CONTENT_OPEN for the page that arrives, so the events pair up around the one
 * shown page. Emptying the stack asks the controller to remove the screen for good; extractContent
 * instead hands the pages back so they can be shown again.
 */
package im.getsocial.sdk.UI;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stack of content views; only the top one is shown. Taking off the last closes the screen.
 * The views sit in a window over the modal colour, under a header with the top view's title, a
 * back button (while there is a view to go back to) and a close button; a bar at the bottom tells
 * of a lost connection.
 */
public class Screen {

    public final FrameLayout root;

    /**
     * Bottom first, so the last element is the shown page. Pages beneath it stay in content but
     * are GONE.
     */
    private final ArrayList<ContentView> contentViews = new ArrayList<ContentView>();
    private final Utilities.Scaler scaler;
    private final LinearLayout window;
    private final FrameLayout header;
    private final TextView title;
    private final AssetButton back;
    private final AssetButton close;
    private final FrameLayout content;
    private final TextView offline;

    /**
     * Restyles the frame, then lets every page rebuild itself, hidden ones beneath the top
     * included.
     */
    private final Configuration.OnConfigurationChangedListener onConfigurationChangedListener = new Configuration.OnConfigurationChangedListener() {
        @Override
        public void onConfigurationChanged(Configuration configuration) {
            style();
            for (ContentView contentView : contentViews) {
                contentView.onConfigurationChanged();
            }
        }
    };

    public Screen(Activity activity) {
        root = new FrameLayout(activity);
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scaler = new Utilities.Scaler(activity);

        window = new LinearLayout(activity);
        window.setOrientation(LinearLayout.VERTICAL);
        root.addView(window);

        header = new FrameLayout(activity);
        window.addView(header);
        title = new TextView(activity);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine();
        header.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        back = new AssetButton(activity, Property.BACK_BUTTON_NORMAL, Property.BACK_BUTTON_PRESSED);
        back.setContentDescription("Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetSocial.getInstance().handleBackButtonPressed();
            }
        });
        header.addView(back);
        close = new AssetButton(activity, Property.CLOSE_BUTTON_NORMAL, Property.CLOSE_BUTTON_PRESSED);
        close.setContentDescription("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetSocial.getInstance().close();
            }
        });
        header.addView(close);

        content = new FrameLayout(activity);
        // A height of 0 with weight 1 gives content whatever height the window has left after the
        // header and the offline bar.
        window.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        offline = new TextView(activity);
        offline.setText(Localisation.getStrings().ErrorNoInternetConnection);
        offline.setGravity(Gravity.CENTER);
        // The bar starts in the connection state at construction time;
        // onInternetIsConnectedChanged keeps it current afterwards.
        offline.setVisibility(Internet.isConnected() ? View.GONE : View.VISIBLE);
        window.addView(offline, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Runs only after every view exists, because it sets layout params and backgrounds on each
        // of them.
        style();

        // Configuration changes reach the screen while it is on a window.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                GetSocial.getInstance().getConfiguration().addOnConfigurationChangedListener(onConfigurationChangedListener);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                GetSocial.getInstance().getConfiguration().removeOnConfigurationChangedListener(onConfigurationChangedListener);
            }
        });
    }

    /**
     * Gives the screen the configuration's current colours, sizes, text styles and images.
     */
    private void style() {
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        root.setBackgroundColor(configuration.getColor(Property.MODAL));
        // The window is centred in root at the configuration's preferred size, and the rest of
        // root shows the modal colour around it.
        FrameLayout.LayoutParams windowParams = new FrameLayout.LayoutParams(configuration.getPreferredWindowWidth(), configuration.getPreferredWindowHeight(), Gravity.CENTER);
        window.setLayoutParams(windowParams);
        window.setBackgroundColor(configuration.getColor(Property.WINDOW));
        int headerHeight = configuration.getDimension(Property.HEADER, scaler);
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        header.setBackgroundColor(configuration.getColor(Property.HEADER));
        // Padding the title by headerHeight on both sides keeps the text clear of the buttons,
        // which are squares headerHeight wide. With a 48-pixel header, for example, the title has
        // 48 pixels free at each end.
        title.setPadding(headerHeight, configuration.getDimension(Property.TITLE_MARGIN_TOP, scaler), headerHeight, 0);
        Utilities.setTextStyle(title, configuration.getTextStyle(Property.HEADER));
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(headerHeight, headerHeight, Gravity.LEFT);
        buttonParams.setMargins(configuration.getDimension(Property.BACK_BUTTON_MARGIN_LEFT, scaler), configuration.getDimension(Property.BACK_BUTTON_MARGIN_TOP, scaler), 0, 0);
        back.setLayoutParams(buttonParams);
        // The button images are set again here, so a configuration change also reaches the back
        // and close images.
        Utilities.setViewBackground(root.getResources(), back, Property.BACK_BUTTON_NORMAL, Property.BACK_BUTTON_PRESSED);
        buttonParams = new FrameLayout.LayoutParams(headerHeight, headerHeight, Gravity.RIGHT);
        buttonParams.setMargins(0, configuration.getDimension(Property.CLOSE_BUTTON_MARGIN_TOP, scaler), configuration.getDimension(Property.CLOSE_BUTTON_MARGIN_RIGHT, scaler), 0);
        close.setLayoutParams(buttonParams);
        Utilities.setViewBackground(root.getResources(), close, Property.CLOSE_BUTTON_NORMAL, Property.CLOSE_BUTTON_PRESSED);
        offline.setBackgroundColor(configuration.getColor(Property.FLOAT));
        offline.setPadding(0, scaler.scale(6), 0, scaler.scale(6));
        Utilities.setTextStyle(offline, configuration.getTextStyle(Property.PLACEHOLDER_CONTENT));
    }

    /**
     * The header follows the top view: its title, and back only while there is one beneath. The
     * top view is shown content from CONTENT_OPEN, with its name for analytics, to CONTENT_CLOSE.
     */
    private void showTop() {
        // The stack must not be empty, because get(size - 1) on an empty list throws.
        ContentView top = contentViews.get(contentViews.size() - 1);
        // This is needed when the page was hidden by addContentView while another page lay on top
        // of it.
        top.setVisibility(View.VISIBLE);
        title.setText(top.title);
        back.setVisibility(contentViews.size() > 1 ? View.VISIBLE : View.GONE);
        try {
            // If the payload can't be built, the failure is only logged and the page is still
            // shown.
            Bus.getInstance().fireEvent(Event.Type.CONTENT_OPEN, new JSONObject().put("source", top.getNameForAnalytics()));
        } catch (JSONException e) {
            Log.e("Screen", e, "Unable to track CONTENT_OPEN event");
        }
    }

    void onTitleChanged(ContentView contentView) {
        // Only the top page's title is on the header. A hidden page's new title waits until
        // showTop shows that page again.
        if (contentViews.get(contentViews.size() - 1) == contentView) {
            title.setText(contentView.title);
        }
    }

    public void addContentView(ContentView contentView) {
        // The page going under stays in content but GONE and gets its CONTENT_CLOSE, before the
        // new page's CONTENT_OPEN in showTop.
        if (!contentViews.isEmpty()) {
            contentViews.get(contentViews.size() - 1).setVisibility(View.GONE);
            Bus.getInstance().fireEvent(Event.Type.CONTENT_CLOSE);
        }
        contentViews.add(contentView);
        // This is set before showTop, so the page's later setTitle calls reach onTitleChanged.
        contentView.screen = this;
        content.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showTop();
    }

    /**
     * Takes off the top content view and shows the one beneath; the screen closes after the last.
     */
    public void removeContentView() {
        // On an empty stack nothing is removed and no event is fired, but the screen still closes
        // below.
        if (!contentViews.isEmpty()) {
            content.removeView(contentViews.remove(contentViews.size() - 1));
            Bus.getInstance().fireEvent(Event.Type.CONTENT_CLOSE);
        }
        if (contentViews.isEmpty()) {
            // The controller removes the screen with forever set to true.
            close(true);
        } else {
            showTop();
        }
    }

    /**
     * Takes all content views off the screen, bottom first, to be shown again later.
     */
    public ArrayList<ContentView> extractContent() {
        // The copy is taken before clearing, in bottom-first order, so adding the pages back in
        // that order rebuilds the same stack.
        ArrayList<ContentView> extracted = new ArrayList<ContentView>(contentViews);
        // Fires a single CONTENT_CLOSE for the shown page, even when the stack is empty.
        Bus.getInstance().fireEvent(Event.Type.CONTENT_CLOSE);
        contentViews.clear();
        content.removeAllViews();
        // Pages that were hidden beneath the top are made visible again, so whatever shows them
        // next starts from a visible view.
        for (ContentView contentView : extracted) {
            contentView.setVisibility(View.VISIBLE);
        }
        return extracted;
    }

    public void close(boolean forever) {
        GetSocial.getController().removeScreen(forever);
    }

    /**
     * Fires CONTENT_CLOSE and drops every page. The controller is not asked to remove the screen.
     */
    public void onDispose() {
        Bus.getInstance().fireEvent(Event.Type.CONTENT_CLOSE);
        contentViews.clear();
        content.removeAllViews();
    }

    public void onInternetIsConnectedChanged(boolean isConnected) {
        offline.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }
}
