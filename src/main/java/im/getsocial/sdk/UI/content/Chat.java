/*
 * Each factory sets exactly one of guid, dialog or roomName on a new chat through the private
 * constructor. Attaching to a window starts the refresh runnable, which calls load() at once and
 * then reposts itself; detaching cancels it. load() resolves the dialog through GetDialog when it
 * is missing and then fetches its messages. show() adds rows only for messages beyond those drawn,
 * and send() posts a message and reloads. The child count of the messages layout doubles as the
 * number of messages shown, and both load() and show() depend on it.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.chat.Dialog;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetDialog;
import im.getsocial.sdk.operations.GetMessages;
import im.getsocial.sdk.operations.GetNotifications;
import im.getsocial.sdk.operations.SendMessage;
import im.getsocial.sdk.strings.Localisation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One conversation: private with a user, a dialog already known, or a public room. The messages
 * are listed newest last; while the chat is shown they are fetched again every few seconds, so
 * what others send appears, and fetching them marks the conversation read.
 */
@SuppressLint("ViewConstructor")
public class Chat extends ContentView {

    /**
     * Milliseconds passed to postDelayed: a new fetch every 5 seconds while attached.
     */
    private static final int REFRESH_INTERVAL = 5000;

    private final Utilities.Scaler scaler = new Utilities.Scaler(getContext());
    private final ScrollView scrollView;
    private final LinearLayout messages;
    private final EditText input;

    /**
     * The factories set only one of these three. When the chat is built from a guid or a room,
     * load() fills in dialog and keeps it for later refreshes.
     */
    private String guid;
    private Dialog dialog;
    private String roomName;

    /**
     * Runs on the view's message queue. It loads first and then schedules itself again, so the
     * chain repeats every REFRESH_INTERVAL until removeCallbacks cuts it.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            load();
            postDelayed(this, REFRESH_INTERVAL);
        }
    };

    /**
     * Private, so every chat comes from one of the three factories below, each of which sets its
     * key.
     */
    private Chat(Context context) {
        super(context);
        Configuration configuration = GetSocial.getInstance().getConfiguration();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout);

        scrollView = new ScrollView(context);
        // Height 0 with weight 1 lets the messages take all the height above the input bar.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(scrollView);

        messages = new LinearLayout(context);
        messages.setOrientation(LinearLayout.VERTICAL);
        messages.setPadding(scaler.scale(10), 0, scaler.scale(10), scaler.scale(5));
        scrollView.addView(messages);

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        layout.addView(inputBar);

        // The input takes the width left after the scaled 72-wide send button, with a gap of 10
        // before it.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, scaler.scale(40), 1);
        linearLayoutParams.rightMargin = scaler.scale(10);
        input = new EditText(context);
        input.setLayoutParams(linearLayoutParams);
        input.setHint(Localisation.getStrings().ChatInputHint);
        input.setHintTextColor(configuration.getColor(Property.HINT));
        input.setBackgroundColor(configuration.getColor(Property.INPUT_FIELD));
        Utilities.setTextStyle(input, configuration.getTextStyle(Property.INPUT_FIELD));
        inputBar.addView(input);

