/*
 * Builds one feed row for an activity: a header with the owner's avatar, name, optional game
 * badge, text and relative time; an optional image and call-to-action area; a bar with the likes
 * count, comments count and like toggle; a divider; and a hidden load-more button. The constructor
 * creates every child view once, and setResource binds a resources.Activity to them. Binding
 * registers one ResourceChangedObserver on each sub-resource and runs each observer once, so the
 * views are filled at once and again whenever a resource changes. Image loads go through
 * OperationHandler with the requesting observer stored as the view's tag, so only the newest
 * request may set the bitmap. Clicks lead to ContentView.next, to GetSocial intents and listeners,
 * or to a Bus event.
 */
package im.getsocial.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.UI.content.UserList;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.analytics.Analytics;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.observers.ResourceChangedObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.operations.GetUserList;
import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resources.ActivityBasic;
import im.getsocial.sdk.resources.CommentsSummary;
import im.getsocial.sdk.resources.EntityBasic;
import im.getsocial.sdk.resources.LikeStatus;
import im.getsocial.sdk.resources.LikesSummary;
import im.getsocial.sdk.resources.UserBasicForLists;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Internet;

import java.util.HashMap;
import java.util.Map;

/**
 * The only constructor takes a ContentView next to the Context, so the usual (Context,
 * AttributeSet) view constructor is missing and the lint warning about it is suppressed.
 */
@SuppressLint("ViewConstructor")
public class Activity extends LinearLayout {
    /**
     * These bitmaps are static, so they are read from the GetSocial configuration once, when this
     * class is first loaded; the configuration must be ready before any row is created.
     */
    private static final Bitmap DEFAULT_AVATAR = GetSocial.getInstance().getConfiguration().getBitmap(Property.DEFAULT_AVATAR);
    private static final Bitmap PLACEHOLDER_ACTIVITY_IMAGE = GetSocial.getInstance().getConfiguration().getBitmap(Property.PLACEHOLDER_ACTIVITY_IMAGE);
    private static final Bitmap GAME_BADGE = GetSocial.getInstance().getConfiguration().getBitmap(Property.GAME_BADGE);
    /**
     * Field initializers run after super(context), so getContext() already returns the context
     * here; every pixel size below goes through this scaler.
     */
    private Utilities.Scaler scaler = new Utilities.Scaler(getContext());

    /**
     * The bound activity, which stays null until setResource is first called. The sub-resource
     * fields below cache the objects the observers were added to, so the observers can later be
     * removed from those same objects.
     */
    private im.getsocial.sdk.resources.Activity activity;
    private ActivityBasic activityBasic;
    private Resource owner;
    private LikesSummary likesSummary;
    private LikeStatus likeStatus;
    private CommentsSummary commentsSummary;

    private AvatarView avatar;
    private ImageView gameBadge;
    private MultiTextView name;
    private TextView time;
    private TextView content;
    private FrameLayout extrasContainer;
    private ImageView image;
    private Button button;
    private Likes likes;
    private Comments comments;
    private Like like;
    private AssetButton loadMore;
    private View divider;
    /**
     * When true, tapping the row does nothing and the comments counter is hidden; set through
     * setCommentsViewBehaviour.
     */
    private boolean commentsViewBehaviour;

