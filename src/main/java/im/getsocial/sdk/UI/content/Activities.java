package im.getsocial.sdk.UI.content;

import android.content.Context;

import im.getsocial.sdk.UI.ContentView;

/**
 * The game's activity feed, or the feed of a group narrowed to tags.
 */
public class Activities extends ContentView {

    private final String group;
    private final String tags;

    public Activities(Context context) {
        this(context, null, null);
    }

    public Activities(Context context, String group, String tags) {
        super(context);
        this.group = group;
        this.tags = tags;
        // [feed] loads and lists the activities.
    }

    @Override
    public String getNameForAnalytics() {
        return "activities";
    }
}
