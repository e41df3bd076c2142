/*
 * Holds the string keys under which UI style values are stored in Configuration, as
 * DefaultConfiguration.load shows by passing them to setColor, setDimension, setTextStyle and
 * setAspectRatio. One key can hold several kinds of value, so the setter or getter used decides
 * which value is meant. The stored key is the string literal, not the constant's name, and a few
 * literals differ from their names. As static final String literals these are compile-time
 * constants that Java inlines into calling classes, so changing a literal needs those classes
 * recompiled. Every button _NORMAL/_PRESSED pair receives no value in DefaultConfiguration.load.
 */
package im.getsocial.sdk.UI;

/**
 * Declared final so the key set cannot be extended by subclassing. It holds only constants, so no
 * instance is needed.
 */
public final class Property {

    // Colors
    public static final String WINDOW = "window";
    /**
     * MODAL and WINDOW receive colors in DefaultConfiguration.load, while HEADER also receives a
     * dimension and a text style. The section label therefore does not limit a key to one kind of
     * value.
     */
    public static final String MODAL = "modal";
    public static final String HEADER = "header";

    // Content
    public static final String TITLE_MARGIN_TOP = "titleMarginTop";
    /**
     * In this margin group only TITLE_MARGIN_TOP gets a default (0) in DefaultConfiguration.load;
     * the back and close button margins get none there.
     */
    public static final String BACK_BUTTON_MARGIN_LEFT = "backButtonMarginLeft";
    public static final String BACK_BUTTON_MARGIN_TOP = "backButtonMarginTop";
    public static final String BACK_BUTTON_NORMAL = "backButtonNormal";
    public static final String BACK_BUTTON_PRESSED = "backButtonPressed";
    public static final String CLOSE_BUTTON_MARGIN_TOP = "closeButtonMarginTop";
    public static final String CLOSE_BUTTON_MARGIN_RIGHT = "closeButtonMarginRight";
    public static final String CLOSE_BUTTON_NORMAL = "closeButtonNormal";
    public static final String CLOSE_BUTTON_PRESSED = "closeButtonPressed";
    public static final String CONTENT = "content";
    /**
     * Of the four content margins only CONTENT_MARGIN_TOP gets a default, 38, the same value given
     * to the HEADER dimension.
     */
    public static final String CONTENT_MARGIN_LEFT = "contentMarginLeft";
    public static final String CONTENT_MARGIN_TOP = "contentMarginTop";
    public static final String CONTENT_MARGIN_RIGHT = "contentMarginRight";
    public static final String CONTENT_MARGIN_BOTTOM = "contentMarginBottom";
    /**
     * The stored key is "entity", so style data or code looking this value up by string must use
     * that literal, not the constant's name.
     */
    public static final String ENTITY_NAME = "entity";
    public static final String TIMESTAMP = "timestamp";
    public static final String BADGE = "badge";
    public static final String GAME_BADGE = "gameBadge";
    public static final String LINK = "link";
    public static final String CALL_TO_ACTION = "callToAction";
    public static final String MY_CHAT_NORMAL = "myChatNormal";
    /**
     * MY_CHAT_PRESSED and THEIR_CHAT_PRESSED get no default text style, unlike their _NORMAL
     * counterparts, which are set to size 16.
     */
    public static final String MY_CHAT_PRESSED = "myChatPressed";
    public static final String THEIR_CHAT_NORMAL = "theirChatNormal";
    public static final String THEIR_CHAT_PRESSED = "theirChatPressed";
    public static final String PLACEHOLDER_TITLE = "placeholderTitle";
    public static final String PLACEHOLDER_CONTENT = "placeholderContent";
    public static final String OVERSCROLL = "overscroll";
    public static final String INPUT_FIELD = "inputField";
    public static final String HINT = "hint";
    public static final String TOOLTIP = "tooltip";
    public static final String CALL_TO_ACTION_TEXT_Y_OFFSET_NORMAL = "callToActionTextYOffsetNormal";
    public static final String CALL_TO_ACTION_TEXT_Y_OFFSET_PRESSED = "callToActionTextYOffsetPressed";
    public static final String AVATAR_BORDER_SIZE = "avatarBorderSize";
    public static final String AVATAR_BORDER_COLOR = "avatarBorderColor";
    public static final String AVATAR_RADIUS = "avatarRadius";
    public static final String LIKE_NORMAL = "likeNormal";
    public static final String LIKE_SELECTED = "likeSelected";
    /**
     * Receives both a dimension (1) and a color in DefaultConfiguration.load.
     */
    public static final String DIVIDER = "divider";
    public static final String FLOAT = "float";
    public static final String INPUT_FIELD_BORDER_SIZE = "inputFieldBorderSize";
    public static final String INPUT_FIELD_BORDER_COLOR = "inputFieldBorderColor";
    public static final String INPUT_FIELD_RADIUS = "inputFieldRadius";
    public static final String POST_BUTTON_NORMAL = "postButtonNormal";
    public static final String POST_BUTTON_PRESSED = "postButtonPressed";
    public static final String LOAD_MORE_BUTTON_NORMAL = "loadMoreButtonNormal";
    public static final String LOAD_MORE_BUTTON_PRESSED = "loadMoreButtonPressed";
    /**
     * Set through setAspectRatio; the default 0.5625 equals 9/16.
     */
    public static final String ACTIVITY_IMAGE_RATIO = "activityImageRatio";
    public static final String ACTIVITY_CALL_TO_ACTION = "activityCallToAction";
    public static final String ACTIVITY_CALL_TO_ACTION_BUTTON_NORMAL = "activityCallToActionButtonNormal";
    public static final String ACTIVITY_CALL_TO_ACTION_BUTTON_PRESSED = "activityCallToActionButtonPressed";
    public static final String START_CHAT_BUTTON_NORMAL = "startChatButtonNormal";
    public static final String START_CHAT_BUTTON_PRESSED = "startChatButtonPressed";
    public static final String INVITE_FRIENDS_BUTTON_NORMAL = "inviteFriendsButtonNormal";
    public static final String INVITE_FRIENDS_BUTTON_PRESSED = "inviteFriendsButtonPressed";
    public static final String SEGMENTED_CONTROL_BORDER_SIZE = "segmentedControlBorderSize";
    public static final String SEGMENTED_CONTROL_BORDER_COLOR = "segmentedControlBorderColor";
    /**
     * The literal is "segmentedControlBorderRadius", sharing the prefix of the border size and
     * color keys even though the constant name leaves out "Border".
     */
    public static final String SEGMENTED_CONTROL_RADIUS = "segmentedControlBorderRadius";
    /**
     * SEGMENT_NORMAL and SEGMENT_SELECTED each receive both a background color and a bold 15-size
     * text style by default.
     */
    public static final String SEGMENT_NORMAL = "segmentNormal";
    public static final String SEGMENT_SELECTED = "segmentSelected";
    public static final String LOADING_INDICATOR = "loadingIndicator";
    public static final String NOTIFICATION_ICON_COMMENT = "notificationIconComment";
    public static final String NOTIFICATION_ICON_LIKE = "notificationIconLike";
    // code specific styles
    public static final String PLACEHOLDER_NETWORK = "placeholderNetwork";
    public static final String PLACEHOLDER_ACTIVITY = "placeholderActivity";
    public static final String PLACEHOLDER_CHAT = "placeholderChat";
    public static final String PLACEHOLDER_ACTIVITY_IMAGE = "placeholderActivityImage";
    public static final String DEFAULT_AVATAR = "defaultAvatar";
    public static final String DEFAULT_INVITE_PROVIDER = "defaultInviteProvider";
    /**
     * All four list item keys receive color defaults; ODD/EVEN and READ/UNREAD are separate keys,
     * so each of them can be restyled independently.
     */
    public static final String LIST_ITEM_ODD = "listItemOdd";
    public static final String LIST_ITEM_EVEN = "listItemEven";
    public static final String LIST_ITEM_READ = "listItemRead";
    public static final String LIST_ITEM_UNREAD = "listItemUnread";
    // Features
    public static final String ENABLE_CHAT_MIGRATION = "enableChatMigration";

