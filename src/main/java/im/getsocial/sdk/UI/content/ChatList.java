/*
 * Lists the user's conversations from a single GetDialogs request, sent when the view is built;
 * nothing here fetches them again. Each returned dialog becomes a row from row(), in the order
 * returned. The list's background shows through the gaps between rows as dividers. A tap passes a
 * Chat for that dialog to next().
 */
package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.chat.Dialog;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetDialogs;

/**
 * The user's conversations, each with its last message and on the unread colour while it holds
 * unread messages; a tap opens the conversation.
 */
public class ChatList extends ContentView {

    /**
     * Read once when the view is made and used for every row and for the divider colour.
     */
    private final Configuration configuration = GetSocial.getInstance().getConfiguration();
    private final Utilities.Scaler scaler = new Utilities.Scaler(getContext());

    public ChatList(Context context) {
        super(context);
        ScrollView scrollView = new ScrollView(context);
        addView(scrollView);

        // Rows stand a divider apart on the divider's colour.
        final LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(configuration.getColor(Property.DIVIDER));
        scrollView.addView(list);

        GetDialogs getDialogs = new GetDialogs();
        getDialogs.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                for (Dialog dialog : ((GetDialogs) operation).dialogs) {
                    // Rows are appended in the order the dialogs arrive. On failure, only the
                    // error shows and the list stays empty.
                    list.addView(row(dialog));
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
            }
        });
        OperationHandler.getInstance().sendOperation(getDialogs);
    }

    private View row(final Dialog dialog) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This bottom margin is the gap that lets the list's divider colour show between rows.
        linearLayoutParams.bottomMargin = configuration.getDimension(Property.DIVIDER, scaler);
        final LinearLayout row = new LinearLayout(getContext());
        row.setLayoutParams(linearLayoutParams);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        // The colour is chosen once, from isUnread() at the time the row is built.
        row.setBackgroundColor(configuration.getColor(dialog.isUnread() ? Property.LIST_ITEM_UNREAD : Property.LIST_ITEM_READ));
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the conversation reads it.
                row.setBackgroundColor(configuration.getColor(Property.LIST_ITEM_READ));
                next(Chat.constructForDialog(getContext(), dialog));
            }
        });

        TextView name = new TextView(getContext());
        name.setText(dialog.getName());
        Utilities.setTextStyle(name, configuration.getTextStyle(Property.ENTITY_NAME));
        row.addView(name);

        TextView lastMessage = new TextView(getContext());
        lastMessage.setText(dialog.getLastMessage());
        // Only the first line is shown, cut with an ellipsis at the end when too long.
        lastMessage.setMaxLines(1);
        lastMessage.setEllipsize(TextUtils.TruncateAt.END);
        Utilities.setTextStyle(lastMessage, configuration.getTextStyle(Property.CONTENT));
        row.addView(lastMessage);
        return row;
    }

    @Override
    public String getNameForAnalytics() {
        return "chat_list";
    }
}
