/*
 * Stacks two pages in one FrameLayout: the notification list and the chat list. Only the selected
 * page is visible. Both pages are created when this view is, so the chat list sends its request
 * even if its segment is never opened. pages and segments are parallel arrays, and show() styles
 * both by the same index.
 */
package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.UI.components.NotificationList;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.strings.Localisation;

/**
 * The user's notifications and conversations, one at a time, switched by a segmented control.
 */
public class Notifications extends ContentView {

    private final Utilities.Scaler scaler = new Utilities.Scaler(getContext());
    /**
     * Paired with segments by index; segments is sized 2 to match these two pages.
     */
    private final View[] pages;
    private final TextView[] segments = new TextView[2];

    public Notifications(Context context) {
        super(context);
        setTitle(Localisation.getStrings().NotificationsTitle);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout);

        LinearLayout segmentedControl = new LinearLayout(context);
        segmentedControl.setOrientation(LinearLayout.HORIZONTAL);
        segmentedControl.setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        layout.addView(segmentedControl);

        FrameLayout content = new FrameLayout(context);
        // Height 0 with weight 1 gives the pages all the height under the segmented control.
        layout.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        pages = new View[]{new NotificationList(context), new ChatList(context)};
        // Parallel to pages: the first segment reuses the notifications title, the second is the
        // chats label.
        String[] labels = {Localisation.getStrings().NotificationsTitle, Localisation.getStrings().NotificationsChatsSegment};
        for (int i = 0; i < pages.length; i++) {
            content.addView(pages[i]);
            // A final copy of i, so each listener keeps its own index instead of the loop
            // variable.
            final int page = i;
            segments[i] = new TextView(context);
            segments[i].setGravity(Gravity.CENTER);
            segments[i].setText(labels[i]);
            segments[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    show(page);
                }
            });
            // Width 0 with weight 1 gives each of the two segments an equal half of the row.
            segmentedControl.addView(segments[i], new LinearLayout.LayoutParams(0, scaler.scale(30), 1));
        }
        // The view opens on the notifications page.
        show(0);
    }

    /**
     * The selected segment in the selected styles, the other in the normal ones.
     */
    private void show(int page) {
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        for (int i = 0; i < pages.length; i++) {
            String style = i == page ? Property.SEGMENT_SELECTED : Property.SEGMENT_NORMAL;
            // GONE leaves the hidden page in the frame with its state but gives it no space.
            pages[i].setVisibility(i == page ? VISIBLE : GONE);
            // A new drawable for each segment, since the two segments differ in colour. Corner
            // radius and border come from the configuration.
            GradientDrawable background = new GradientDrawable();
            background.setColor(configuration.getColor(style));
            background.setCornerRadius(configuration.getDimension(Property.SEGMENTED_CONTROL_RADIUS, scaler));
            background.setStroke(configuration.getDimension(Property.SEGMENTED_CONTROL_BORDER_SIZE, scaler), configuration.getColor(Property.SEGMENTED_CONTROL_BORDER_COLOR));
            segments[i].setBackground(background);
            Utilities.setTextStyle(segments[i], configuration.getTextStyle(style));
        }
    }

    @Override
    public String getNameForAnalytics() {
        return "notifications";
    }
}
