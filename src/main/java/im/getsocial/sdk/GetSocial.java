/*
 * Serves as the single entry point of the SDK: a lazily created singleton that, at construction,
 * wires observers on the session, user session, notification counts and connectivity, and then
 * exposes calls that build operation objects and hand them to OperationHandler. Each operation
 * gets an observer that translates its outcome into one of the public callback interfaces declared
 * at the bottom. Game authentication hinges on a stored 40-character key: once the advertising id
 * is ready the session and game are ensured, and every later GAME entity change runs
 * CheckGameInfo, whose success sets isGameAuthenticated and notifies the waiting observer once. UI
 * requests are queued through Controller.post and build views against the controller's current
 * activity. getInstance(Context) must run before the no-argument getInstance, and onResume/onPause
 * must track the host activity for views, screenshots and intents to work.
 */
package im.getsocial.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.Controller;
import im.getsocial.sdk.UI.components.NotificationList;
import im.getsocial.sdk.UI.content.Activities;
import im.getsocial.sdk.UI.content.Chat;
import im.getsocial.sdk.UI.content.ChatList;
import im.getsocial.sdk.UI.content.Notifications;
import im.getsocial.sdk.UI.content.PostView;
import im.getsocial.sdk.UI.content.SmartInvite;
import im.getsocial.sdk.UI.notification.NotificationCenter;
import im.getsocial.sdk.analytics.Analytics;
import im.getsocial.sdk.chat.ChatInterface;
import im.getsocial.sdk.chat.Dialog;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.gcm.GcmRegistrar;
import im.getsocial.sdk.gcm.GetSocialGcmBroadcastObserver;
import im.getsocial.sdk.gms.AdvertisingIdClient;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.observers.QueueableOperationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.AuthenticateUserWithProvider;
import im.getsocial.sdk.operations.CheckGameInfo;
import im.getsocial.sdk.operations.DeleteSession;
import im.getsocial.sdk.operations.Discuss;
import im.getsocial.sdk.operations.GetGuid;
import im.getsocial.sdk.operations.GetLeaderboard;
import im.getsocial.sdk.operations.GetLeaderboardScores;
import im.getsocial.sdk.operations.GetLeaderboardsByIds;
import im.getsocial.sdk.operations.GetLeaderboardsByPage;
import im.getsocial.sdk.operations.GetSave;
import im.getsocial.sdk.operations.ManageGameCache;
import im.getsocial.sdk.operations.ManageUserCache;
import im.getsocial.sdk.operations.ReferralDataUrlUpdate;
import im.getsocial.sdk.operations.Save;
import im.getsocial.sdk.operations.SubmitLeaderboardScore;
import im.getsocial.sdk.operations.TrackInvitesReceived;
import im.getsocial.sdk.operations.UpdateAuthenticationInfo;
import im.getsocial.sdk.operations.UploadActivityWithImage;
import im.getsocial.sdk.plugins.AuthPlugin;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.plugins.Plugin;
import im.getsocial.sdk.plugins.PluginManager;
import im.getsocial.sdk.plugins.utils.InviteBuilder;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.resources.Leaderboard;
import im.getsocial.sdk.resources.LeaderboardScore;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.util.ConfigurationHelper;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre><span style="font-size: 320%;"><strong>GetSocial API</strong></span></pre>
 * <p>To get up and running, follow these steps:
 * <ol>
 * <li>
 * <strong>Initialize and track activity lifecycle.</strong>
 * <pre>
 * <span class="keyword">  // Initialize GetSocial SDK.
 * </span>  GetSocial.getInstance(Context applicationContext);// in your main activity or in the custom application class &quot;onCreate&quot; method.
 * <span class="keyword">
 * </span>
 * <span class="keyword">  // And track activity lifecycle.
 * </span>  GetSocial.getInstance().onResume(Activity activity); // in your main activity &quot;onResume&quot; method.
 * <span class="keyword">  // And track activity lifecycle.
 * </span>  GetSocial.getInstance().onPause(); // in your main activity &quot;onPause&quot; method.
 * </pre>
 * </li>
 * <li>
 * <strong>Authenticate game.</strong>
 * <pre>
 *      GetSocial.getInstance().authenticateGame(XXXX);
 *      // XXXX is your game token key.
 * </pre>
 * </li>
 * </ol>
 * </p>
 */
public class GetSocial implements Internet.OnInternetIsConnectedChangedListener {

    /**
     * Keys for the switch in open; the values are not contiguous, and since the switch has no
     * default, any other number posts a task that shows nothing.
     */
    public static final int VIEW_CURRENT = 1;
    public static final int VIEW_ACTIVITIES = 2;
    public static final int VIEW_CHAT = 3;
    public static final int VIEW_NOTIFICATIONS = 6;
    public static final int VIEW_INVITE = 8;

    /**
     * Keys read from the properties maps given to open and postScreenshot; the class itself also
     * writes PROPERTY_USER_ID in onUserAvatarClickIntent and PROPERTY_INVITE_SOURCE in
     * onInviteButtonClickListenerIntent.
     */
    public static final String PROPERTY_USER_ID = "userId";
    public static final String PROPERTY_LEADERBOARD_ID = "leaderboardId";
    public static final String PROPERTY_CONVERSATION_ID = "conversationId";
    public static final String PROPERTY_TITLE = "title";
    public static final String PROPERTY_GROUP = "group";
    public static final String PROPERTY_TAGS = "tags";
    public static final String PROPERTY_PROVIDER_ID = "providerId";
    public static final String PROPERTY_ROOM_NAME = "roomName";
    public static final String PROPERTY_INVITE_SUBJECT = "inviteSubject";
    public static final String PROPERTY_INVITE_TEXT = "inviteText";
    public static final String PROPERTY_INVITE_IMAGE = "inviteImage";
    public static final String PROPERTY_INVITE_REFERRAL_DATA = "inviteReferralData";
    public static final String PROPERTY_INVITE_SOURCE = "inviteSource";

    public static final int SCALE_MODE_PIXEL_PERFECT = 1;
    public static final int SCALE_MODE_FIXED_RATIO = 2;

    public static final int LAYER_TYPE_VIEW = 1;
    public static final int LAYER_TYPE_DIALOG = 2;
    public static final int LAYER_TYPE_POP_UP_WINDOW = 3;

    public static final int ANIMATION_SCALE = 1;
    public static final int ANIMATION_FADE = 2;
    public static final int ANIMATION_FADE_AND_SCALE = 3;

    /**
     * Passed unchanged as scoreType to getLeaderboardScores, where the javadoc lists what each one
     * selects.
     */
    public static final int SCORE_TYPE_WORLD = 1;
    public static final int SCORE_TYPE_FOLLOWING = 2;
    public static final int SCORE_TYPE_OTHERS = 3;

    public static final int LEADERBOARD_DIRECTION_ASC = 1;
    public static final int LEADERBOARD_DIRECTION_DESC = 2;

