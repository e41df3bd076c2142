package im.getsocial.sdk.UI.content;

import android.content.Context;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.operations.GetUserList;

/**
 * The users related to an entity, such as the likers of an activity.
 */
public class UserList extends ContentView {

    private String guid;
    private GetUserList.UserListType listType;
    private boolean showFollowButtons;

    public UserList(Context context) {
        super(context);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setListType(GetUserList.UserListType listType, boolean showFollowButtons) {
        // [feed] loads the list (GetUserList).
        this.listType = listType;
        this.showFollowButtons = showFollowButtons;
    }

    @Override
    public String getNameForAnalytics() {
        return "user_list";
    }
}
