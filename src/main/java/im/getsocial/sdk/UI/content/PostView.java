/*
 * Lets the player write an activity, optionally with an image, and post it. The constructor builds
 * the field, a hidden image and the post button, then styles them. setImageBitmap stores the
 * bitmap and reveals the image. post() checks the connection, authenticates the user, compresses
 * any bitmap to PNG and calls postActivity. postButton and style are static package-level helpers
 * that the activity's comment bar also uses, so both look alike.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.util.Internet;

import java.io.ByteArrayOutputStream;

/**
 * Where the player writes an activity for the feed, with an image when one is set. Posting goes
 * through GetSocial.postActivity with the feed's tags, the text through the game's content
 * listener as an activity; once posted, the view takes itself off and the feed beneath loads again.
 */
@SuppressLint("ViewConstructor")
public class PostView extends ContentView {

    /**
     * Passed unchanged to postActivity with every post from this view.
     */
    private final String tags;
    private final EditText field;
    private final ImageView image;
    private final AssetButton post;
    /**
     * Null until setImageBitmap is called; while null, the post goes out without an image.
     */
    private Bitmap imageBitmap;

    public PostView(Context context, String tags) {
        super(context);
        this.tags = tags;
        Utilities.Scaler scaler = new Utilities.Scaler(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        addView(linearLayout);

        field = new EditText(context);
        field.setHint(Localisation.getStrings().ActivityPostHint);
        // The text starts at the top of a field at least three lines tall.
        field.setGravity(Gravity.TOP);
        field.setMinLines(3);
        field.setContentDescription("Activity Text");
        linearLayout.addView(field, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Hidden until an image is set. Height 0 with weight 1 lets the image take the height
        // between the field and the button.
        image.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        layoutParams.setMargins(0, scaler.scale(10), 0, scaler.scale(10));
        linearLayout.addView(image, layoutParams);

        post = postButton(context, new OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });
        linearLayout.addView(post, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(40)));
        // Called once here so the first look matches what later configuration changes apply.
        onConfigurationChanged();
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
        image.setImageBitmap(imageBitmap);
        image.setVisibility(View.VISIBLE);
    }

    private void post() {
        if (!Internet.isConnected()) {
            ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
            return;
        }
        Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
            @Override
            public void onAuthenticatedUser() {
                // Stays null when no image was set, and is passed that way to postActivity.
                byte[] screenshot = null;
                if (imageBitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    screenshot = out.toByteArray();
                }
                // The text is read here, after authentication completes, so edits made while it
                // ran are included. It passes through onUserGeneratedContentIntent as activity
                // content.
                GetSocial.getInstance().postActivity(GetSocial.getInstance().onUserGeneratedContentIntent(GetSocial.CONTENT_TYPE_ACTIVITY, field.getText().toString()), screenshot, null, null, tags, new GetSocial.OperationObserver() {
                    @Override
                    public void onSuccess(String data) {
                        // On success, the view is removed through the controller; the failure
                        // branch only shows the error and leaves the text in place.
                        GetSocial.getController().removeContentView();
                    }

                    @Override
                    public void onFailure() {
                        ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                    }
                });
            }
        });
    }

    @Override
    protected void onConfigurationChanged() {
        style(field, post);
    }

    /**
     * The button comes back unstyled. Callers apply style() afterwards, as onConfigurationChanged
     * and Activity.build do.
     */
    static AssetButton postButton(Context context, OnClickListener onClickListener) {
        AssetButton post = new AssetButton(context, Property.POST_BUTTON_NORMAL, Property.POST_BUTTON_PRESSED);
        post.setText(Localisation.getStrings().PostButton);
        post.setOnClickListener(onClickListener);
        return post;
    }

    /**
     * Gives a text field and its post button the configuration's current look.
     */
    static void style(EditText field, AssetButton post) {
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        Utilities.setTextStyle(field, configuration.getTextStyle(Property.INPUT_FIELD));
        field.setHintTextColor(configuration.getColor(Property.HINT));
        field.setBackgroundColor(configuration.getColor(Property.INPUT_FIELD));
        post.setTextStyle(configuration.getTextStyle(Property.CALL_TO_ACTION));
        // The background is set from the normal and pressed properties again, so configuration
        // changes reach both states.
        Utilities.setViewBackground(post.getResources(), post, Property.POST_BUTTON_NORMAL, Property.POST_BUTTON_PRESSED);
    }

    @Override
    public String getNameForAnalytics() {
        return "post";
    }
}