    public Activity(Context context, final ContentView contentView) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        // Tapping the row opens the activity screen with false as the third argument; the comments
        // counter opens it with true. This needs setResource to have been called, or a null
        // activity is passed on.
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!commentsViewBehaviour) {
                    contentView.next(new im.getsocial.sdk.UI.content.Activity(getContext(), activity, false));
                }
            }
        });

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout horizontalLinearLayout = new LinearLayout(context);
        horizontalLinearLayout.setLayoutParams(linearLayoutParams);
        horizontalLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(horizontalLinearLayout);

        // The avatar is 36 wide with 10 on each side, which takes 56 scaled units in all; that is
        // why the extras area, the action bar and the divider are indented by scale(56), so they
        // line up under the text column.
        linearLayoutParams = new LinearLayout.LayoutParams(scaler.scale(36), scaler.scale(36));
        linearLayoutParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        avatar = new AvatarView(getContext());
        avatar.setBitmap(DEFAULT_AVATAR);
        avatar.setLayoutParams(linearLayoutParams);
        avatar.setContentDescription("User Avatar");
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler depends on the owner's runtime type: users pass their guid, games
                // (EntityBasic) pass nothing, and any other owner type ignores the tap.
                if (owner instanceof UserBasicForLists) {
                    GetSocial.getInstance().onUserAvatarClickIntent(((UserBasicForLists) owner).getGuid());
                } else if (owner instanceof EntityBasic) {
                    GetSocial.getInstance().onGameAvatarClickIntent();
                }
            }
        });
        horizontalLinearLayout.addView(avatar);

        // Width 0 with weight 1 lets the text column take all the width the avatar leaves.
        linearLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.weight = 1;
        linearLayoutParams.setMargins(0, scaler.scale(10), scaler.scale(10), 0);
        LinearLayout verticalLinearLayout = new LinearLayout(getContext());
        verticalLinearLayout.setLayoutParams(linearLayoutParams);
        verticalLinearLayout.setOrientation(LinearLayout.VERTICAL);
        horizontalLinearLayout.addView(verticalLinearLayout);

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        LinearLayout nameLinearLayout = new LinearLayout(getContext());
        nameLinearLayout.setLayoutParams(linearLayoutParams);
        nameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        verticalLinearLayout.addView(nameLinearLayout);

        // The name takes the spare width of its row, which keeps the badge right after it; a
        // single line holds long names to one row.
        linearLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.weight = 1.0f;
        name = new MultiTextView(getContext());
        name.setLayoutParams(linearLayoutParams);
        name.setContentDescription("Owner Name");
        name.setMaxLines(1);
        nameLinearLayout.addView(name);

        linearLayoutParams = new LinearLayout.LayoutParams(scaler.scale(14), scaler.scale(14));
        linearLayoutParams.leftMargin = scaler.scale(5);
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        gameBadge = new ImageView(context);
        gameBadge.setLayoutParams(linearLayoutParams);
        gameBadge.setImageBitmap(GAME_BADGE);
        gameBadge.setVisibility(View.GONE);
        nameLinearLayout.addView(gameBadge);

        // The line count is set later by setMaxLinesLimit; END ellipsizing marks text cut off at
        // that limit.
        content = new TextView(getContext());
        Utilities.setTextStyle(content, GetSocial.getInstance().getConfiguration().getTextStyle(Property.CONTENT));
        content.setEllipsize(TextUtils.TruncateAt.END);
        verticalLinearLayout.addView(content);

        time = new TextView(getContext());
        Utilities.setTextStyle(time, GetSocial.getInstance().getConfiguration().getTextStyle(Property.TIMESTAMP));
        time.setContentDescription("Time");
        verticalLinearLayout.addView(time);

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Starts hidden; activityBasicChangedObserver shows it only when the activity has an image
        // URL or a button.
        linearLayoutParams.setMargins(scaler.scale(56), scaler.scale(10), scaler.scale(10), 0);
        extrasContainer = new FrameLayout(context);
        extrasContainer.setLayoutParams(linearLayoutParams);
        extrasContainer.setVisibility(View.GONE);
        addView(extrasContainer);

        // The width is the preferred window width minus the configured content margins and this
        // container's own side margins, because linearLayoutParams still refers to the extras
        // container here. For example, a window of 720 with content margins of 0, and a scale
        // factor of 1, gives 720 - 56 - 10 = 654; a ratio of 0.5 then gives a height of 327.
        int imageWidth = GetSocial.getInstance().getConfiguration().getPreferredWindowWidth() - GetSocial.getInstance().getConfiguration().getDimension(Property.CONTENT_MARGIN_LEFT, scaler) - GetSocial.getInstance().getConfiguration().getDimension(Property.CONTENT_MARGIN_RIGHT, scaler) - linearLayoutParams.leftMargin - linearLayoutParams.rightMargin;
        int imageHeight = (int) (imageWidth * GetSocial.getInstance().getConfiguration().getAspectRatio(Property.ACTIVITY_IMAGE_RATIO));
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        image = new ImageView(context);
        image.setLayoutParams(frameLayoutParams);
        image.setImageBitmap(PLACEHOLDER_ACTIVITY_IMAGE);
        image.setVisibility(View.GONE);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Tapping the image acts like tapping the call-to-action button, so both share the handler
        // set in activityBasicChangedObserver, even while the button itself is hidden.
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                button.performClick();
            }
        });
        extrasContainer.addView(image);

        // The button sits at the bottom-right over the image. activityBasicChangedObserver
        // rewrites its width and margins according to whether an image is present.
        frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, scaler.scale(32));
        frameLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        frameLayoutParams.setMargins(scaler.scale(10), 0, scaler.scale(10), scaler.scale(10));
        button = new Button(context);
        button.setLayoutParams(frameLayoutParams);
        button.setPadding(scaler.scale(8), 0, scaler.scale(8), 0);
        button.setMinimumWidth(scaler.scale(64));
        button.setVisibility(View.GONE);
        Utilities.setTextStyle(button, GetSocial.getInstance().getConfiguration().getTextStyle(Property.ACTIVITY_CALL_TO_ACTION));
        Utilities.setViewBackground(getResources(), button, Property.ACTIVITY_CALL_TO_ACTION_BUTTON_NORMAL, Property.ACTIVITY_CALL_TO_ACTION_BUTTON_PRESSED);
        extrasContainer.addView(button);

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(linearLayoutParams);
        relativeLayout.setPadding(scaler.scale(56), 0, 0, 0);
        addView(relativeLayout);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.setMargins(0, 0, scaler.scale(4), 0);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        likes = new Likes(context);
        // RelativeLayout rules refer to views by id, so the likes view takes its hash code as its
        // id, and the comments view's RIGHT_OF rule below uses the same value.
        likes.setId(likes.hashCode());
        likes.setLayoutParams(relativeLayoutParams);
        likes.setContentDescription("Likes");
        // With no connection, an error is shown and nothing opens. Otherwise a likers list opens
        // for the activity's guid, titled with the count and a singular or plural label: a count
        // of 1 gives "1 " plus ViewLikeLink, and a count of 5 gives "5 " plus ViewLikesLink.
        likes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!Internet.isConnected()) {
                    ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                } else {
                    UserList userList = new UserList(getContext());
                    userList.setGuid(activityBasic.getGuid());
                    userList.setListType(GetUserList.UserListType.LIKERS, false);
                    userList.setTitle(likes.getNumberOfLikes() + " " + (likes.getNumberOfLikes() == 1 ? Localisation.getStrings().ViewLikeLink : Localisation.getStrings().ViewLikesLink));
                    contentView.next(userList);
                }
            }
        });
        relativeLayout.addView(likes);

        relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, likes.hashCode());
        comments = new Comments(getContext());
        comments.setLayoutParams(relativeLayoutParams);
        comments.setContentDescription("Comments");
        // Checks the connection the same way as the likes view, then opens the activity screen
        // with true as the third argument.
        comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Internet.isConnected()) {
                    ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                } else {
                    contentView.next(new im.getsocial.sdk.UI.content.Activity(getContext(), activity, true));
                }
            }
        });
        relativeLayout.addView(comments);

        // A 32 by 32 touch area with 7 of padding on each side leaves 18 by 18 for the icon; it is
        // pinned right and centred vertically in the bar.
        relativeLayoutParams = new RelativeLayout.LayoutParams(scaler.scale(32), scaler.scale(32));
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.setMargins(0, 0, scaler.scale(3), 0);
        like = new Like(getContext());
        like.setLayoutParams(relativeLayoutParams);
        like.setPadding(scaler.scale(7), scaler.scale(7), scaler.scale(7), scaler.scale(7));
        like.setContentDescription("Activity Like");
        like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Internet.isConnected()) {
                    ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                } else {
                    // This handler does not change the like view itself; the view changes only
                    // when likeStatusChangedObserver runs.
                    activity.toggleLike(getContext());
                }
            }
        });
        relativeLayout.addView(like);

        // The divider's height and colour come from the configuration; its 56 left indent matches
        // the text column until setCommentsViewBehaviour changes it.
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, GetSocial.getInstance().getConfiguration().getDimension(Property.DIVIDER, scaler));
        linearLayoutParams.leftMargin = scaler.scale(56);
        divider = new View(getContext());
        divider.setLayoutParams(linearLayoutParams);
        divider.setBackgroundColor(GetSocial.getInstance().getConfiguration().getColor(Property.DIVIDER));
        addView(divider);

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(48));
        linearLayoutParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        loadMore = new AssetButton(getContext(), Property.LOAD_MORE_BUTTON_NORMAL, Property.LOAD_MORE_BUTTON_PRESSED);
        loadMore.setLayoutParams(linearLayoutParams);
        loadMore.setText(Localisation.getStrings().CommentsMoreCommentsButton);
        loadMore.setTextStyle(GetSocial.getInstance().getConfiguration().getTextStyle(Property.CALL_TO_ACTION));
        loadMore.setTextYOffsets(GetSocial.getInstance().getConfiguration().getDimension(Property.CALL_TO_ACTION_TEXT_Y_OFFSET_NORMAL, scaler), GetSocial.getInstance().getConfiguration().getDimension(Property.CALL_TO_ACTION_TEXT_Y_OFFSET_PRESSED, scaler));
        loadMore.setVisibility(View.GONE);
        // The button is hidden until showMoreCommentsBar(true); a tap fires a global
        // LOAD_MORE_COMMENTS event on the Bus, and the event carries nothing that identifies this
        // row's activity.
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bus.getInstance().fireEvent(Event.Type.LOAD_MORE_COMMENTS);
            }
        });
        addView(loadMore);
    }

    /**
     * The divider's existing LayoutParams are changed and set again so the new left margin is
     * applied, either 0 for full width or 56 to match the text column; the comments counter is
     * hidden in comments-view mode.
     */
    public void setCommentsViewBehaviour(boolean commentsViewBehaviour, boolean dividerIsFullWidth) {
        this.commentsViewBehaviour = commentsViewBehaviour;

        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
        linearLayoutParams.leftMargin = scaler.scale(dividerIsFullWidth ? 0 : 56);
        divider.setLayoutParams(linearLayoutParams);

        comments.setVisibility(commentsViewBehaviour ? View.GONE : View.VISIBLE);
    }

    public boolean getCommentsViewBehaviour() {
        return commentsViewBehaviour;
    }

    /**
     * true limits the activity text to 3 lines; false allows up to 100.
     */
    public void setMaxLinesLimit(boolean maxLinesLimit) {
        content.setMaxLines(maxLinesLimit ? 3 : 100);
    }

    public void showMoreCommentsBar(boolean showCommentsBar) {
        loadMore.setVisibility(showCommentsBar ? View.VISIBLE : View.GONE);
    }

    /**
     * Passing the activity that is already bound does nothing, so rows that get the same activity
     * again keep their observers and don't start new image loads. Otherwise the observers are
     * moved to the new activity's sub-resources. Its basic data, owner, likes summary and like
     * status must not be null; its comments summary may be null.
     */
    public void setResource(im.getsocial.sdk.resources.Activity activity) {
        if (activity != this.activity) {
            // The observers are removed from the cached sub-resources, not from the new
            // activity's, because the new activity may hold different objects; without this, an
            // earlier activity's changes would still redraw this row.
            if (this.activity != null) {
                activityBasic.removeResourceChangedObserver(activityBasicChangedObserver);
                owner.removeResourceChangedObserver(ownerBasicChangedObserver);
                likesSummary.removeResourceChangedObserver(likesSummaryChangedObserver);
                likeStatus.removeResourceChangedObserver(likeStatusChangedObserver);
                if (commentsSummary != null) {
                    commentsSummary.removeResourceChangedObserver(commentsSummaryChangedObserver);
                }
            }

            this.activity = activity;
            activityBasic = activity.getActivityBasic();
            owner = activity.getOwner();
            likesSummary = activity.getLikesSummary();
            likeStatus = activity.getLikeStatus();
            commentsSummary = activity.getCommentsSummary();

            activityBasic.addResourceChangedObserver(activityBasicChangedObserver);
            owner.addResourceChangedObserver(ownerBasicChangedObserver);
            likesSummary.addResourceChangedObserver(likesSummaryChangedObserver);
            likeStatus.addResourceChangedObserver(likeStatusChangedObserver);

            // Each observer runs once at once, so the views show the new activity's current values
            // without waiting for a change.
            activityBasicChangedObserver.callOnResourceChanged();
            ownerBasicChangedObserver.callOnResourceChanged();
            likesSummaryChangedObserver.callOnResourceChanged();
            likeStatusChangedObserver.callOnResourceChanged();

            // The comments summary is optional, so its observer is added and run only when one
            // exists.
            if (commentsSummary != null) {
                commentsSummary.addResourceChangedObserver(commentsSummaryChangedObserver);
                commentsSummaryChangedObserver.callOnResourceChanged();
            }
        }
    }

    /**
     * Removes only the row tap and the comments tap. The avatar, likes, like toggle, image and
     * button keep their handlers, and a button with no action then calls performClick on a row
     * that no longer has a listener.
     */
    public void disableClick() {
        comments.setOnClickListener(null);
        setOnClickListener(null);
    }

    /**
     * Redraws the time, the text, the image and the call-to-action button from activityBasic; it
     * runs when bound and on every change.
     */
    private ResourceChangedObserver activityBasicChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged() {
            // The date is in seconds and is cast to long before the multiplication, so the product
            // is computed in long arithmetic; for example, 1,500,000,000 × 1000 would not fit in
            // an int.
            time.setText(Utilities.getRelativeTime((long) activityBasic.getDate() * 1000, System.currentTimeMillis()));

            content.setVisibility(activityBasic.hasText() ? View.VISIBLE : View.GONE);
            if (activityBasic.hasText()) {
                content.setText(activityBasic.getText());
            }

            // The extras area is shown if the activity has either an image or a button; the image
            // and button visibilities below decide which of them appears in it.
            extrasContainer.setVisibility((activityBasic.hasImageUrl() || activityBasic.hasButton()) ? View.VISIBLE : View.GONE);

            // The image update is posted to the view's message queue, so it runs after this method
            // returns rather than inline.
            image.post(new Runnable() {
                @Override
                public void run() {
                    image.setVisibility(activityBasic.hasImageUrl() ? View.VISIBLE : View.GONE);
                    if (activityBasic.hasImageUrl()) {
                        // The placeholder goes back in first, so a recycled row never shows the
                        // previous activity's picture while the thumbnail loads.
                        image.setImageBitmap(PLACEHOLDER_ACTIVITY_IMAGE);

                        // The request asks for the image URL with "_thumbnail" appended.
                        GetImage getImage = new GetImage(activityBasic.getImageUrl() + "_thumbnail");
                        OperationObserver operationObserver = new OperationObserver(true) {
                            @Override
                            protected void onSuccess(OperationBase operation) {
                                // Each load puts its own observer in the image's tag, so a reply
                                // from an older request finds a different tag and is dropped. On
                                // failure the placeholder stays.
                                if (image.getTag() == this) {
                                    image.setImageBitmap(((GetImage) operation).bitmap);
                                }
                            }

                            @Override
                            protected void onFailure(OperationBase operation) {
                            }
                        };
                        getImage.setObserver(operationObserver);
                        image.setTag(operationObserver);
                        OperationHandler.getInstance().sendOperation(getImage);
                    }
                }
            });

            button.setVisibility(activityBasic.hasButton() ? View.VISIBLE : View.GONE);
            // The listener is replaced on every change so it reads the current activityBasic. With
            // an action, the app's listener, if one is registered, gets the action, and a
            // "user_activity_action_click" event is tracked with the action and activity_id.
            // Without one, the tap falls through to the row's click handler.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activityBasic.hasAction()) {
                        GetSocial.OnActivityActionClickListener onActivityActionClickListener = GetSocial.getInstance().getOnActivityActionClickListener();
                        if (onActivityActionClickListener != null) {
                            onActivityActionClickListener.onActivityActionClick(activityBasic.getAction());
                        }
                        Map<String, Object> properties = new HashMap<String, Object>();
                        properties.put("action", activityBasic.getAction());
                        properties.put("activity_id", activityBasic.getGuid());
                        Analytics.getInstance().track("user_activity_action_click", properties);
                    } else {
                        performClick();
                    }
                }
            });
            // With an image, the button wraps its text and floats bottom-right inside margins of
            // 10. Without an image, it fills the extras area's width with no margins, so it stands
            // alone as a full-width bar.
            if (activityBasic.hasButton()) {
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) button.getLayoutParams();
                if (activityBasic.hasImageUrl()) {
                    frameLayoutParams.width = LayoutParams.WRAP_CONTENT;
                    frameLayoutParams.setMargins(scaler.scale(10), 0, scaler.scale(10), scaler.scale(10));
                } else {
                    frameLayoutParams.width = LayoutParams.MATCH_PARENT;
                    frameLayoutParams.setMargins(0, 0, 0, 0);
                }
                button.setLayoutParams(frameLayoutParams);
                button.setPadding(scaler.scale(8), 0, scaler.scale(8), 0);
                button.setText(Localisation.getLocalisedString(activityBasic.getButtonText()));
            }
        }
    };

    /**
     * Any owner that is not a UserBasicForLists is cast to EntityBasic, so an owner of any third
     * type would make this cast fail. The game badge is shown only for EntityBasic owners.
     */
    private ResourceChangedObserver ownerBasicChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged() {
            String displayName;
            String avatarUrl;
            if (owner instanceof UserBasicForLists) {
                UserBasicForLists user = (UserBasicForLists) owner;
                displayName = user.getDisplayName();
                avatarUrl = user.getAvatar();
                gameBadge.setVisibility(View.GONE);
            } else {
                EntityBasic game = (EntityBasic) owner;
                displayName = game.getDisplayName();
                avatarUrl = game.getAvatar();
                gameBadge.setVisibility(View.VISIBLE);
            }
            name.clear();
            name.addText(displayName, GetSocial.getInstance().getConfiguration().getTextStyle(Property.ENTITY_NAME));

            // The square default avatar is shown until the real one arrives. The requested size is
            // the avatar's current width and height, which Android reports as 0 until the view has
            // been laid out.
            avatar.setRoundSquare(false);
            avatar.setBitmap(DEFAULT_AVATAR);
            GetImage getImage = new GetImage(avatarUrl, avatar.getWidth(), avatar.getHeight());
            OperationObserver operationObserver = new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    // Rounded corners are turned on only for a loaded image; the tag check drops
                    // replies from an earlier owner's request, as with the activity image.
                    if (avatar.getTag() == this) {
                        avatar.setRoundSquare(true);
                        avatar.setBitmap(((GetImage) operation).bitmap);
                    }
                }

                @Override
                protected void onFailure(OperationBase operation) {
                }
            };
            getImage.setObserver(operationObserver);
            avatar.setTag(operationObserver);
            OperationHandler.getInstance().sendOperation(getImage);
        }
    };

    /**
     * A count of 0 hides the likes label completely instead of showing "0".
     */
    private ResourceChangedObserver likesSummaryChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged() {
            likes.setNumberOfLikes(likesSummary.getNumberOfLikes());
            likes.setVisibility(likesSummary.getNumberOfLikes() == 0 ? GONE : VISIBLE);
        }
    };

    private ResourceChangedObserver likeStatusChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged() {
            like.setLiked(likeStatus.isLiked());
        }
    };

    /**
     * This null check covers a run after the comments summary has been replaced with null;
     * setResource already runs this observer only when a summary exists.
     */
    private ResourceChangedObserver commentsSummaryChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged() {
            if (commentsSummary != null) {
                comments.setCommentsCount(commentsSummary.getNumberOfComments());
            }
        }
    };
}