        AssetButton send = new AssetButton(context, Property.POST_BUTTON_NORMAL, Property.POST_BUTTON_PRESSED);
        send.setLayoutParams(new LinearLayout.LayoutParams(scaler.scale(72), scaler.scale(40)));
        send.setText(Localisation.getStrings().ChatSendButton);
        send.setTextStyle(configuration.getTextStyle(Property.CALL_TO_ACTION));
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        inputBar.addView(send);
    }

    public static Chat constructForGuid(Context context, String guid) {
        Chat chat = new Chat(context);
        chat.guid = guid;
        return chat;
    }

    public static Chat constructForDialog(Context context, Dialog dialog) {
        Chat chat = new Chat(context);
        chat.dialog = dialog;
        return chat;
    }

    public static Chat constructForRoomName(Context context, String roomName) {
        Chat chat = new Chat(context);
        chat.roomName = roomName;
        return chat;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Run directly rather than posted, so the first fetch happens on attach instead of 5
        // seconds later.
        refresh.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending run stops further fetches after the view leaves the window. A
        // request already sent can still answer.
        removeCallbacks(refresh);
        super.onDetachedFromWindow();
    }

    /**
     * Without a dialog, the one with the user or of the room is asked for first; a chat with
     * none of the three stays empty.
     */
    private void load() {
        if (dialog == null) {
            if (guid != null || roomName != null) {
                GetDialog getDialog = new GetDialog();
                // Only one of the two is normally set; the other is passed as null.
                getDialog.guid = guid;
                getDialog.roomName = roomName;
                getDialog.setObserver(new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        // Once stored, the dialog makes the recursive load() and every later
                        // refresh go straight to the messages.
                        dialog = ((GetDialog) operation).dialog;
                        load();
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                    }
                });
                OperationHandler.getInstance().sendOperation(getDialog);
            }
            // Without a dialog there is no id to fetch messages with, so the method ends whether
            // or not a lookup was sent.
            return;
        }
        GetMessages getMessages = new GetMessages();
        getMessages.dialogId = dialog.getId();
        getMessages.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Reading new messages changes the unread counts; the NotificationCenter gets the server's.
                if (((GetMessages) operation).messages.length() > messages.getChildCount()) {
                    // For example, 12 messages returned against 10 rows drawn sends one
                    // GetNotifications. On the first fetch, with no rows yet, any message at all
                    // sends it.
                    OperationHandler.getInstance().sendOperation(new GetNotifications());
                }
                show(((GetMessages) operation).messages);
            }

            @Override
            protected void onFailure(OperationBase operation) {
            }
        });
        OperationHandler.getInstance().sendOperation(getMessages);
    }

    /**
     * Messages only ever come after the ones shown, so only those beyond are added.
     */
    private void show(JSONArray list) {
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        Session.Entity user = Session.getInstance().get(Session.Entity.Type.USER);
        // Starts at the number of rows already drawn: with 10 rows and 12 messages, only indexes
        // 10 and 11 are added. A shorter list adds nothing.
        for (int i = messages.getChildCount(); i < list.length(); i++) {
            JSONObject message = list.optJSONObject(i);
            // A message is mine only when a user is in the session and their guid equals its
            // author. With no user, every message sits on the left in their style.
            boolean mine = user != null && user.getGuid().equals(message.optString("author"));
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearLayoutParams.gravity = mine ? Gravity.RIGHT : Gravity.LEFT;
            linearLayoutParams.topMargin = scaler.scale(5);
            TextView text = new TextView(getContext());
            text.setLayoutParams(linearLayoutParams);
            text.setPadding(scaler.scale(10), scaler.scale(5), scaler.scale(10), scaler.scale(5));
            // In a group or a room the others' messages carry their names.
            text.setText(mine || Dialog.TYPE_PRIVATE.equals(dialog.getType()) ? message.optString("text") : message.optString("author_name") + ": " + message.optString("text"));
            Utilities.setTextStyle(text, configuration.getTextStyle(mine ? Property.MY_CHAT_NORMAL : Property.THEIR_CHAT_NORMAL));
            Utilities.setViewBackground(getResources(), text, mine ? Property.MY_CHAT_NORMAL : Property.THEIR_CHAT_NORMAL, mine ? Property.MY_CHAT_PRESSED : Property.THEIR_CHAT_PRESSED);
            messages.addView(text);
        }
        // Posted so the scroll runs after the new rows are laid out; scrolling now would stop
        // short of them. It runs on every refresh, even when nothing was added.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * The text goes through the game's content listener, as a private, group or public chat
     * message.
     */
    private void send() {
        String text = input.getText().toString();
        // Nothing is sent while the dialog is still being resolved or when the input holds only
        // blanks.
        if (dialog == null || text.trim().length() == 0) {
            return;
        }
        // Private and group map to their own content types. Any other dialog type, a room for
        // instance, counts as a public chat message.
        int contentType = Dialog.TYPE_PRIVATE.equals(dialog.getType()) ? GetSocial.CONTENT_TYPE_PRIVATE_CHAT_MESSAGE : Dialog.TYPE_GROUP.equals(dialog.getType()) ? GetSocial.CONTENT_TYPE_GROUP_CHAT_MESSAGE : GetSocial.CONTENT_TYPE_PUBLIC_CHAT_MESSAGE;
        SendMessage sendMessage = new SendMessage();
        sendMessage.dialogId = dialog.getId();
        sendMessage.text = GetSocial.getInstance().onUserGeneratedContentIntent(contentType, text);
        sendMessage.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Reloading fetches the messages, so the sent message appears without waiting for
                // the next refresh.
                load();
            }

            @Override
            protected void onFailure(OperationBase operation) {
                ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
            }
        });
        OperationHandler.getInstance().sendOperation(sendMessage);
        // The input is cleared as soon as the request is sent, without waiting for the reply.
        input.setText("");
    }

    @Override
    public String getNameForAnalytics() {
        return "chat";
    }
}
