package im.getsocial.sdk.UI.content;

import android.content.Context;

import im.getsocial.sdk.UI.ContentView;

/**
 * The user's notifications and conversations, one at a time.
 */
public class Notifications extends ContentView {

    public Notifications(Context context) {
        super(context);
        // [notifications] shows the two lists.
    }

    @Override
    public String getNameForAnalytics() {
        return "notifications";
    }
}
