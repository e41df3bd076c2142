/*
 * Builds a tappable list of the invite providers the SDK reports as supported, with one row per
 * provider showing an icon and the provider's name. A tap runs invite. When an image URL was
 * given, invite first downloads it through a GetImage operation. Then send hands the provider, the
 * stored subject and text, the bitmap, the referral data and the source to an InviteBuilder. The
 * invite fields are fixed at construction and shared by every row, so each provider gets the same
 * content and only the provider string differs.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.plugins.utils.InviteBuilder;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.strings.Localisation;

import java.util.Map;

/**
 * The supported invite providers to choose from; each invites with the given subject, text,
 * image URL and referral data. Null ones are left to the plugin and the game.
 */
@SuppressLint("ViewConstructor")
public class SmartInvite extends ContentView {

    /**
     * The invite content is captured once and every row's tap sends these same values. The image
     * is kept as a URL string, and invite turns it into a bitmap.
     */
    private final String subject;
    private final String text;
    private final String image;
    private final Map<String, String> referralData;
    private final PluginUtils.Source source;

    public SmartInvite(Context context, String subject, String text, String image, Map<String, String> referralData, PluginUtils.Source source) {
        super(context);
        this.subject = subject;
        this.text = text;
        this.image = image;
        this.referralData = referralData;
        this.source = source;
        setTitle(Localisation.getStrings().SmartInviteTitle);

        Configuration configuration = GetSocial.getInstance().getConfiguration();
        Utilities.Scaler scaler = new Utilities.Scaler(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);

        // Rows follow the array order. An empty array leaves the list with no rows, though the
        // title is still set.
        String[] providers = GetSocial.getInstance().getSupportedInviteProviders();
        for (int i = 0; i < providers.length; i++) {
            // Copied into a final local so that each anonymous click listener keeps its own
            // provider.
            final String provider = providers[i];
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Index 0, the first row, takes LIST_ITEM_ODD and index 1 takes LIST_ITEM_EVEN, so the
            // names count rows from one. The two colours alternate down the list.
            row.setBackgroundColor(configuration.getColor(i % 2 == 0 ? Property.LIST_ITEM_ODD : Property.LIST_ITEM_EVEN));
            row.setContentDescription(provider);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    invite(provider);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // Scaler turns design units into pixels. On the density path, with density 2.0 and
            // scale factor 1, scale(36) gives a 72 px square icon and scale(10) gives 20 px
            // margins.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(scaler.scale(36), scaler.scale(36));
            iconParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
            ImageView icon = new ImageView(context);
            // Only the exact lower-case string "facebook" gets its own icon; every other provider
            // shares the default one.
            icon.setImageBitmap(configuration.getBitmap("facebook".equals(provider) ? Property.BUTTON_FACEBOOK : Property.DEFAULT_INVITE_PROVIDER));
            row.addView(icon, iconParams);

            TextView name = new TextView(context);
            name.setText(provider);
            Utilities.setTextStyle(name, configuration.getTextStyle(Property.ENTITY_NAME));
            row.addView(name);
        }
    }

    /**
     * An image URL is fetched first; when that fails the invite goes out as if none was given.
     */
    private void invite(final String provider) {
        // TextUtils.isEmpty treats both null and "" as no image, so the invite goes out at once
        // with no download.
        if (TextUtils.isEmpty(image)) {
            send(provider, null);
            return;
        }
        GetImage getImage = new GetImage(image);
        // Both callbacks end in send, so the invite is attempted whether the download works or
        // not. Only the bitmap argument differs.
        getImage.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                send(provider, ((GetImage) operation).bitmap);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                send(provider, null);
            }
        });
        OperationHandler.getInstance().sendOperation(getImage);
    }

    private void send(String provider, Bitmap bitmap) {
        // A new builder is made for each send, so nothing carries over between taps. A null bitmap
        // is passed to setImage unchanged.
        InviteBuilder.construct(getContext(), provider)
                .setSubject(subject)
                .setText(text)
                .setImage(bitmap)
                .setReferralData(referralData)
                .setSource(source)
                .send();
    }

    @Override
    public String getNameForAnalytics() {
        return "smart_invite";
    }
}