    /**
     * Codes passed as the type argument of onUserGeneratedContentIntent, matching the list in
     * OnUserGeneratedContentListener.
     */
    public static final int CONTENT_TYPE_ACTIVITY = 1;
    public static final int CONTENT_TYPE_COMMENT = 2;
    public static final int CONTENT_TYPE_PRIVATE_CHAT_MESSAGE = 3;
    public static final int CONTENT_TYPE_GROUP_CHAT_MESSAGE = 4;
    public static final int CONTENT_TYPE_PUBLIC_CHAT_MESSAGE = 5;

    /**
     * Logged by the constructor alongside the API endpoint.
     */
    public static final String VERSION = GetSocialBuildConfig.VERSION_NAME;
    /**
     * The base URL is assembled from build configuration: an environment name followed by a dot is
     * inserted only when the build is not the master environment, and API_PREFIX becomes the last
     * path segment with a trailing slash.
     */
    public static final String API = "https://api2." + (GetSocialBuildConfig.isMasterEnvironment() ? "" : GetSocialBuildConfig.ENVIRONMENT + ".") + "gramble.com/api/" + GetSocialBuildConfig.API_PREFIX + "/";

    /**
     * Assigned inside the constructor as well as in getInstance(Context), so any getInstance()
     * call made while the constructor is still running already returns the half-built object
     * instead of throwing.
     */
    private static GetSocial singleton;

    private static final String GET_SOCIAL_MAIN_THREAD = "GetSocial Main";
    /**
     * Always the application context derived from the argument, so the singleton does not keep
     * whichever activity or other Context the caller passed in.
     */
    private Context applicationContext;
    private Controller controller;
    private Configuration configuration;

    /**
     * Double-checked creation: only the first call's Context is used, and every later call ignores
     * its argument and returns the same instance.
     */
    public static GetSocial getInstance(Context applicationContext) {
        if (singleton == null) {
            synchronized (GetSocial.class) {
                if (singleton == null) {
                    singleton = new GetSocial(applicationContext);
                }
            }
        }
        return singleton;
    }

    /**
     * Throws NullPointerException when getInstance(Context) has never run; the synchronized
     * recheck makes a caller wait for a construction in progress on another thread before giving
     * up.
     */
    public static GetSocial getInstance() {
        if (singleton == null) {
            synchronized (GetSocial.class) {
                if (singleton == null) {
                    throw new NullPointerException();
                }
            }
        }
        return singleton;
    }

    /**
     * Same precondition as getInstance(): fails with NullPointerException before the SDK has been
     * created.
     */
    public static Controller getController() {
        return GetSocial.getInstance().controller;
    }

