package im.getsocial.sdk.UI.content;

import android.content.Context;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.chat.Dialog;

/**
 * One conversation: private with a user, a dialog already known, or a public room.
 */
public class Chat extends ContentView {

    private String guid;
    private Dialog dialog;
    private String roomName;

    private Chat(Context context) {
        super(context);
        // [chat] lists the messages and sends new ones.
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
    public String getNameForAnalytics() {
        return "chat";
    }
}
