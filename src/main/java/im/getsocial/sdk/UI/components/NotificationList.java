package im.getsocial.sdk.UI.components;

import android.content.Context;

import im.getsocial.sdk.UI.ContentView;

/**
 * The user's notifications, shown on their own when chat is off.
 */
public class NotificationList extends ContentView {

    public NotificationList(Context context) {
        super(context);
        // [notifications] lists the notifications.
    }

    @Override
    public String getNameForAnalytics() {
        return "notification_list";
    }
}
