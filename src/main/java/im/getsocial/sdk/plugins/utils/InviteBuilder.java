/*
 * Collects invite settings through a fluent builder and, on send, runs a chain of asynchronous
 * operations that ends in an invite plugin call. The chain looks up the plugin for the provider,
 * fetches game info, picks or downloads an image, requests a referral URL, and fills subject and
 * text before calling inviteFriends. Each step starts the next one from its observer callback. A
 * failed image or URL step continues with null instead of stopping. The callbacks read the
 * builder's fields when they run, so setters called after send can still affect a pending chain.
 */
package im.getsocial.sdk.plugins.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UserSession;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.analytics.Analytics;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.CheckGameInfo;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.operations.ReferralDataUrlCreate;
import im.getsocial.sdk.operations.TrackInvitesSent;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.plugins.PluginManager;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.resources.GameBasic;
import im.getsocial.sdk.resources.UserBasic;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class InviteBuilder {
    private Context context;
    private String subject;
    private String text;
    private Bitmap image;
    private Map<String, String> referralData;
    private String provider;
    private PluginUtils.Source source;

    public static InviteBuilder construct(Context context, String provider) {
        return new InviteBuilder(context, provider);
    }

    private InviteBuilder(Context context, String provider) {
        this.context = context;
        this.provider = provider;
        // Stays Developer unless setSource is called; it is lowercased into the analytics "source"
        // property.
        this.source = PluginUtils.Source.Developer;
    }

    public InviteBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public InviteBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public InviteBuilder setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public InviteBuilder setReferralData(Map<String, String> referralData) {
        this.referralData = referralData;
        return this;
    }

    public InviteBuilder setSource(PluginUtils.Source source) {
        this.source = source;
        return this;
    }

    /**
     * Runs asynchronously and returns before anything is sent; the outcome reaches the app only
     * through the invite listener and analytics.
     */
    public void send() {

        final InvitePlugin invitePlugin =
                PluginManager.getInstance().findPluginForProvider(provider, InvitePlugin.class);

        // With no plugin registered for the provider, send does nothing and reports nothing.
        if (invitePlugin != null) {

            final CheckGameInfo checkGameInfo = new CheckGameInfo();
            checkGameInfo.setObserver(new OperationObserver(false) {

                @Override
                protected void onSuccess(OperationBase operation) {

                    final GameBasic game = ((CheckGameInfo) operation).game;

                    // An image set on the builder skips the download. Otherwise the plugin's image
                    // URL wins when it is non-empty, and the game's invite image URL is the last
                    // fallback.
                    if (image != null) {
                        getReferralDataUrlAndContinue(context, invitePlugin, image, game);
                    } else if (!TextUtils.isEmpty(invitePlugin.getInviteImageUrl())) {
                        getImageAndContinue(context, invitePlugin, invitePlugin.getInviteImageUrl(), game);
                    } else {
                        getImageAndContinue(context, invitePlugin, game.getInviteImage(), game);
                    }
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    // Only logs: no image, URL or plugin step follows, so no invite observer
                    // callback fires either.
                    Log.w("No game info found");
                }
            });

            OperationHandler.getInstance().sendOperation(checkGameInfo);
        }
    }

    private void getImageAndContinue(final Context context, final InvitePlugin invitePlugin, final String url, final GameBasic game) {

        final GetImage getImage = new GetImage(url);
        getImage.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                getReferralDataUrlAndContinue(context, invitePlugin, ((GetImage) operation).bitmap, game);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // A failed download still sends the invite, only without an image.
                getReferralDataUrlAndContinue(context, invitePlugin, null, game);
            }
        });
        OperationHandler.getInstance().sendOperation(getImage);
    }

    private void getReferralDataUrlAndContinue(final Context context, final InvitePlugin invitePlugin, final Bitmap bitmap, final GameBasic game) {

        final ReferralDataUrlCreate referralDataUrlCreate = new ReferralDataUrlCreate();
        // Passes the builder's referral data as it is at this moment, null included.
        referralDataUrlCreate.referralData = referralData;
        referralDataUrlCreate.provider = provider;
        referralDataUrlCreate.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                inviteFriendsAndFinish(context, invitePlugin, bitmap, game, ((ReferralDataUrlCreate) operation).url);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // With no referral URL, the text formatter later falls back to the user's or the
                // game's invite URL for [APP_INVITE_URL].
                inviteFriendsAndFinish(context, invitePlugin, bitmap, game, null);
            }
        });
        OperationHandler.getInstance().sendOperation(referralDataUrlCreate);
    }

    private void inviteFriendsAndFinish(Context context, InvitePlugin invitePlugin, Bitmap image, GameBasic game, String referralDataUrl) {

        // Subject and text use the same priority: builder value, then plugin value, then game
        // value. Both are left unencoded because they go into plain message text.
        final String subject = formatInviteString(context, game, referralDataUrl, this.subject, invitePlugin.getInviteSubject(), game.getInviteSubject(), false);
        final String text = formatInviteString(context, game, referralDataUrl, this.text, invitePlugin.getInviteText(), game.getInviteText(), false);

        invitePlugin.inviteFriends(context,
                subject,
                text,
                referralDataUrl,
                image,
                createInviteFriendsObserver(invitePlugin, source));
    }

    /**
     * The first non-empty candidate is chosen. For example, a null builder text and a plugin text
     * of "Join me" select "Join me" even when the game has its own text.
     */
    private static String formatInviteString(Context context, GameBasic game, String referralDataUrl, String invite, String pluginInvite, String gameInvite, boolean encode) {

        // Prioritize custom invite text over plugin invite text over game invite text
        String customInviteString;
        if (!TextUtils.isEmpty(invite)) {
            customInviteString = invite;
        } else if (!TextUtils.isEmpty(pluginInvite)) {
            customInviteString = pluginInvite;
        } else {
            customInviteString = gameInvite;
        }

        // Localise, then replace placeholders
        customInviteString = Localisation.getLocalisedString(customInviteString);
        // Placeholders are replaced after localisation, so localised strings can keep the same
        // placeholders.
        customInviteString = formatInviteString(context, game, referralDataUrl, customInviteString, encode);

        return customInviteString;
    }

    /**
     * String.replace swaps every occurrence, so "[APP_NAME] rocks" with a display name of "Foo"
     * becomes "Foo rocks". With encode true, each inserted value is URL-encoded first so it can
     * sit inside a link.
     */
    public static String formatInviteString(Context context, GameBasic game, String referralDataUrl, String invite, boolean encode) {

        String formatted = invite;
        formatted = formatted.replace("[APP_ICON_URL]", encode ? Utilities.urlEncode(game.getAvatar()) : game.getAvatar());
        formatted = formatted.replace("[APP_NAME]", encode ? Utilities.urlEncode(game.getDisplayName()) : game.getDisplayName());
        formatted = formatted.replace("[APP_PACKAGE_NAME]", encode ? Utilities.urlEncode(context.getPackageName()) : context.getPackageName());

        // The invite URL is resolved only when its placeholder is present. Order: referral URL,
        // then the signed-in user's invite URL, then the game's invite URL.
        if (formatted.contains("[APP_INVITE_URL]")) {

            String inviteUrl = referralDataUrl;
            if (inviteUrl == null) {
                Entity user = UserSession.getInstance().getUser();
                inviteUrl = user == null ? game.getInviteUrl() : ((UserBasic) user.getEntityBasic()).getInviteUrl();
            }

            formatted = formatted.replace("[APP_INVITE_URL]", encode ? Utilities.urlEncode(inviteUrl) : inviteUrl);
        }

        if (formatted.contains("[USER_NAME]")) {
            Entity user = UserSession.getInstance().getUser();
            // Without a signed-in user the name becomes empty, so "Hi [USER_NAME]" turns into "Hi
            // " before trimming.
            String userName = user == null ? "" : user.getEntityBasic().getDisplayName();
            formatted = formatted.replace("[USER_NAME]", encode ? Utilities.urlEncode(userName) : userName);
        }

        // Trimming removes spaces left by empty substitutions, so "Hi " ends up as "Hi".
        return formatted.trim();
    }

    /**
     * One property map is shared by all four callbacks of the returned observer. Keys added by one
     * event ("total", "error") therefore remain in events tracked later by the same observer.
     */
    private static InvitePlugin.InviteFriendsObserver createInviteFriendsObserver(InvitePlugin invitePlugin, PluginUtils.Source source) {

        final String providerName = PluginManager.getInstance().getProviderForPlugin(invitePlugin);
        // Locale.ENGLISH keeps the lowercasing independent of the device locale, so Developer
        // always becomes "developer".
        final String sourceName = source.name().toLowerCase(Locale.ENGLISH);

        final Map<String, Object> logProperties = new HashMap<>();

        logProperties.put("provider", providerName);
        logProperties.put("source", sourceName);

        return new InvitePlugin.InviteFriendsObserver() {
            @Override
            public void onClicked() {
                Analytics.getInstance().track("invite_clicked", logProperties);
                if (GetSocial.getInstance().getInviteFriendsListener() != null) {
                    GetSocial.getInstance().getInviteFriendsListener().onInviteFriendsIntent();
                }
            }

            @Override
            public void onComplete(String inviteId, List<String> friendIds) {

                // -1 reaches the listener whenever the invite id is null or there are no friend
                // ids, so it marks "no confirmed recipients" as distinct from a real count.
                int count = -1;

                // Sending is tracked on the server only when both an invite id and at least one
                // friend id are present. For example, three ids give a count of 3 and one tracking
                // operation.
                if (inviteId != null && friendIds != null && !friendIds.isEmpty()) {

                    count = friendIds.size();

                    logProperties.put("total", count);

                    TrackInvitesSent trackInvitesSent = new TrackInvitesSent();
                    trackInvitesSent.provider = providerName;
                    trackInvitesSent.inviteId = inviteId;
                    trackInvitesSent.inviteUserProviderIds = new JSONArray(friendIds);

                    OperationHandler.getInstance().sendOperation(trackInvitesSent);
                }

                if (GetSocial.getInstance().getInviteFriendsListener() != null) {
                    GetSocial.getInstance().getInviteFriendsListener().onInvitedFriends(count);
                }

                Analytics.getInstance().track("invite_sent", logProperties);
            }

            @Override
            public void onCancel() {
                Analytics.getInstance().track("invite_canceled", logProperties);
            }

            @Override
            public void onError(Exception e) {
                // Uses the exception's message, which can be null, as the "error" analytics
                // property.
                logProperties.put("error", e.getMessage());
                Analytics.getInstance().track("invite_failed", logProperties);
            }
        };
    }
}
