package im.getsocial.sdk.plugins;

import android.content.Context;

import im.getsocial.sdk.operations.CheckGameInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugins registered by provider name, in the order they were registered.
 */
public class PluginManager {

    private static PluginManager singleton;

    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

    public static synchronized PluginManager getInstance() {
        if (singleton == null) {
            singleton = new PluginManager();
        }
        return singleton;
    }

    /**
     * A later plugin for the same provider replaces the earlier one.
     */
    public synchronized void registerPlugin(String provider, Plugin plugin) {
        plugins.put(provider, plugin);
    }

    /**
     * Registers the SDK's own invite plugins for the providers that the game info names, each
     * {"provider": name, "package": the Android app that shares for it}. A provider that already
     * has a plugin, such as one the game registered, keeps it.
     */
    public synchronized void registerInvitePlugins(CheckGameInfo checkGameInfo) throws JSONException {
        JSONArray providers = checkGameInfo.game.getProperties().optJSONArray("invite_providers");
        for (int i = 0; providers != null && i < providers.length(); i++) {
            JSONObject provider = providers.getJSONObject(i);
            if (!plugins.containsKey(provider.getString("provider"))) {
                plugins.put(provider.getString("provider"), new ShareInvitePlugin(provider.getString("package")));
            }
        }
    }

    /**
     * Null when the provider has no plugin of that type.
     */
    public synchronized <T extends Plugin> T findPluginForProvider(String provider, Class<T> type) {
        Plugin plugin = plugins.get(provider);
        return type.isInstance(plugin) ? type.cast(plugin) : null;
    }

    /**
     * The providers whose plugin is of that type and available on this device.
     */
    public synchronized String[] getPluginProvidersForType(Context context, Class<? extends Plugin> type) {
        List<String> providers = new ArrayList<String>();
        for (Map.Entry<String, Plugin> entry : plugins.entrySet()) {
            if (type.isInstance(entry.getValue()) && entry.getValue().isAvailableForDevice(context)) {
                providers.add(entry.getKey());
            }
        }
        return providers.toArray(new String[providers.size()]);
    }

    /**
     * Null when the plugin is not registered.
     */
    public synchronized String getProviderForPlugin(Plugin plugin) {
        for (Map.Entry<String, Plugin> entry : plugins.entrySet()) {
            if (entry.getValue() == plugin) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Has the registered auth plugins forget the player's identity, one after another, then tells
     * the callback; a plugin's error stops there and reaches the callback.
     */
    public void clearIdentity(Context context, AuthPlugin.ClearIdentityObserver callback) {
        List<AuthPlugin> authPlugins = new ArrayList<AuthPlugin>();
        synchronized (this) {
            for (Plugin plugin : plugins.values()) {
                if (plugin instanceof AuthPlugin) {
                    authPlugins.add((AuthPlugin) plugin);
                }
            }
        }
        clearIdentity(context, authPlugins.iterator(), callback);
    }

    private void clearIdentity(final Context context, final Iterator<AuthPlugin> authPlugins, final AuthPlugin.ClearIdentityObserver callback) {
        if (!authPlugins.hasNext()) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        authPlugins.next().clearIdentity(context, new AuthPlugin.ClearIdentityObserver() {
            @Override
            public void onComplete() {
                clearIdentity(context, authPlugins, callback);
            }

            @Override
            public void onError(Exception exception) {
                if (callback != null) {
                    callback.onError(exception);
                }
            }
        });
    }
}
