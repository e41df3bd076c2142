package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import im.getsocial.sdk.UI.ContentView;

/**
 * Where the player writes an activity for the feed, with an image when one is set.
 */
@SuppressLint("ViewConstructor")
public class PostView extends ContentView {

    private final String tags;
    private Bitmap imageBitmap;

    public PostView(Context context, String tags) {
        super(context);
        this.tags = tags;
        // [posting] builds the text field and the post button.
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    @Override
    public String getNameForAnalytics() {
        return "post";
    }
}
