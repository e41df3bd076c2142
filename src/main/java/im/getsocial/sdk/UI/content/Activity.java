package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;

import im.getsocial.sdk.UI.ContentView;

/**
 * One activity with its comments. The comments link opens it with focusComment set, a tap on the
 * activity without.
 */
@SuppressLint("ViewConstructor")
public class Activity extends ContentView {

    private final im.getsocial.sdk.resources.Activity activity;
    private final boolean focusComment;

    public Activity(Context context, im.getsocial.sdk.resources.Activity activity, boolean focusComment) {
        super(context);
        this.activity = activity;
        this.focusComment = focusComment;
        // [feed] shows the activity and its comments, and answers LOAD_MORE_COMMENTS.
    }

    @Override
    public String getNameForAnalytics() {
        return "activity";
    }
}
