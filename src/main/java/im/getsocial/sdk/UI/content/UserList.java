/*
 * Shows a scrolling list of users fetched for the GUID set beforehand, rebuilt from scratch
 * whenever data arrives or the configuration changes. setGuid must come before setListType,
 * because setListType copies guid into the GetUserList request and sends it at once. On success
 * the result is kept in users. build then clears the list, adds a row per user whose default
 * avatar is later replaced by its own GetImage download, and ends with an invite button.
 * onConfigurationChanged reuses the stored users, so restyling makes no new list request, though
 * each rebuild downloads the avatars again.
 */
package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.UI.components.AvatarView;
import im.getsocial.sdk.UI.components.MultiTextView;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.operations.GetUserList;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.UserBasicForLists;
import im.getsocial.sdk.resources.UserForLists;
import im.getsocial.sdk.strings.Localisation;

/**
 * The users related to an entity, such as the likers of an activity: avatar and name a row; a tap
 * on the avatar goes to onUserAvatarClickIntent. Below them, the button that invites friends.
 */
public class UserList extends ContentView {

    /**
     * The vertical layout inside the ScrollView. build empties and refills it, so the scroll
     * container itself is never replaced.
     */
    private final LinearLayout list;
    private String guid;
    /**
     * Null until the first successful load. onConfigurationChanged checks it to tell whether there
     * is anything to rebuild.
     */
    private ResourceFactory<UserForLists> users;

    public UserList(Context context) {
        super(context);
        ScrollView scrollView = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        addView(scrollView);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Loads the list; the list has no follow buttons.
     */
    public void setListType(GetUserList.UserListType listType, boolean showFollowButtons) {
        GetUserList getUserList = new GetUserList();
        // guid is read here, not when the response arrives, so a later setGuid does not change a
        // request already sent.
        getUserList.guid = guid;
        getUserList.listType = listType;
        getUserList.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                users = ((GetUserList) operation).users;
                build();
            }

            // A failure changes nothing: users and the rows stay as they were, which means an
            // empty list before any success.
            @Override
            protected void onFailure(OperationBase operation) {
            }
        });
        OperationHandler.getInstance().sendOperation(getUserList);
    }

    private void build() {
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        Utilities.Scaler scaler = new Utilities.Scaler(getContext());
        // Clearing first keeps a rebuild from stacking a second copy of every row and of the
        // invite button.
        list.removeAllViews();
        for (int i = 0; i < users.size(); i++) {
            // user and avatar are final locals for each row, so the click listener and the image
            // callback below act on that row's own objects.
            final UserBasicForLists user = users.get(i).getUserBasic();
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Index 0 takes LIST_ITEM_ODD and index 1 takes LIST_ITEM_EVEN, so the colours
            // alternate starting from the first row.
            row.setBackgroundColor(configuration.getColor(i % 2 == 0 ? Property.LIST_ITEM_ODD : Property.LIST_ITEM_EVEN));
            list.addView(row);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaler.scale(36), scaler.scale(36));
            layoutParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
            final AvatarView avatar = new AvatarView(getContext());
            // The default avatar shows until the download below succeeds; after a failed download
            // it stays.
            avatar.setBitmap(configuration.getBitmap(Property.DEFAULT_AVATAR));
            avatar.setContentDescription("User Avatar");
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetSocial.getInstance().onUserAvatarClickIntent(user.getGuid());
                }
            });
            row.addView(avatar, layoutParams);
            GetImage getImage = new GetImage(user.getAvatar());
            getImage.setObserver(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    // Only a downloaded picture is drawn as a rounded square; the default avatar
                    // keeps its plain shape.
                    avatar.setRoundSquare(true);
                    avatar.setBitmap(((GetImage) operation).bitmap);
                }

                @Override
                protected void onFailure(OperationBase operation) {
                }
            });
            OperationHandler.getInstance().sendOperation(getImage);

            MultiTextView name = new MultiTextView(getContext());
            name.setMaxLines(1);
            name.addText(user.getDisplayName(), configuration.getTextStyle(Property.ENTITY_NAME));
            row.addView(name);
        }

        // Where a player looks for friends, the SDK's own invite button offers to invite more.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(48));
        layoutParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        AssetButton invite = new AssetButton(getContext(), Property.INVITE_FRIENDS_BUTTON_NORMAL, Property.INVITE_FRIENDS_BUTTON_PRESSED);
        invite.setText(Localisation.getStrings().SmartInviteTitle);
        invite.setTextStyle(configuration.getTextStyle(Property.CALL_TO_ACTION));
        invite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The source value tells GetSocial that the tap came from this view, not from
                // SmartInvite's own rows.
                GetSocial.getInstance().onInviteButtonClickListenerIntent(PluginUtils.Source.UserList);
            }
        });
        list.addView(invite, layoutParams);
    }

    @Override
    protected void onConfigurationChanged() {
        // Before the first successful load there is nothing to restyle, and build would fail on
        // the null users.
        if (users != null) {
            build();
        }
    }

    @Override
    public String getNameForAnalytics() {
        return "user_list";
    }
}