    /**
     * Order matters here: the singleton is assigned before any subsystem starts, the Session is
     * created with the application context before observers on it are added, and the configuration
     * checks run last, after all listeners are in place.
     */
    private GetSocial(Context context) {
        Log.i("GetSocial SDK version " + GetSocial.VERSION + " initialized");
        Log.i("GetSocial API endpoint: " + GetSocial.API);
        singleton = this;
        this.applicationContext = context.getApplicationContext();
        controller = new Controller();
        configuration = new Configuration();
        configuration.clear();

        Session.getInstance(this.applicationContext);
        AdvertisingIdClient.getReady(this.applicationContext);
        // Registering here is what lets onInternetIsConnectedChanged retry game authentication
        // after the device comes back online.
        Internet.addOnIsConnectedChangedListener(this);
        NotificationCenter.getInstance();
        ChatInterface.getInstance();
        Analytics.getInstance(this.applicationContext);
        OperationHandler.getInstance().setContext(this.applicationContext);


        // Keeps userIdentity in step with the user session: a verified state triggers GCM
        // registration and a fresh guid/name/avatar snapshot, and unidentified clears it. The
        // identity observer is told for every state except verifying and cleaning, so transient
        // states are never reported; for any other state the previous identity is reported again
        // unchanged.
        UserSession.getInstance().addUserSessionObserver(new UserSession.UserSessionObserver() {
            @Override
            public void onUserSessionUpdated(UserSession userSession) {
                UserSession.State state = userSession.getState();

                if (state == UserSession.State.verified) {
                    GcmRegistrar.registerAsync(applicationContext);

                    userIdentity = new UserIdentityObserver.UserIdentity();
                    userIdentity.guid = userSession.getUser().getEntityBasic().getGuid();
                    userIdentity.displayName = userSession.getUser().getEntityBasic().getDisplayName();
                    userIdentity.avatarUrl = userSession.getUser().getEntityBasic().getAvatar();
                } else if (state == UserSession.State.unidentified) {
                    userIdentity = null;
                }

                if (state != UserSession.State.verifying && state != UserSession.State.cleaning) {
                    if (userIdentityObserver != null) {
                        userIdentityObserver.onUserIdentityUpdated(userIdentity);
                    }
                }
            }
        });

        // Reacts to session entity changes: a USER change refreshes the user cache, and a GAME
        // change, as long as a key was supplied, starts the CheckGameInfo round that completes
        // game authentication.
        Session.addEntityChangedObserver(new EntityChangedObserver(false) {
            @Override
            protected void onEntityChanged(Session.Entity.Type entityType, Session.Entity lastValue, Session.Entity newValue) {
                switch (entityType) {
                    case USER:
                        OperationHandler.getInstance().sendOperation(new ManageUserCache());
                        break;
                    case GAME:
                        if (key != null) {
                            // The current flag is passed in, so the check knows whether this is
                            // the first authentication or a re-check of an already authenticated
                            // game.
                            CheckGameInfo checkGameInfo = new CheckGameInfo(isGameAuthenticated);
                            checkGameInfo.setObserver(new im.getsocial.sdk.observers.OperationObserver(false) {
                                @Override
                                protected void onSuccess(OperationBase operation) {
                                    CheckGameInfo checkGameInfoOperation = (CheckGameInfo) operation;
                                    // A disabled app fails the pending authentication observer and
                                    // clears it, leaving isGameAuthenticated false; plugins and
                                    // the game cache are not touched in that case.
                                    if (checkGameInfoOperation.game.isSdkDisabled()) {
                                        Log.e("This app was disabled.");
                                        if (gameAuthenticationObserver != null) {
                                            gameAuthenticationObserver.onFailure();
                                            gameAuthenticationObserver = null;
                                        }
                                    } else {
                                        // Success is reported only on the first transition to
                                        // authenticated, and the observer is nulled, so each
                                        // observer registered through authenticateGame hears at
                                        // most one outcome.
                                        if (!isGameAuthenticated) {
                                            isGameAuthenticated = true;
                                            if (gameAuthenticationObserver != null) {
                                                gameAuthenticationObserver.onSuccess("");
                                                gameAuthenticationObserver = null;
                                            }
                                        }
                                        // Runs on every successful check, not only the first. A
                                        // JSON error while registering invite plugins is only
                                        // printed, and the game cache operation below is still
                                        // sent.
                                        try {
                                            PluginManager.getInstance().registerInvitePlugins(checkGameInfoOperation);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        OperationHandler.getInstance().sendOperation(new ManageGameCache());
                                    }
                                }

                                // A failed check notifies nobody and leaves the flag false; the
                                // reconnect handler below can start another attempt later.
                                @Override
                                protected void onFailure(OperationBase operation) {
                                }
                            });
                            OperationHandler.getInstance().sendOperation(checkGameInfo);
                        }
                        break;
                }
            }
        });

        NotificationCenter.getInstance().addOnNumbersChangedListener(new NotificationCenter.OnNumbersChangedListener() {
            @Override
            public void onNumbersChanged(int unreadNotificationsCount, int unreadConversationsCount) {
                if (onNotificationsChangeListener != null) {
                    onNotificationsChangeListener.onNotificationsChange(unreadNotificationsCount, unreadConversationsCount);
                }
            }
        });

        ConfigurationHelper.checkPushConfiguration(applicationContext);
        ConfigurationHelper.checkProxyActivityConfiguration(applicationContext);
    }

    /**
     * Only acts on a reconnect while the game is still unauthenticated. If a GAME entity is
     * already stored, it is put back with its own guid and secret instead of rerunning
     * authenticateGame; without one, a stored key restarts the full authentication, which still
     * throws if that key is not 40 characters.
     */
    public void onInternetIsConnectedChanged(boolean isConnected) {
        if (isConnected && !isGameAuthenticated) {
            Session session = Session.getInstance();
            if (session.has(Session.Entity.Type.GAME)) {
                session.put(Session.Entity.Type.GAME, session.get(Session.Entity.Type.GAME).getGuid(), session.get(Session.Entity.Type.GAME).getSecret());
            } else if (key != null) {
                authenticateGame();
            }
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Compared by reference in onNewIntent, so handing it the same Intent object on each resume
     * processes that intent only once.
     */
    private Intent lastIntent;

    /**
     * The controller is attached and ACTIVITY_ON_RESUME fired before the intent is examined.
     * Because the launch intent is checked on every resume, the lastIntent check is what keeps it
     * from being processed again on every return to the activity.
     */
    public void onResume(final Activity activity) {
        Internet.onResume(activity);
        controller.addToActivity(activity);
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_RESUME);
        onNewIntent(activity.getIntent());
    }

    /**
     * Chooses exactly one path per new intent. A hierarchical data URI with request_ids reports
     * received invites; one with get_social_id sends a referral-data update; anything else goes to
     * push-intent processing, run immediately when the game is authenticated or deferred until a
     * GAME entity appears. A null intent or a repeat of lastIntent does nothing.
     */
    public void onNewIntent(Intent intent) {
        if (intent != null && lastIntent != intent) {
            lastIntent = intent;
            String inviteIds;
            Uri uri = intent.getData();
            if (uri != null && uri.isHierarchical() && (inviteIds = uri.getQueryParameter("request_ids")) != null) {
                // Ids are comma separated; for example, a query value of 12,34 becomes the JSON
                // array of the two strings 12 and 34.
                String[] inviteIdsArray = inviteIds.split(",");

                if (inviteIdsArray != null && inviteIdsArray.length > 0) {
                    Log.d("Facebook invite detected %s", inviteIds);

                    TrackInvitesReceived operation = new TrackInvitesReceived();
                    operation.provider = "facebook";
                    operation.inviteIds = new JSONArray(Arrays.asList(inviteIdsArray));

                    OperationHandler.getInstance().sendOperation(operation);
                }
            } else if (((uri = intent.getData()) != null && uri.isHierarchical() && (inviteIds = uri.getQueryParameter("get_social_id")) != null)) {
                Log.d("GetSocial invite detected %s", inviteIds);

                ReferralDataUrlUpdate referralDataUrlUpdate = new ReferralDataUrlUpdate();
                referralDataUrlUpdate.token = inviteIds;
                OperationHandler.getInstance().sendOperation(referralDataUrlUpdate);
            } else if (Session.getInstance().has(Session.Entity.Type.GAME) && isGameAuthenticated) {
                // Passes the field rather than the parameter, but the two are the same object at
                // this point because lastIntent was just assigned.
                GetSocialGcmBroadcastObserver.processReceivedIntent(applicationContext, lastIntent);
            } else {
                // A one-shot observer that removes itself on the first non-null GAME value. It
                // reads the field lastIntent when it fires, so if a newer intent arrived in the
                // meantime, that newer intent is the one processed.
                Session.addEntityChangedObserver(new EntityChangedObserver(true) {
                    @Override
                    protected void onEntityChanged(Session.Entity.Type entityType, Session.Entity lastValue, Session.Entity newValue) {
                        if (entityType == Session.Entity.Type.GAME && newValue != null) {
                            Session.removeOnEntityChangedObserver(this);
                            GetSocialGcmBroadcastObserver.processReceivedIntent(applicationContext, lastIntent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears the session and rebuilds it while holding the session lock, then re-authenticates the
     * game if a key is known. The finally block releases the lock even when authenticateGame
     * throws, for example on a stored key that is not 40 characters.
     */
    public void onInvalidSession() {
        Session session = Session.getInstance();
        session.getLock().lock("onInvalidSession");
        try {
            session.clear();
            session.ensureSession();
            if (key != null) {
                authenticateGame();
            }
        } finally {
            session.getLock().unlock("onInvalidSession");
        }
    }

    /**
     * Counterpart of onResume; stops connectivity tracking and fires ACTIVITY_ON_PAUSE without
     * detaching the controller from the activity.
     */
    public void onPause() {
        Internet.onPause();
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_PAUSE);
    }

    /**
     * Returns whatever Controller.removeContentView reports, for use from the host activity's back
     * handling.
     */
    public boolean handleBackButtonPressed() {
        return getController().removeContentView();
    }

    /**
     * The raw game key; it stays null until authenticateGame(String...) is called. The GAME
     * observer, the reconnect handler and onInvalidSession all check it before attempting
     * authentication.
     */
    private String key;

    public void authenticateGame(String key) {
        authenticateGame(key, null);
    }

    /**
     * Both fields are overwritten before validation, so an invalid key still replaces the stored
     * key, and an observer from an earlier call is dropped without ever being notified.
     */
    public void authenticateGame(String key, OperationObserver gameAuthenticationObserver) {
        this.key = key;
        this.gameAuthenticationObserver = gameAuthenticationObserver;
        authenticateGame();
    }

    private void authenticateGame() {
        // The key holds the game secret (first 20 characters) followed by the game id (last 20 characters)
        if (key == null || key.length() != 40) {
            throw new IllegalArgumentException("Your GetSocial key must be 40 characters long.");
        }
        // Work after this point is deferred until AdvertisingIdClient reports ready, so the
        // session and game are not set up synchronously by this call.
        final String key = this.key;
        // Wait for AdvertisingIdClient to get ready before setting up the session
        AdvertisingIdClient.callWhenReady(new AdvertisingIdClient.OnReadyListener() {
            @Override
            public void onReady(AdvertisingIdClient.Info info) {
                // Both substrings are exactly 20 characters because the length of the key this
                // listener was queued with was checked to be 40; a later authenticateGame call
                // does not change what gets split here.
                String identifier = key.substring(20, 40);
                String secret = key.substring(0, 20);
                Session session = Session.getInstance();
                // The session is ensured first, the game is attached to it, and only then is the
                // user session restored.
                session.ensureSession();
                session.ensureGame(identifier, secret);
                UserSession.getInstance().restore();
            }
        });
    }

    /**
     * Only CheckGameInfo success sets this flag, and nothing in this class ever sets it back to
     * false.
     */
    public boolean isGameAuthenticated() {
        return isGameAuthenticated;
    }

    private boolean isGameAuthenticated = false;
    /**
     * Cleared after its first onSuccess or onFailure, so it is called at most once.
     */
    private OperationObserver gameAuthenticationObserver;

    /**
     * Returns false and logs a warning before game authentication completes, whatever
     * ChatInterface would say; open uses this to skip chat, and to pick the plain notification
     * list.
     */
    public boolean isChatEnabled() {
        if (!this.isGameAuthenticated) {
            Log.w("isChatEnabled", "isChatEnabled() called before isGameAuthenticated() returns true");
            return false;
        }

        return ChatInterface.getInstance().isChatEnabled();
    }

    public void setLanguage(String languageCode) {
        Localisation.setUserLanguageCode(languageCode);
    }

    public String getLanguage() {
        return Localisation.getUserLanguageCode();
    }

    /**
     * Only the verified state counts; a session that is still verifying reports false.
     */
    public boolean isUserAuthenticated() {
        return UserSession.getInstance().getState() == UserSession.State.verified;
    }

    /**
     * The captured operation is read in onSuccess to fetch its result. The listener is called
     * without a null check, so it must not be null, and every failure is reduced to one generic
     * exception.
     */
    public void getLeaderboard(String leaderboardId, final OnOperationResultListener<Leaderboard> listener) {
        final GetLeaderboard getLeaderboard = new GetLeaderboard();
        getLeaderboard.leaderboardId = leaderboardId;

        getLeaderboard.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {

            @Override
            protected void onSuccess(OperationBase operation) {
                listener.onSuccess(getLeaderboard.leaderboard);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                listener.onFailure(new Exception("Could not get leaderboard"));
            }
        });
        OperationHandler.getInstance().sendOperation(getLeaderboard);
    }

    public void getLeaderboards(List<String> leaderboardIds, final OnOperationResultListener<List<Leaderboard>> listener) {
        final GetLeaderboardsByIds getLeaderboardsByIds = new GetLeaderboardsByIds();
        // The ids go into a HashSet, so duplicates collapse and order is lost; for example, a, b,
        // a requests two leaderboards. A null list throws NullPointerException here, before
        // anything is sent.
        getLeaderboardsByIds.leaderboardIds = new HashSet<String>(leaderboardIds);

        getLeaderboardsByIds.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {

            @Override
            protected void onSuccess(OperationBase operation) {
                listener.onSuccess(getLeaderboardsByIds.leaderboards.copy());
            }

            @Override
            protected void onFailure(OperationBase operation) {
                listener.onFailure(new Exception("Could not get leaderboard"));
            }
        });
        OperationHandler.getInstance().sendOperation(getLeaderboardsByIds);
    }

    public void getLeaderboards(int offset, int count, final OnOperationResultListener<List<Leaderboard>> listener) {
        final GetLeaderboardsByPage getLeaderboardsByPage = new GetLeaderboardsByPage();
        // Offset and count are forwarded unchecked; their validation, if any, happens outside this
        // method.
        getLeaderboardsByPage.offset = offset;
        getLeaderboardsByPage.count = count;

        getLeaderboardsByPage.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {

            @Override
            protected void onSuccess(OperationBase operation) {
                listener.onSuccess(getLeaderboardsByPage.leaderboards.copy());
            }

            @Override
            protected void onFailure(OperationBase operation) {
                listener.onFailure(new Exception("Could not get leaderboard"));
            }
        });
        OperationHandler.getInstance().sendOperation(getLeaderboardsByPage);
    }

    /**
     * Returns a list of leaderboard scores specified by offset, count and scoreType.
     * <p>
     *
     * @param leaderboardId The leaderboard id.
     * @param offset        The zero-indexed number of scores.
     * @param count         The maximum number of returned items.
     * @param scoreType     The score type.
     * @param listener      The listener to receive the result or a possible error if the operation fails.
     *                      <p>
     *                      Possible score types:
     *                      <ul>
     *                      <li>{@link GetSocial#SCORE_TYPE_WORLD} - the world scores.</li>
     *                      <li>{@link GetSocial#SCORE_TYPE_OTHERS} - the scores of registered users.</li>
     *                      <li>{@link GetSocial#SCORE_TYPE_FOLLOWING} - the scores of user followees.</li>
     *                      </ul>
     */
    public void getLeaderboardScores(String leaderboardId, int offset, int count, int scoreType, final OnOperationResultListener<List<LeaderboardScore>> listener) {
        // Follows the same observer pattern as getLeaderboard, and failures use the same message
        // text.
        final GetLeaderboardScores getLeaderboardScores = new GetLeaderboardScores();
        getLeaderboardScores.leaderboardId = leaderboardId;
        getLeaderboardScores.offset = offset;
        getLeaderboardScores.count = count;
        getLeaderboardScores.scoreType = scoreType;

        getLeaderboardScores.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {

            @Override
            protected void onSuccess(OperationBase operation) {
                listener.onSuccess(getLeaderboardScores.leaderboardScores.copy());
            }

            @Override
            protected void onFailure(OperationBase operation) {
                listener.onFailure(new Exception("Could not get leaderboard"));
            }
        });
        OperationHandler.getInstance().sendOperation(getLeaderboardScores);
    }

    public void submitLeaderboardScore(String leaderboardId, int score, final OnOperationResultListener<Integer> listener) {
        final SubmitLeaderboardScore submitLeaderboardScore = new SubmitLeaderboardScore();
        submitLeaderboardScore.leaderboardId = leaderboardId;
        submitLeaderboardScore.score = score;

        // A queued submission is reported through onFailure with the message Operation queued, so
        // callers can tell it apart from a real failure (message Operation failed) only by the
        // message text. Success delivers the rank.
        submitLeaderboardScore.setObserver(new QueueableOperationObserver(true) {

            @Override
            protected void onSuccess(OperationBase operation) {
                listener.onSuccess(submitLeaderboardScore.rank);
            }

            @Override
            protected void onQueue(OperationBase operation) {
                listener.onFailure(new Exception("Operation queued"));
            }

            @Override
            protected void onFailure(OperationBase operation) {
                listener.onFailure(new Exception("Operation failed"));
            }
        });
        OperationHandler.getInstance().sendOperation(submitLeaderboardScore);
    }

    public void save(String data) {
        Save save = new Save();
        // Always written under the empty id, the same id getLastSave reads, so this class exposes
        // a single save slot.
        save.id = "";
        save.data = data;
        OperationHandler.getInstance().sendOperation(save);
    }

    public void getLastSave(final OperationObserver observer) {
        getSave("", observer);
    }

    /**
     * Success requires a data string in the JSON response body; the observer may be null, in which
     * case the request still runs and its result is ignored.
     */
    void getSave(String id, final OperationObserver observer) {
        GetSave getSave = new GetSave();
        getSave.id = id;
        getSave.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {

            @Override
            protected void onSuccess(OperationBase operation) {
                if (observer != null) {
                    // When the response has no "data" string, the error is logged and the observer
                    // gets onFailure.
                    try {
                        observer.onSuccess(((GetSave) operation).communication.getResponseBodyAsJSONObject().getString("data"));
                    } catch (JSONException exc) {
                        Log.e("GetSocial Exception", exc, "");
                        observer.onFailure();
                    }
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                if (observer != null) {
                    observer.onFailure();
                }
            }
        });
        OperationHandler.getInstance().sendOperation(getSave);
    }

    /**
     * The setter swaps registrations, so this class keeps at most one of its listeners registered
     * on the controller at a time.
     */
    protected OnLayerStateChangeListener onLayerStateChangeListener;

    public void setOnLayerStateChangeListener(OnLayerStateChangeListener onLayerStateChangeListener) {
        if (this.onLayerStateChangeListener != null) {
            controller.removeOnLayerStateChangeListener(this.onLayerStateChangeListener);
        }
        controller.addOnLayerStateChangeListener(onLayerStateChangeListener);
        this.onLayerStateChangeListener = onLayerStateChangeListener;
    }

    private OnTakeScreenshotListener onTakeScreenShotListener;
    /**
     * Shared screenshot slot: written by both takeScreenshot paths and by setScreenshotImage, and
     * read by the postScreenshot overloads.
     */
    private Bitmap screenshotBitmap;

    public void setOnTakeScreenshotListener(OnTakeScreenshotListener onTakeScreenshotListener) {
        this.onTakeScreenShotListener = onTakeScreenshotListener;
    }

    public OnTakeScreenshotListener getOnTakeScreenShotListener() {
        return onTakeScreenShotListener;
    }

    /**
     * Takes a screenshot of the current activity, leaving out the SDK's own layers.
     */
    public void takeScreenshot() {
        takeScreenshot(new OnScreenshotTakenListener() {
            @Override
            public void onScreenshotTaken(Bitmap screenshotBitmap) {
                Log.d("Screenshot taken");
            }
        });
    }

    /**
     * With no custom listener, the current activity's decor view is drawn into an ARGB_8888 bitmap
     * of its size and the callback runs synchronously; Bitmap.createBitmap throws if the decor
     * view has zero width or height, as it does before layout. With a custom listener, that
     * listener supplies the bitmap, and the result is delivered through Controller.post.
     */
    public void takeScreenshot(final OnScreenshotTakenListener onScreenShotTakenListener) {
        if (onTakeScreenShotListener == null) {

            ViewGroup decorView = (ViewGroup) GetSocial.getController().getActivity().getWindow().getDecorView();
            screenshotBitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshotBitmap);

            // Children are drawn in index order, so later children paint over earlier ones as they
            // do on screen; views the controller identifies as its own layers are skipped, keeping
            // SDK overlays out of the image.
            int index = 0;
            int childCount = decorView.getChildCount();
            while (index < childCount) {
                View topChild = decorView.getChildAt(index);
                if (!controller.isOurLayerView(topChild)) {
                    topChild.draw(canvas);
                }
                index++;
            }
            onScreenShotTakenListener.onScreenshotTaken(screenshotBitmap);

        } else {
            onTakeScreenShotListener.onTakescreenshot(new OnScreenshotTakenListener() {
                @Override
                public void onScreenshotTaken(final Bitmap returnedBitmap) {
                    // Drawing the returned bitmap onto a new bitmap of the same size and config
                    // gives the stored screenshot its own pixels, separate from the object the
                    // host app handed back.
                    screenshotBitmap = Bitmap.createBitmap(returnedBitmap.getWidth(), returnedBitmap.getHeight(), returnedBitmap.getConfig());
                    Canvas canvas = new Canvas(screenshotBitmap);
                    canvas.drawBitmap(returnedBitmap, 0, 0, null);
                    controller.post(new Runnable() {
                        @Override
                        public void run() {
                            onScreenShotTakenListener.onScreenshotTaken(screenshotBitmap);
                        }
                    });
                }
            });
        }
    }

    /**
     * Create post with given text and associated screenshot, if the given screenshot is null, the text will still be posted.
     */
    public void postActivity(final String text, final byte[] screenshot, final String buttonText, final String buttonAction, final String tags, final OperationObserver operationObserver) {
        // Without a USER entity the observer fails immediately and nothing is sent. With
        // screenshot bytes, an image upload is built from the decoded bitmap; without them, a
        // Discuss operation targets the game's guid, so the session must also hold a GAME entity.
        // On success the observer receives null as its response.
        if (!Session.getInstance().has(Session.Entity.Type.USER)) {
            if (operationObserver != null) {
                operationObserver.onFailure();
            }
            return;
        }

        Operation operation;

        if (screenshot != null) {
            UploadActivityWithImage uploadActivityWithImage = new UploadActivityWithImage();
            uploadActivityWithImage.text = text;
            uploadActivityWithImage.bitmap = BitmapFactory.decodeByteArray(screenshot, 0, screenshot.length);
            uploadActivityWithImage.buttonText = buttonText;
            uploadActivityWithImage.action = buttonAction;
            uploadActivityWithImage.tags = tags;
            operation = uploadActivityWithImage;
        } else {
            Discuss discussGame = new Discuss();
            discussGame.target = Session.getInstance().get(Session.Entity.Type.GAME).getGuid();
            discussGame.comment = text;
            discussGame.buttonText = buttonText;
            discussGame.action = buttonAction;
            discussGame.tags = tags;
            operation = discussGame;
        }

        if (operationObserver != null) {
            operation.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {

                @Override
                protected void onSuccess(OperationBase operation) {
                    operationObserver.onSuccess(null);
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    operationObserver.onFailure();
                }
            });
        }

        OperationHandler.getInstance().sendOperation(operation);
    }

    /**
     * This method will open PostView with screenshot bitmap
     */
    public void postScreenshot() {
        // Posts whatever screenshotBitmap currently holds, which is the last screenshot taken or
        // set.
        postScreenshot(screenshotBitmap, null);
    }

    public void postScreenshot(Map<String, String> properties) {
        postScreenshot(screenshotBitmap, properties);
    }

    /**
     * This method will open PostView with bitmap passed.
     */
    private void postScreenshot(final Bitmap screenshotBitmap, final Map<String, String> properties) {
        // Nothing opens when no screenshot is stored; the error is only logged.
        if (screenshotBitmap == null) {
            Log.e("GetSocial Exception", "Failed to post Screenshot because Screenshot was null");
            return;
        }
        // The restore request from open is queued before the runnable below, and that runnable
        // then shows the Activities view before the PostView, with both built from the same tags.
        open(GetSocial.VIEW_CURRENT);
        controller.post(new Runnable() {
            public void run() {
                String title = null;
                String group = null;
                String tags = null;

                // An empty map is treated like null, so title, group and tags all stay null.
                if (properties != null && !properties.isEmpty()) {
                    title = properties.get(PROPERTY_TITLE);
                    group = properties.get(PROPERTY_GROUP);
                    tags = properties.get(PROPERTY_TAGS);
                }

                Activities activities = new Activities(controller.getActivity(), group, tags);
                if (title != null) {
                    activities.setTitle(title);
                }
                controller.showContentView(activities);
                PostView postView = new PostView(controller.getActivity(), tags);
                postView.setImageBitmap(screenshotBitmap);
                controller.showContentView(postView);
            }
        });
    }

    public void setScreenshotImage(Bitmap image) {
        screenshotBitmap = Bitmap.createBitmap(image);
    }

    /**
     * Registration is delegated; invite plugins named by the server are registered separately,
     * after each successful game check.
     */
    public void registerPlugin(String provider, Plugin plugin) {
        PluginManager.getInstance().registerPlugin(provider, plugin);
    }

    /**
     * Provider names registered for the InvitePlugin type.
     */
    public String[] getSupportedInviteProviders() {
        return PluginManager.getInstance().getPluginProvidersForType(applicationContext, InvitePlugin.class);
    }

    /**
     * Invites sent through this method are always tagged with source Developer.
     */
    public void inviteFriendsUsingProvider(String provider, String subject, String text, Bitmap image, Map<String, String> referralData) {
        InviteBuilder.construct(applicationContext, provider)
                .setSubject(subject)
                .setText(text)
                .setImage(image)
                .setReferralData(referralData)
                .setSource(PluginUtils.Source.Developer)
                .send();
    }

    /**
     * The authentication operation is prepared first, and its observer saves the provider info on
     * success. The state decides what happens next: verifying or cleaning fails at once; verified
     * with matching stored info sends an update and completes without waiting for it; verified
     * with other info deletes the session and then authenticates whether the delete succeeded or
     * not; unidentified authenticates directly. In any other state nothing is sent and the
     * callback is never called.
     */
    public void verifyUserIdentity(final String provider, final Map<String, String> info, final AuthPlugin.VerifyIdentityObserver callback) {
        final AuthenticateUserWithProvider authenticateUserWithProvider = new AuthenticateUserWithProvider(provider, info);
        authenticateUserWithProvider.setObserver(new im.getsocial.sdk.observers.OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                UserSession.getInstance().saveAuthenticationInfoForProvider(provider, info);

                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                if (callback != null) {
                    // The failure carries the operation's own error message and code inside a
                    // GetSocialApiException.
                    callback.onError(new GetSocialApiException(((AuthenticateUserWithProvider) operation).getErrorMessage(), ((AuthenticateUserWithProvider) operation).getErrorCode()));
                }
            }
        });

        UserSession userSession = UserSession.getInstance();

        UserSession.State userSessionState = userSession.getState();

        if (userSessionState == UserSession.State.verifying || userSessionState == UserSession.State.cleaning) {

            if (callback != null) {
                callback.onError(new Exception("Illegal state exception"));
            }

        } else if (userSessionState == UserSession.State.verified) {

            if (userSession.hasAuthenticationInfoForProvider(provider, info)) {

                UpdateAuthenticationInfo updateAuthenticationInfo = new UpdateAuthenticationInfo(provider, info);
                OperationHandler.getInstance().sendOperation(updateAuthenticationInfo);

                UserSession.getInstance().saveAuthenticationInfoForProvider(provider, info);
                if (callback != null) {
                    callback.onComplete();
                }

            } else {

                DeleteSession deleteSession = new DeleteSession();

                deleteSession.setObserver(new im.getsocial.sdk.observers.OperationObserver(false) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        OperationHandler.getInstance().sendOperation(authenticateUserWithProvider);
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        OperationHandler.getInstance().sendOperation(authenticateUserWithProvider);
                    }
                });

                OperationHandler.getInstance().sendOperation(deleteSession);
            }

        } else if (userSessionState == UserSession.State.unidentified) {

            OperationHandler.getInstance().sendOperation(authenticateUserWithProvider);

        }
    }

    /**
     * The session is deleted first, and the plugin identities are cleared whether the delete
     * succeeded or failed; the callback is handed on to PluginManager.
     */
    public void clearUserIdentity(final String provider, final Map<String, String> info, final AuthPlugin.ClearIdentityObserver callback) {

        DeleteSession deleteSession = new DeleteSession();

        deleteSession.setObserver(new im.getsocial.sdk.observers.OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                PluginManager.getInstance().clearIdentity(applicationContext, callback);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                PluginManager.getInstance().clearIdentity(applicationContext, callback);
            }
        });

        OperationHandler.getInstance().sendOperation(deleteSession);

    }

    /**
     * Receives only later updates; the current value must be read through getUserIdentity.
     */
    public void setUserIdentityObserver(UserIdentityObserver userIdentityObserver) {
        this.userIdentityObserver = userIdentityObserver;
    }

    public UserIdentityObserver.UserIdentity getUserIdentity() {
        return userIdentity;
    }

    protected UserIdentityObserver userIdentityObserver;
    /**
     * Null until the user session becomes verified, and reset to null when it becomes
     * unidentified.
     */
    protected UserIdentityObserver.UserIdentity userIdentity = null;

    public void open(final int socialBarView) {
        open(socialBarView, null);
    }

    /**
     * Everything runs later through Controller.post, and the context used is whatever activity the
     * controller holds when the task runs, not when open was called.
     */
    public void open(final int socialBarView, final Map<String, String> properties) {
        controller.post(new Runnable() {
            public void run() {
                final Context context = controller.getActivity();
                switch (socialBarView) {
                    case VIEW_CURRENT:
                        // Restores the previous screen only if the controller allows it; otherwise
                        // nothing is shown.
                        if (controller.canRestore()) {
                            controller.restoreScreen();
                        }
                        break;
                    case VIEW_ACTIVITIES:
                        Activities activities;
                        // Group and tags come from a non-empty map, and either may be null; the
                        // title check runs separately, so a map holding only a title still uses
                        // the plain Activities view with that title.
                        if (properties != null && !properties.isEmpty()) {
                            activities = new Activities(context, properties.get(PROPERTY_GROUP), properties.get(PROPERTY_TAGS));
                        } else {
                            activities = new Activities(context);
                        }
                        if (properties != null && properties.containsKey(PROPERTY_TITLE)) {
                            activities.setTitle(properties.get(PROPERTY_TITLE));
                        }
                        controller.showContentView(activities);
                        break;
                    case VIEW_CHAT:
                        // Shows nothing while chat is disabled, including before game
                        // authentication, and otherwise waits for an authenticated user. Keys are
                        // checked in priority order: a user id, then a conversation id, then a
                        // room name; a non-empty map holding none of these shows nothing, and a
                        // null or empty map shows the chat list.
                        if (isChatEnabled()) {
                            Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                                @Override
                                public void onAuthenticatedUser() {
                                    if (properties != null && !properties.isEmpty()) {
                                        if (properties.containsKey(PROPERTY_USER_ID)) {
                                            // With a provider id, the user id is first resolved to
                                            // a guid through GetGuid. A chat opens only when the
                                            // guid differs, ignoring case, from the current user's
                                            // guid, so a chat with oneself is never opened; a null
                                            // guid opens a dialog-less chat, and a lookup failure
                                            // shows nothing.
                                            if (properties.containsKey(PROPERTY_PROVIDER_ID)) {
                                                GetGuid getGuid = new GetGuid();
                                                getGuid.provider = properties.get(PROPERTY_PROVIDER_ID);
                                                getGuid.id = properties.get(PROPERTY_USER_ID);
                                                getGuid.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {
                                                    @Override
                                                    protected void onSuccess(OperationBase operation) {
                                                        Session session = Session.getInstance();
                                                        String guid = ((GetGuid) operation).guid;

                                                        if (!session.has(Session.Entity.Type.USER) || !session.get(Session.Entity.Type.USER).getGuid().equalsIgnoreCase(guid)) {
                                                            Chat chat = guid == null ? Chat.constructForDialog(context, null) : Chat.constructForGuid(context, guid);
                                                            if (properties.containsKey(PROPERTY_TITLE)) {
                                                                chat.setTitle(properties.get(PROPERTY_TITLE));
                                                            }
                                                            controller.showContentView(chat);
                                                        }
                                                    }

                                                    @Override
                                                    protected void onFailure(OperationBase operation) {
                                                    }
                                                });
                                                OperationHandler.getInstance().sendOperation(getGuid);
                                            } else {
                                                // Without a provider id, the user id is taken to be
                                                // a guid already, and the same self-chat check
                                                // applies.
                                                Session session = Session.getInstance();
                                                String guid = properties.get(PROPERTY_USER_ID);

                                                if (!session.has(Session.Entity.Type.USER) || !guid.equalsIgnoreCase(session.get(Session.Entity.Type.USER).getGuid())) {
                                                    controller.showContentView(Chat.constructForGuid(context, guid));
                                                }
                                            }
                                        } else if (properties.containsKey(PROPERTY_CONVERSATION_ID)) {
                                            ChatInterface.getInstance().getDialogByDialogId(properties.get(PROPERTY_CONVERSATION_ID), new ChatInterface.OnDialogListener() {
                                                @Override
                                                public void onDialog(Dialog dialog) {
                                                    // A conversation id that resolves to no dialog shows
                                                    // nothing.
                                                    if (dialog != null) {
                                                        controller.showContentView(Chat.constructForDialog(context, dialog));
                                                    }
                                                }
                                            });
                                        } else if (properties.containsKey(PROPERTY_ROOM_NAME)) {
                                            // For room chats the title is applied after the view
                                            // has been shown.
                                            Chat chat = Chat.constructForRoomName(context, properties.get(PROPERTY_ROOM_NAME));
                                            controller.showContentView(chat);
                                            if (properties.containsKey(PROPERTY_TITLE)) {
                                                chat.setTitle(properties.get(PROPERTY_TITLE));
                                            }
                                        }
                                    } else {
                                        controller.showContentView(new ChatList(context));
                                    }
                                }
                            });
                        }
                        break;
                    case VIEW_NOTIFICATIONS:
                        // Both branches wait for an authenticated user; the chat setting only
                        // decides which notification view is built.
                        if (isChatEnabled()) {
                            Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                                @Override
                                public void onAuthenticatedUser() {
                                    controller.showContentView(new Notifications(context));
                                }
                            });
                        } else {
                            Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                                @Override
                                public void onAuthenticatedUser() {
                                    controller.showContentView(new NotificationList(context));
                                }
                            });
                        }
                        break;
                    // Missing keys leave subject, text, image and referral data null and the
                    // source Developer. The source string goes through Source.valueOf, so an
                    // unknown name throws IllegalArgumentException inside the posted task.
                    // Referral data is parsed from a JSON object string, such as one mapping level
                    // to 3, and malformed JSON silently leaves it null.
                    case VIEW_INVITE:
                        String subject = null, text = null, image = null;
                        Map<String, String> referralData = null;
                        PluginUtils.Source source = PluginUtils.Source.Developer;
                        if (properties != null && !properties.isEmpty()) {
                            subject = properties.get(PROPERTY_INVITE_SUBJECT);
                            text = properties.get(PROPERTY_INVITE_TEXT);
                            image = properties.get(PROPERTY_INVITE_IMAGE);
                            if (properties.containsKey(PROPERTY_INVITE_SOURCE)) {
                                source = PluginUtils.Source.valueOf(properties.get(PROPERTY_INVITE_SOURCE));
                            } else {
                                source = PluginUtils.Source.Developer;
                            }
                            if (properties.containsKey(PROPERTY_INVITE_REFERRAL_DATA)) {
                                try {
                                    referralData = Utilities.jsonObjectToMap(new JSONObject(properties.get(PROPERTY_INVITE_REFERRAL_DATA)));
                                } catch (JSONException e) {
                                    referralData = null;
                                }
                            }
                        }
                        SmartInvite smartInvite = new SmartInvite(context, subject, text, image, referralData, source);
                        controller.showContentView(smartInvite);
                        break;
                }
            }
        });
    }


    /**
     * Closes through the controller with false as its only argument.
     */
    public void close() {
        controller.close(false);
    }

    private InviteFriendsListener inviteFriendsListener;

    public void setInviteFriendsListener(InviteFriendsListener inviteFriendsListener) {
        this.inviteFriendsListener = inviteFriendsListener;
    }

    public InviteFriendsListener getInviteFriendsListener() {
        return inviteFriendsListener;
    }

    public void setOnUserAvatarClickHandler(OnUserAvatarClickHandler onUserAvatarClickHandler) {
        this.onUserAvatarClickHandler = onUserAvatarClickHandler;
    }

    private OnUserAvatarClickHandler onUserAvatarClickHandler;

    /**
     * A handler returning true takes over the click. Otherwise, once a user is authenticated, a
     * chat opens with this guid under PROPERTY_USER_ID; no provider id is set, so open treats the
     * value as a guid directly.
     */
    public void onUserAvatarClickIntent(final String guid) {
        if (onUserAvatarClickHandler == null || !onUserAvatarClickHandler.onUserAvatarClick(guid)) {
            Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                @Override
                public void onAuthenticatedUser() {
                    Map<String, String> properties = new HashMap<String, String>();
                    properties.put(GetSocial.PROPERTY_USER_ID, guid);
                    GetSocial.getInstance().open(VIEW_CHAT, properties);
                }
            });
        }
    }

    public void setOnGameAvatarClickHandler(OnGameAvatarClickHandler onGameAvatarClickHandler) {
        this.onGameAvatarClickHandler = onGameAvatarClickHandler;
    }

    private OnGameAvatarClickHandler onGameAvatarClickHandler;

    public void onGameAvatarClickIntent() {
        if (onGameAvatarClickHandler != null && !onGameAvatarClickHandler.onGameAvatarClick()) {
        }
    }

    /**
     * The listener is held by Authenticator, not by this class, and the getter below reads it back
     * from there.
     */
    public void setOnLoginRequestListener(OnLoginRequestListener onLoginRequestListener) {
        Authenticator.getInstance().setOnLoginRequestListener(onLoginRequestListener);
    }

    public OnLoginRequestListener getOnLoginRequestListener() {
        return Authenticator.getInstance().getOnLoginRequestListener();
    }

    /**
     * Read by the NotificationCenter listener set up in the constructor; only the most recently
     * set listener receives count changes, and null stops them.
     */
    private OnNotificationsChangeListener onNotificationsChangeListener;

    public void setOnNotificationsChangeListener(OnNotificationsChangeListener onNotificationsChangeListener) {
        this.onNotificationsChangeListener = onNotificationsChangeListener;
    }

    private OnActivityActionClickListener onActivityActionClickListener;

    public void setOnActivityActionClickListener(OnActivityActionClickListener onActivityActionClickListener) {
        this.onActivityActionClickListener = onActivityActionClickListener;
    }

    public OnActivityActionClickListener getOnActivityActionClickListener() {
        return onActivityActionClickListener;
    }

    private OnReferralDataReceivedListener onReferralDataReceivedListener;

    public void setOnReferralDataReceivedListener(OnReferralDataReceivedListener onReferralDataReceivedListener) {
        this.onReferralDataReceivedListener = onReferralDataReceivedListener;
    }

    /**
     * With no listener set, the referral data is dropped.
     */
    public void onReferralDataReceivedIntent(List<Map<String, String>> referralData) {
        if (onReferralDataReceivedListener != null) {
            onReferralDataReceivedListener.onReferralDataReceived(referralData);
        }
    }

    private OnInviteButtonClickListener onInviteButtonClickListener;

    public void setOnInviteButtonClickListener(OnInviteButtonClickListener onInviteButtonClickListener) {
        this.onInviteButtonClickListener = onInviteButtonClickListener;
    }

    /**
     * Unless the listener returns true, the invite view opens. The source travels as its enum name
     * and is turned back into the enum by Source.valueOf inside open.
     */
    public void onInviteButtonClickListenerIntent(PluginUtils.Source source) {
        if (onInviteButtonClickListener == null || !onInviteButtonClickListener.onInviteButtonClick()) {

            Map<String, String> properties = new HashMap<String, String>();
            properties.put(PROPERTY_INVITE_SOURCE, source.name());
            open(VIEW_INVITE, properties);

        }
    }

    private OnUserGeneratedContentListener onUserGeneratedContentListener;

    public void setOnUserGeneratedContentListener(OnUserGeneratedContentListener onUserGeneratedContentListener) {
        this.onUserGeneratedContentListener = onUserGeneratedContentListener;
    }

    /**
     * The listener's return value replaces the message; without a listener the message comes back
     * unchanged.
     */
    public String onUserGeneratedContentIntent(int type, String message) {
        if (onUserGeneratedContentListener != null) {
            return onUserGeneratedContentListener.onUserGeneratedContent(type, message);
        }
        return message;
    }

    /**
     * Stored and returned by the accessors above; nothing in this class calls it.
     */
    public interface InviteFriendsListener {

        void onInviteFriendsIntent();

        void onInvitedFriends(final int count);

    }

    public interface OnLoginRequestListener {

        void onLoginRequest();

    }

    public interface OnNotificationsChangeListener {

        void onNotificationsChange(final int unreadNotificationsCount, final int unreadConversationsCount);

    }

    /**
     * Registered with the controller through setOnLayerStateChangeListener, which also unregisters
     * the previous one.
     */
    public interface OnLayerStateChangeListener {

        void onOpen();

        void onClose();
    }

    /**
     * The implementer must eventually call the listener it is given with a bitmap; takeScreenshot
     * then copies that bitmap and delivers it through Controller.post.
     */
    public interface OnTakeScreenshotListener {

        void onTakescreenshot(OnScreenshotTakenListener onScreenShotTakenListener);

    }

    public interface OnScreenshotTakenListener {
        void onScreenshotTaken(Bitmap screenshotBitmap);
    }

    /**
     * Returning true suppresses the default action in onUserAvatarClickIntent, which is opening a
     * chat with that user.
     */
    public interface OnUserAvatarClickHandler {

        boolean onUserAvatarClick(String guid);

    }

    public interface OnGameAvatarClickHandler {

        boolean onGameAvatarClick();

    }

    public interface OnActivityActionClickListener {

        void onActivityActionClick(String action);

    }

    public interface OnReferralDataReceivedListener {
        /**
         * Triggered when some invite referral data might be received
         *
         * @param referralData the referral data
         */
        void onReferralDataReceived(List<Map<String, String>> referralData);
    }

    public interface OnInviteButtonClickListener {
        /**
         * triggered when invite button clicked
         *
         * @return false if button should work as default or true if you want to override behaviour
         */
        boolean onInviteButtonClick();
    }

    public interface OnUserGeneratedContentListener {
        /**
         * Triggered when activity, discussion comment, private chat message, group chat message or public chat message is being posted.
         * You can modify content with some of your logic. eg shows some uppercase letters to message, etc.
         *
         * @param type {@link GetSocial#CONTENT_TYPE_ACTIVITY},
         *             {@link GetSocial#CONTENT_TYPE_COMMENT},
         *             {@link GetSocial#CONTENT_TYPE_PRIVATE_CHAT_MESSAGE},
         *             {@link GetSocial#CONTENT_TYPE_GROUP_CHAT_MESSAGE},
         *             {@link GetSocial#CONTENT_TYPE_PUBLIC_CHAT_MESSAGE}
         * @param text the actual text of the message
         * @return changed text
         */
        String onUserGeneratedContent(int type, String text);

    }

    /**
     * The response string depends on the caller: getSave passes the data string from the response,
     * game authentication passes an empty string, and postActivity passes null.
     */
    public interface OperationObserver {

        void onSuccess(final String response);

        void onFailure();
    }

    /**
     * Used by the leaderboard calls, which report every failure as a generic Exception without the
     * underlying error details.
     */
    public interface OnOperationResultListener<OperationResult> {

        void onSuccess(final OperationResult result);

        void onFailure(final Exception exception);

    }

    public interface UserIdentityObserver {

        void onUserIdentityUpdated(final UserIdentity identityInfo);

        /**
         * Fields are package-private and filled only by the user session observer in the
         * constructor; code outside the package reads them through the getters.
         */
        class UserIdentity {

            String guid;
            String displayName;
            String avatarUrl;

            public String getGuid() {
                return guid;
            }

            public String getDisplayName() {
                return displayName;
            }

            public String getAvatarUrl() {
                return avatarUrl;
            }
        }

    }

}
