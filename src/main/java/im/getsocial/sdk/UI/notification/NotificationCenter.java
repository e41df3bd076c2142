/*
 * Keeps the latest unread notification and conversation counts in a process-wide singleton and
 * pushes changes to registered listeners. The counts change only through setNumbers. The JSON form
 * takes a server reply. The session observer set up in the constructor requests GetNotifications
 * when the user becomes verified and zeroes both counts when the session turns unidentified. The
 * instance's monitor guards the counts and the listener list, and listeners are always called on
 * the main thread.
 */
package im.getsocial.sdk.UI.notification;

import android.os.Handler;
import android.os.Looper;

import im.getsocial.sdk.UserSession;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetNotifications;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Counts the user's unread notifications and conversations, and tells its listeners when they
 * change.
 */
public class NotificationCenter {

    public interface OnNumbersChangedListener {

        void onNumbersChanged(int notifications, int conversations);
    }

    private static NotificationCenter singleton;

    /**
     * Guarded by this. setNumbers copies it under the lock, so a listener added during a dispatch
     * only hears later changes.
     */
    private final ArrayList<OnNumbersChangedListener> onNumbersChangedListeners = new ArrayList<OnNumbersChangedListener>();
    private int numberOfUnreadNotifications;
    private int numberOfUnreadConversations;

    /**
     * Synchronized so that two threads asking first cannot build two centers, which would register
     * two session observers.
     */
    public static synchronized NotificationCenter getInstance() {
        if (singleton == null) {
            singleton = new NotificationCenter();
        }
        return singleton;
    }

    private NotificationCenter() {
        // The counts are the verified user's, fetched from the server when the user is verified;
        // without a user both are 0.
        UserSession.getInstance().addUserSessionObserver(new UserSession.UserSessionObserver() {
            @Override
            public void onUserSessionUpdated(UserSession userSession) {
                // The verifying and cleaning states match neither branch, so the counts stay as
                // they are until the session settles.
                if (userSession.getState() == UserSession.State.verified) {
                    OperationHandler.getInstance().sendOperation(new GetNotifications());
                } else if (userSession.getState() == UserSession.State.unidentified) {
                    setNumbers(0, 0);
                }
            }
        });
    }

    public synchronized void addOnNumbersChangedListener(OnNumbersChangedListener onNumbersChangedListener) {
        onNumbersChangedListeners.add(onNumbersChangedListener);
    }

    public synchronized int getNumberOfUnreadNotifications() {
        return numberOfUnreadNotifications;
    }

    public synchronized int getNumberOfUnreadConversations() {
        return numberOfUnreadConversations;
    }

    /**
     * The server's {"notifications": n, "conversations": n}.
     */
    public void setNumbers(JSONObject unread) throws Exception {
        // getInt throws when a key is missing or not convertible to an int. The exception reaches
        // the caller and the counts stay untouched.
        setNumbers(unread.getInt("notifications"), unread.getInt("conversations"));
    }

    /**
     * The listeners are told on the main thread, and only of a change.
     */
    private void setNumbers(final int notifications, final int conversations) {
        final ArrayList<OnNumbersChangedListener> listeners;
        synchronized (this) {
            // An unchanged pair returns early. For example, setting (3, 1) twice posts only once,
            // and (0, 0) on a fresh center posts nothing because both fields start at 0.
            if (notifications == numberOfUnreadNotifications && conversations == numberOfUnreadConversations) {
                return;
            }
            numberOfUnreadNotifications = notifications;
            numberOfUnreadConversations = conversations;
            listeners = new ArrayList<OnNumbersChangedListener>(onNumbersChangedListeners);
        }
        // The pair is captured in final locals, so each dispatch reports the values it set rather
        // than whatever the fields hold when the runnable runs. The listeners run outside the
        // lock.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnNumbersChangedListener listener : listeners) {
                    listener.onNumbersChanged(notifications, conversations);
                }
            }
        });
    }
}
