/*
 * Builds a scrolling page that asks the server for the user's notifications once, in the
 * constructor, and adds a row for each when that succeeds. On failure it shows an error chosen by
 * the connection state. Tapping a row marks the notification read on screen and on the server. It
 * then pushes an Activity page, or, for a message, looks up the chat dialog and pushes a Chat page
 * if one is found.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.UI.content.Activity;
import im.getsocial.sdk.UI.content.Chat;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.chat.ChatInterface;
import im.getsocial.sdk.chat.Dialog;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetNotifications;
import im.getsocial.sdk.operations.ReadNotification;
import im.getsocial.sdk.resources.Notification;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Internet;

/**
 * The user's notifications, shown on their own when chat is off.
 */
public class NotificationList extends ContentView {

    /**
     * The configuration is read once at construction, and this page doesn't override
     * onConfigurationChanged, so its rows keep the look they were built with.
     */
    private final Utilities.Scaler scaler = new Utilities.Scaler(getContext());
    private final Configuration configuration = GetSocial.getInstance().getConfiguration();
    private final LinearLayout list;

    public NotificationList(Context context) {
        super(context);
        setTitle(Localisation.getStrings().NotificationsTitle);

        ScrollView scrollView = new ScrollView(context);
        addView(scrollView);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);

        // It is final so the observer can read its notifications after the request returns.
        final GetNotifications getNotifications = new GetNotifications();
        getNotifications.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Rows are appended in the order the server returned them. Nothing clears the list
                // first, and only the constructor sends the request.
                for (Notification notification : getNotifications.notifications) {
                    addRow(notification);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // A lost connection gets its own message; every other failure shows the generic
                // one.
                ErrorManager.error(getContext(), !Internet.isConnected() ? ErrorManager.Error.NoInternetConnection : ErrorManager.Error.GenericErrorOccurred);
            }
        });
        OperationHandler.getInstance().sendOperation(getNotifications);
    }

    /**
     * The type's icon, who did what, and when; unread ones in the unread colour. A tap marks the
     * notification read and opens what it is about: the activity or the conversation.
     */
    private void addRow(final Notification notification) {
        final LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setContentDescription("Notification Item");
        row.setBackgroundColor(configuration.getColor(notification.isRead() ? Property.LIST_ITEM_READ : Property.LIST_ITEM_UNREAD));
        list.addView(row);

        // Each icon is 24 by 24 scaled units, with a margin of 10 on every side.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(scaler.scale(24), scaler.scale(24));
        linearLayoutParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        ImageView icon = new ImageView(getContext());
        icon.setLayoutParams(linearLayoutParams);
        // notificationIconLike, notificationIconComment, notificationIconFollow, notificationIconMessage
        String type = notification.getType();
        // The type's first letter is upper-cased and appended, so "follow" becomes
        // notificationIconFollow. The type needs at least one character for substring(0, 1).
        icon.setImageBitmap(configuration.getBitmap("notificationIcon" + type.substring(0, 1).toUpperCase() + type.substring(1)));
        row.addView(icon);

        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(0, scaler.scale(10), scaler.scale(10), scaler.scale(10));
        row.addView(texts);

        Localisation.Strings strings = Localisation.getStrings();
        MultiTextView what = new MultiTextView(getContext());
        what.setMaxLines(2);
        // The actor's name and a trailing space go in the entity style, then the action text in
        // the content style, all in one view of at most two lines.
        what.addText(notification.getActorName() + " ", configuration.getTextStyle(Property.ENTITY_NAME));
        // Any type other than like, comment or follow reads as a message.
        what.addText(type.equals("like") ? strings.NotificationLike : type.equals("comment") ? strings.NotificationComment : type.equals("follow") ? strings.NotificationFollow : strings.NotificationMessage, configuration.getTextStyle(Property.CONTENT));
        texts.addView(what);

        TextView time = new TextView(getContext());
        Utilities.setTextStyle(time, configuration.getTextStyle(Property.TIMESTAMP));
        // getDate is multiplied by 1000, taking it as seconds and turning it into milliseconds to
        // match currentTimeMillis; 1,500 seconds, for example, becomes 1,500,000 ms.
        time.setText(Utilities.getRelativeTime(notification.getDate() * 1000, System.currentTimeMillis()));
        texts.addView(time);

        View divider = new View(getContext());
        // Each row is followed by a divider whose thickness and colour both come from the DIVIDER
        // entries.
        divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, configuration.getDimension(Property.DIVIDER, scaler)));
        divider.setBackgroundColor(configuration.getColor(Property.DIVIDER));
        list.addView(divider);

        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row turns to the read colour at once, without waiting for the server's
                // answer.
                row.setBackgroundColor(configuration.getColor(Property.LIST_ITEM_READ));
                ReadNotification readNotification = new ReadNotification();
                readNotification.guid = notification.getGuid();
                OperationHandler.getInstance().sendOperation(readNotification);

                // An attached activity takes precedence over the type, and only a message without
                // one goes to chat. Any other type without an activity is only marked read.
                if (notification.getActivity() != null) {
                    next(new Activity(getContext(), notification.getActivity(), false));
                } else if (notification.getType().equals("message")) {
                    ChatInterface.getInstance().getDialogByDialogId(notification.getTarget(), new ChatInterface.OnDialogListener() {
                        @Override
                        public void onDialog(Dialog dialog) {
                            // When no dialog is found, no page is pushed and nothing is shown.
                            if (dialog != null) {
                                next(Chat.constructForDialog(getContext(), dialog));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public String getNameForAnalytics() {
        return "notification_list";
    }
}