    public static final String BUTTON_CLOSE_IMAGE_OVERLAY = "buttonCloseImageOverlay";

    public static final String NOTIFICATION_ICON_FOLLOW = "notificationIconFollow";

    // Invite providers
    public static final String BUTTON_FACEBOOK = "buttonFacebook";

    public static final String BUTTON_CLOSE_FACEBOOK_INVITE = "buttonCloseFacebookInvite";
    public static final String CAMERA_ICON_EDITTEXT = "cameraIconEditText";
    public static final String CLOSE_IMAGE = "closeImage";

    // Add Participant Checkbox packet related.
    public static final String ADD_PARTICIPANT_DISABLED = "addParticipantDisabled";
    public static final String ADD_PARTICIPANT_UNCHECKED = "addParticipantUnchecked";
    public static final String ADD_PARTICIPANT_CHECKED = "addParticipantChecked";
    public static final String ADD_PARTICIPANTS = "addParticipants";

    // Login Register Packet related.
    public static final String USER_ICON = "userIcon";
    public static final String PASSWORD_ICON = "passwordIcon";
    public static final String EMAIL_ICON = "emailIcon";
    public static final String TICK_ICON = "tickIcon";

    // Notification View Packet related.
    public static final String FOLLOWED_ICON = "followedIcon";
    public static final String FOLLOW_ICON = "followIcon";
    public static final String PLACEHOLDER_CHAT_GROUP_AVATAR = "placeholderChatGroupAvatar";

    public static final String ERROR_ICON = "errorIcon";

    // Profile screen related icons packet related.
    public static final String PROFILE_FOLLOW = "profileFollow";
    public static final String PROFILE_FOLLOWING = "profileFollowing";
    public static final String PROFILE_UPLOAD = "profileUpload";
    public static final String PROFILE_START_CHAT = "profileStartChat";

    // Image chooser related icons.
    public static final String IMAGE_CHOOSER_CAMERA = "imageChooserCamera";
    public static final String IMAGE_CHOOSER_SCREENSHOT = "imageChooserScreenshot";
    /**
     * The literal is "imageChoosePlaceholder", which differs from the "imageChooser" prefix of the
     * two keys above, so lookups by string must use this exact spelling.
     */
    public static final String IMAGE_CHOOSER_PLACEHOLDER = "imageChoosePlaceholder";

    public static final String TAKE_PICTURE_CHANGE_CAMERA = "takePictureChangeCamera";

    public static final String ICON_INVITE_FRIENDS_COLORED = "iconInviteFriendsColored";
    public static final String ICON_INVITE_FRIENDS_WHITE = "iconInviteFriendsWhite";
}
