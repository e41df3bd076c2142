package im.getsocial.sdk.UI;

import android.content.Context;
import android.widget.FrameLayout;

import im.getsocial.sdk.GetSocial;

/**
 * One page of a screen, built in code.
 */
public abstract class ContentView extends FrameLayout {

    /**
     * What the screen's header shows for this page; null for none.
     */
    protected String title;

    /**
     * The screen that shows this page, once it is on one.
     */
    Screen screen;

    public ContentView(Context context) {
        super(context);
    }

    /**
     * Shows the given page on top of this one, on the same screen.
     */
    public void next(ContentView contentView) {
        GetSocial.getController().showContentView(contentView);
    }

    /**
     * The name that SOCIAL_BAR_OPEN and CONTENT_OPEN carry as their source.
     */
    public abstract String getNameForAnalytics();

    /**
     * A title set while the page is shown goes to the header at once.
     */
    public void setTitle(String title) {
        this.title = title;
        if (screen != null) {
            screen.onTitleChanged(this);
        }
    }

    /**
     * Called on the open screen when the configuration changes; a page that shows the
     * configuration's look builds itself again with the new one.
     */
    protected void onConfigurationChanged() {
    }
}
