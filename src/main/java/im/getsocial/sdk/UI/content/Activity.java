/*
 * Shows one activity above its comments and keeps the two in step with the server. The constructor
 * lays out a scrolling list with a comment bar below it, draws the activity at once with build(),
 * and then asks for the first page with load(0). The comments factory is shared by every path.
 * Each load callback adds a page to it, build() redraws every row from it, and both the bus
 * observer and the more-comments bar read its size. A successful post clears the field and reloads
 * from offset 0, which discards the pages already held and puts the new comment in place.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.observers.EventObserver;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.Discuss;
import im.getsocial.sdk.operations.GetActivities;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.util.Internet;

/**
 * One activity with its comments, oldest first, and a field that posts a comment. The comments
 * link opens it with focusComment set, a tap on the activity without. "More comments" on the
 * activity (LOAD_MORE_COMMENTS) loads the page of older ones.
 */
@SuppressLint("ViewConstructor")
public class Activity extends ContentView {

    /**
     * Its guid is the key both for fetching the comments and as the target of a posted comment.
     */
    private final im.getsocial.sdk.resources.Activity activity;
    /**
     * Held oldest first. Its size is the offset of the next older page, and build() compares it
     * with the summary's comment count.
     */
    private final ResourceFactory<im.getsocial.sdk.resources.Activity> comments = new ResourceFactory<im.getsocial.sdk.resources.Activity>(im.getsocial.sdk.resources.Activity.class);
    private final LinearLayout list;
    private final EditText field;
    private final AssetButton post;

    public Activity(Context context, im.getsocial.sdk.resources.Activity activity, boolean focusComment) {
        super(context);
        this.activity = activity;
        Utilities.Scaler scaler = new Utilities.Scaler(context);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout);
        ScrollView scrollView = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        // Height 0 with weight 1 gives the scroll view all the height the bar leaves, so the bar
        // stays pinned at the bottom.
        linearLayout.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        bar.setPadding(scaler.scale(10), scaler.scale(5), scaler.scale(10), scaler.scale(5));
        linearLayout.addView(bar);
        field = new EditText(context);
        field.setHint(Localisation.getStrings().CommentsPostHint);
        field.setContentDescription("Comment");
        // Width 0 with weight 1 makes the field fill whatever width the post button leaves in the
        // bar.
        bar.addView(field, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        post = PostView.postButton(context, new OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment();
            }
        });
        bar.addView(post, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, scaler.scale(40)));
        if (focusComment) {
            field.requestFocus();
        }

        // Only the activity on show loads more; the others stay as they are.
        Bus.getInstance().addObserverFor(Event.Type.LOAD_MORE_COMMENTS, new EventObserver(true) {
            @Override
            protected void onReceive(Event.Type eventType, Object details) {
                if (isShown()) {
                    // The offset is the number of comments already held: with 20 loaded, the
                    // request asks for offset 20, the page just before them.
                    load(comments.size());
                }
            }
        });
        // The first build() draws only the activity with no comments; load(0) redraws once the
        // first page arrives.
        build();
        load(0);
    }

    /**
     * A page of comments from offset back; the first page replaces what is shown.
     */
    private void load(final int offset) {
        GetActivities getActivities = new GetActivities();
        getActivities.guid = activity.getActivityBasic().getGuid();
        getActivities.offset = offset;
        getActivities.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                ResourceFactory<im.getsocial.sdk.resources.Activity> page = ((GetActivities) operation).activities;
                // A reload from 0, for example after posting, starts from an empty list so the
                // pages already shown are not duplicated.
                if (offset == 0) {
                    comments.clear();
                }
                // The page is reversed and then put in front of those held. For the list to stay
                // oldest first, it must arrive newest first: held [c21..c30] plus a reversed page
                // [c11..c20] gives [c11..c30].
                page.reverse();
                comments.prepend(page);
                build();
            }

            @Override
            protected void onFailure(OperationBase operation) {
            }
        });
        OperationHandler.getInstance().sendOperation(getActivities);
    }

    private void postComment() {
        // With no connection, the error shows and nothing further happens: no authentication and
        // no request.
        if (!Internet.isConnected()) {
            ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
            return;
        }
        // The text is captured now, before authentication, so anything typed while authentication
        // runs is not part of this comment.
        final String text = field.getText().toString();
        // Input of only blanks, such as "   ", returns silently.
        if (text.trim().isEmpty()) {
            return;
        }
        Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
            @Override
            public void onAuthenticatedUser() {
                Discuss discuss = new Discuss();
                discuss.target = activity.getActivityBasic().getGuid();
                // What is sent is whatever onUserGeneratedContentIntent returns for a comment, not
                // necessarily the raw text.
                discuss.comment = GetSocial.getInstance().onUserGeneratedContentIntent(GetSocial.CONTENT_TYPE_COMMENT, text);
                discuss.setObserver(new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        // The field is cleared only on success, so after a failure the text stays
                        // for another try. The reload from 0 brings in the new comment.
                        field.setText("");
                        load(0);
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                    }
                });
                OperationHandler.getInstance().sendOperation(discuss);
            }
        });
    }

    private void build() {
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        // Every row is rebuilt from scratch on each call, so build() can run after any change to
        // comments or to the configuration.
        list.removeAllViews();
        im.getsocial.sdk.UI.components.Activity row = new im.getsocial.sdk.UI.components.Activity(getContext(), this);
        row.setBackgroundColor(configuration.getColor(Property.LIST_ITEM_ODD));
        row.setCommentsViewBehaviour(true, true);
        row.setMaxLinesLimit(false);
        row.setResource(activity);
        // The bar shows only while a summary exists and fewer comments are held than it counts: 20
        // of 35 shows it, 35 of 35 hides it, and no summary hides it.
        row.showMoreCommentsBar(activity.getCommentsSummary() != null && comments.size() < activity.getCommentsSummary().getNumberOfComments());
        list.addView(row);
        for (im.getsocial.sdk.resources.Activity comment : comments) {
            im.getsocial.sdk.UI.components.Activity commentRow = new im.getsocial.sdk.UI.components.Activity(getContext(), this);
            commentRow.setBackgroundColor(configuration.getColor(Property.LIST_ITEM_EVEN));
            commentRow.setCommentsViewBehaviour(true, false);
            commentRow.setResource(comment);
            list.addView(commentRow);
        }
        // Restyled on every build so the field and the button follow the current configuration.
        PostView.style(field, post);
    }

    @Override
    protected void onConfigurationChanged() {
        // Rebuilding redraws the rows and restyles the bar with the new configuration's colours
        // and text styles.
        build();
    }

    @Override
    public String getNameForAnalytics() {
        return "activity";
    }
}
