/*
 * Shows a scrolling list whose first child is a post button, followed by one row for each loaded
 * activity in alternating colours. The constructor builds the button alone, then requests the feed
 * for its group and tags. Each load replaces the rows only when the returned list differs from the
 * one held. The page also loads again whenever it becomes visible once a first load has succeeded,
 * and it rebuilds on configuration changes.
 */
package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetActivities;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Activity;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Internet;

/**
 * The game's activity feed, or the feed of a group narrowed to tags: a button to post, then one
 * row an activity, newest first. It loads again whenever it shows again, as after a post.
 */
public class Activities extends ContentView {

    /**
     * group and tags go unchanged into every GetActivities request, and both are null for the
     * game's own feed. tags also go to each PostView this page opens.
     */
    private final String group;
    private final String tags;
    private final LinearLayout list;
    /**
     * This stays null until the first successful load, and while it is null build shows only the
     * post button.
     */
    private ResourceFactory<Activity> activities;

    public Activities(Context context) {
        this(context, null, null);
    }

    public Activities(Context context, String group, String tags) {
        super(context);
        this.group = group;
        this.tags = tags;
        ScrollView scrollView = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        addView(scrollView);
        // Building before loading lets the post button show while the request is still on its way.
        build();
        load();
    }

    private void load() {
        GetActivities getActivities = new GetActivities();
        getActivities.group = group;
        getActivities.tags = tags;
        getActivities.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Rows follow the changes of the activities they show, so only a different list
                // builds them anew.
                ResourceFactory<Activity> loaded = ((GetActivities) operation).activities;
                // The copies of the two lists are compared. The first load always builds, because
                // activities is still null.
                if (activities == null || !loaded.copy().equals(activities.copy())) {
                    activities = loaded;
                    build();
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
            }
        });
        OperationHandler.getInstance().sendOperation(getActivities);
    }

    private void build() {
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        Utilities.Scaler scaler = new Utilities.Scaler(getContext());
        // Everything, the post button included, is made anew on each build.
        list.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(40));
        layoutParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        AssetButton post = new AssetButton(getContext(), Property.POST_BUTTON_NORMAL, Property.POST_BUTTON_PRESSED);
        post.setLayoutParams(layoutParams);
        post.setText(Localisation.getStrings().PostActivityButton);
        post.setTextStyle(configuration.getTextStyle(Property.CALL_TO_ACTION));
        post.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, the post page isn't opened and an error is shown instead.
                if (!Internet.isConnected()) {
                    ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                } else {
                    next(new PostView(getContext(), tags));
                }
            }
        });
        list.addView(post);

        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                im.getsocial.sdk.UI.components.Activity row = new im.getsocial.sdk.UI.components.Activity(getContext(), this);
                // Counting starts at 0, so the first row (i = 0) takes LIST_ITEM_ODD and the
                // second takes LIST_ITEM_EVEN.
                row.setBackgroundColor(configuration.getColor(i % 2 == 0 ? Property.LIST_ITEM_ODD : Property.LIST_ITEM_EVEN));
                row.setMaxLinesLimit(true);
                row.setResource(activities.get(i));
                list.addView(row);
            }
        }
    }

    @Override
    protected void onConfigurationChanged() {
        build();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own change to VISIBLE counts, as when Screen.showTop shows it again
        // after the page above is removed. Before a first successful load, activities is null and
        // no reload is sent.
        if (changedView == this && visibility == VISIBLE && activities != null) {
            load();
        }
    }

    @Override
    public String getNameForAnalytics() {
        return "activities";
    }
}
