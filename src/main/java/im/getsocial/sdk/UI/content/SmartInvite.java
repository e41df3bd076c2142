package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.plugins.utils.PluginUtils;

import java.util.Map;

/**
 * The supported invite providers to choose from; each invites with the given subject, text,
 * image URL and referral data. Null ones are left to the plugin and the game.
 */
@SuppressLint("ViewConstructor")
public class SmartInvite extends ContentView {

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
        // [invites] lists the providers and invites through InviteBuilder.
    }

    @Override
    public String getNameForAnalytics() {
        return "smart_invite";
    }
}
