package im.getsocial.sdk.UI.notification;

import java.util.ArrayList;

/**
 * Counts the user's unread notifications and conversations, and tells its listeners when they
 * change.
 */
public class NotificationCenter {

    public interface OnNumbersChangedListener {

        void onNumbersChanged(int notifications, int conversations);
    }

    private static NotificationCenter singleton;

    private final ArrayList<OnNumbersChangedListener> onNumbersChangedListeners = new ArrayList<OnNumbersChangedListener>();
    private int numberOfUnreadNotifications;
    private int numberOfUnreadConversations;

    public static synchronized NotificationCenter getInstance() {
        if (singleton == null) {
            singleton = new NotificationCenter();
        }
        return singleton;
    }

    public synchronized void addOnNumbersChangedListener(OnNumbersChangedListener onNumbersChangedListener) {
        // [notifications] fetches the counts and tells these listeners.
        onNumbersChangedListeners.add(onNumbersChangedListener);
    }

    public synchronized int getNumberOfUnreadNotifications() {
        return numberOfUnreadNotifications;
    }

    public synchronized int getNumberOfUnreadConversations() {
        return numberOfUnreadConversations;
    }
}
