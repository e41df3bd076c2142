package im.getsocial.sdk.UI.content;

import android.content.Context;

import im.getsocial.sdk.UI.ContentView;

/**
 * The user's conversations.
 */
public class ChatList extends ContentView {

    public ChatList(Context context) {
        super(context);
        // [chat] lists the conversations.
    }

    @Override
    public String getNameForAnalytics() {
        return "chat_list";
    }
}
