/*
 * Gathers device, app and user properties into one shared map and sends analytics events as queued
 * TrackEvent operations, through a lazily created singleton. The constructor fills the map from
 * system information, then registers session observers that refresh the game and user fields when
 * their lookups succeed. It also registers bus observers that turn SDK errors and paired
 * start/stop events into tracked events. track() drops events the game has disabled, merges a
 * snapshot of the shared map with the caller's properties and sends the JSON body. On activity
 * pause every interval is stopped, and on resume each one that was stopped is restarted.
 */
package im.getsocial.sdk.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.observers.EventObserver;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.CheckGameInfo;
import im.getsocial.sdk.operations.CheckUserInfo;
import im.getsocial.sdk.operations.TrackEvent;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;
import im.getsocial.sdk.resources.EntityBasic;
import im.getsocial.sdk.resources.GameBasic;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Log;
import im.getsocial.sdk.util.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    private static final String LOG_TAG = "Analytics";
    private static final String UNKNOWN = "UNKNOWN";
    private static final String DISTINCT_ID = "distinct_id";

    /**
     * Written into every tracked event as "gramble_sdk" through sdk.name(), so it must be set
     * before the events it should label are tracked.
     */
    public static Sdk sdk = Sdk.Native;

    public enum Sdk {
        Native, Air, Unity;
    }

    private static Analytics singleton;

    /**
     * The constructor stores itself in singleton, so the result of new is not needed here. Calls
     * after the first ignore their context.
     */
    public static Analytics getInstance(Context applicationContext) {
        if (singleton == null) {
            new Analytics(applicationContext);
        }
        return singleton;
    }

    // use this only when known to be initialised
    public static Analytics getInstance() {
        // Returns null until the context overload has run once; IntervalEventObserver reaches
        // track() through this method.
        return singleton;
    }

    /**
     * Filled only while the constructor runs observeEvents(), and walked on every activity pause
     * and resume.
     */
    private List<IntervalEventObserver> intervalEventObservers = new ArrayList<IntervalEventObserver>();
    private EventObserver activityEventObserver, errorEventObserver;

    /**
     * Names come from the game's analytics-disabled list and are only ever added here, never
     * removed. The name "all" silences every event in track().
     */
    private Set<String> disabledEvents = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Written from the operation callbacks below and read in track(), so every access goes through
     * the synchronized wrapper, and the copy in track() holds its lock.
     */
    private Map<String, Object> persistentProperties = Collections.synchronizedMap(new HashMap<String, Object>());

    protected Analytics(Context applicationContext) {
        initializePersistentProperties(applicationContext);
        // singleton is set before any observer is registered, so a callback that reaches
        // getInstance() during registration already sees this instance.
        singleton = this;

        observeSession();
        observeEvents();
    }

    private void initializePersistentProperties(Context context) {

        // Create distinct_id from a random UUID & override it later in observeSession() when user is logged in
        persistentProperties.put(DISTINCT_ID, UUID.randomUUID().toString());

        persistentProperties.put("country", SystemInfo.getCountry(context));
        persistentProperties.put("carrier", SystemInfo.getCarrier(context));
        persistentProperties.put("gramble_sdk_version", GetSocial.VERSION);

        persistentProperties.put("manufacturer", SystemInfo.getManufacturer());
        persistentProperties.put("brand", SystemInfo.getBrand());
        persistentProperties.put("model", SystemInfo.getModel());
        persistentProperties.put("app_platform", SystemInfo.getOperatingSystemName());
        persistentProperties.put("os", SystemInfo.getOperatingSystemName());
        persistentProperties.put("os_version", SystemInfo.getOperatingSystemVersion());

        DisplayMetrics displayMetrics = SystemInfo.getDisplayMetrics(context);
        persistentProperties.put("screen_dpi", displayMetrics.densityDpi);
        persistentProperties.put("screen_height", displayMetrics.heightPixels);
        persistentProperties.put("screen_width", displayMetrics.widthPixels);

        // A null result means the check could not decide; it is stored as the string UNKNOWN so
        // the key still appears in each event, e.g. a null wifi value becomes "wifi":"UNKNOWN".
        Boolean telephony = SystemInfo.hasTelephony(context);
        Boolean wifi = SystemInfo.hasWifiConnection(context);
        Boolean bluetooth = SystemInfo.hasBluetoothEnabled();
        Boolean nfc = SystemInfo.hasNfc(context);
        persistentProperties.put("telephony", telephony == null ? UNKNOWN : telephony);
        persistentProperties.put("wifi", wifi == null ? UNKNOWN : wifi);
        persistentProperties.put("bluetooth_enabled", bluetooth == null ? UNKNOWN : bluetooth);
        persistentProperties.put("nfc", nfc == null ? UNKNOWN : nfc);

        PackageManager packageManager = context.getPackageManager();
        try {
            // If the package lookup fails, app_version is simply left out of the map and events
            // are still sent without it.
            persistentProperties.put("app_version", packageManager.getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, "System information constructed with a context that apparently doesn't exist.");
        }

        // The LE feature is only queried on API 18 and above, so an API 17 device with Bluetooth
        // reports "classic". Below FROYO no bluetooth_version key is written at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                persistentProperties.put("bluetooth_version", "ble");
            } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                persistentProperties.put("bluetooth_version", "classic");
            } else {

                persistentProperties.put("bluetooth_version", "none");
            }
        }
    }

    private void observeSession() {
        Session.addEntityChangedObserver(new EntityChangedObserver(true) {
            @Override
            public void onEntityChanged(Session.Entity.Type type, Session.Entity previous, Session.Entity current) {

                // A GAME change starts an asynchronous CheckGameInfo. Its fields land in the map
                // only on success, and a failure keeps the earlier values, so events tracked
                // before success carry no app_id.
                switch (type) {
                    case GAME:
                        CheckGameInfo checkGameInfo = new CheckGameInfo();
                        checkGameInfo.setObserver(new OperationObserver(false) {

                            @Override
                            protected void onSuccess(OperationBase operation) {
                                GameBasic game = ((CheckGameInfo) operation).game;
                                EntityBasic developer = ((CheckGameInfo) operation).developer;

                                persistentProperties.put("app_id", game.getGuid());
                                persistentProperties.put("app_name", game.getDisplayName());
                                persistentProperties.put("app_developer_id", developer.getGuid());
                                persistentProperties.put("app_developer_name", developer.getDisplayName());
                                // Both language codes are captured once, when the game check
                                // succeeds, and are not refreshed on later language changes.
                                persistentProperties.put("user_language", Localisation.getUserLanguageCode());
                                persistentProperties.put("device_language", Localisation.getDeviceLanguageCode());

                                // Entries that fail to read as strings are skipped one by one.
                                // Names from an earlier game stay disabled because the set only
                                // grows.
                                JSONArray disabledEventNames = game.getAnalyticsDisabledEvents();
                                if (disabledEventNames != null) {
                                    int len = disabledEventNames.length();
                                    for (int i = 0; i < len; i++) {
                                        try {
                                            disabledEvents.add(disabledEventNames.getString(i));
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                            }

                            @Override
                            protected void onFailure(OperationBase operation) {
                            }
                        });
                        OperationHandler.getInstance().sendOperation(checkGameInfo);
                        break;
                    case USER:
                        // On logout the external user id is removed and a fresh random distinct_id
                        // is issued, so events after logout no longer share the previous user's
                        // id.
                        if (current == null) {
                            persistentProperties.remove(AuthPluginUtils.KEY_EXTERNAL_USER_ID);
                            persistentProperties.put(DISTINCT_ID, UUID.randomUUID().toString());
                        } else {
                            // On login, distinct_id keeps its old value until CheckUserInfo
                            // succeeds, and a failed check leaves it unchanged.
                            CheckUserInfo checkUserInfo = new CheckUserInfo();
                            checkUserInfo.setObserver(new OperationObserver(false) {
                                @Override
                                protected void onSuccess(OperationBase operation) {
                                     persistentProperties.put(DISTINCT_ID, ((CheckUserInfo) operation).user.getEntityBasic().getGuid());
                                }

                                @Override
                                protected void onFailure(OperationBase operation) {
                                }
                            });
                            OperationHandler.getInstance().sendOperation(checkUserInfo);
                        }
                        break;
                    default:
                }
            }
        });
    }

    private void observeEvents() {
        activityEventObserver = new EventObserver(false) {
            @Override
            public void onReceive(Event.Type eventType, Object details) {
                switch (eventType) {
                    // stop()'s result is kept in shouldRestart, so that on resume only the
                    // intervals it marked are started again.
                    case ACTIVITY_ON_PAUSE:
                        for (IntervalEventObserver observer : intervalEventObservers) {
                            observer.intervalEvent.shouldRestart = observer.intervalEvent.stop();
                        }
                        break;
                    case ACTIVITY_ON_RESUME:
                        for (IntervalEventObserver observer : intervalEventObservers) {
                            // Intervals marked by the last pause are reset and then started, as in
                            // IntervalEventObserver, which also resets after a stop.
                            if (observer.intervalEvent.shouldRestart) {
                                observer.intervalEvent.reset();
                                observer.intervalEvent.start();
                            }
                        }
                        break;
                }
            }
        };

        errorEventObserver = new EventObserver(false) {
            @Override
            public void onReceive(Event.Type eventType, Object details) {
                // Only ErrorManager.AnalyticsBundle payloads become sdk_error events; any other
                // ERROR payload is ignored.
                if (details instanceof ErrorManager.AnalyticsBundle) {
                    ErrorManager.AnalyticsBundle bundle = (ErrorManager.AnalyticsBundle) details;
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("error_key", bundle.error);
                    properties.put("error_source", bundle.stackTrace);
                    track("sdk_error", properties);
                }
            }
        };

        Bus.getInstance().addObserverFor(new Event.Type[]{Event.Type.ACTIVITY_ON_PAUSE, Event.Type.ACTIVITY_ON_RESUME}, activityEventObserver);
        Bus.getInstance().addObserverFor(Event.Type.ERROR, errorEventObserver);

        // The app_session pair uses resume as its start and pause as its stop, so an app_session
        // event with its duration is produced on each pause.
        addIntervalEventObserver(Event.Type.SOCIAL_BAR_OPEN, Event.Type.SOCIAL_BAR_CLOSE, "social_bar_session", "social_bar_session_count");
        addIntervalEventObserver(Event.Type.CONTENT_OPEN, Event.Type.CONTENT_CLOSE, "content_session", "content_session_count");
        addIntervalEventObserver(Event.Type.ACTIVITY_ON_RESUME, Event.Type.ACTIVITY_ON_PAUSE, "app_session", "app_session_count");
    }

    /*
     * Upon receiving events of start/stop type will collect all details from those events and use them for the actual analytics event.
     */
    private void addIntervalEventObserver(Event.Type eventTypeOnStart, Event.Type eventTypeOnStop, String eventName, String totalPropertyName) {

        IntervalEventObserver intervalEventObserver = new IntervalEventObserver(eventTypeOnStart, eventTypeOnStop, eventName, totalPropertyName);
        intervalEventObservers.add(intervalEventObserver);
        Bus.getInstance().addObserverFor(new Event.Type[]{eventTypeOnStart, eventTypeOnStop}, intervalEventObserver);
    }

    /**
     * properties must not be null, because its key set is iterated. Persistent values are added
     * first, so a caller key such as "os" replaces the device value.
     */
    public void track(String event, Map<String, Object> properties) {

        // Checked before any work is done, so a disabled event never builds a body or sends an
        // operation.
        if (disabledEvents.contains(event) || disabledEvents.contains("all")) {
            return;
        }

        TrackEvent trackEvent = new TrackEvent();

        try {
            JSONObject jsonProperties;
            synchronized (persistentProperties) {
                // The lock stops operation callbacks from changing the map while the JSONObject
                // constructor iterates over it.
                jsonProperties = new JSONObject(persistentProperties);
            }
            for (String key : properties.keySet()) {
                jsonProperties.put(key, properties.get(key));
            }
            // These two keys are put last and override any caller value. "time" is in whole
            // seconds, e.g. 90500 ms becomes 90.
            jsonProperties.put("gramble_sdk", sdk.name());
            jsonProperties.put("time", System.currentTimeMillis() / 1000);

            JSONObject jsonData = new JSONObject();
            jsonData.put("event", event);
            jsonData.put("properties", jsonProperties);
            // The body has the shape {"event": name, "properties": {...}}.
            trackEvent.requestBody =  jsonData.toString();
        } catch (JSONException e) {
            // On a JSON error the event is logged and dropped; no operation is sent.
            Log.w(LOG_TAG, e, "Failed to track event");
            return;
        }

        OperationHandler.getInstance().sendOperation(trackEvent);
    }

    /**
     * Holds a random UUID until a user check succeeds, and a new random one after logout.
     */
    public String getDistinctId() {
        return (String) persistentProperties.get(DISTINCT_ID);
    }
}
