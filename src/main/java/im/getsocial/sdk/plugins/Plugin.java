package im.getsocial.sdk.plugins;

import android.content.Context;

/**
 * Base of what a game registers for a provider with GetSocial.registerPlugin.
 */
public abstract class Plugin {

    /**
     * Whether the provider can be used on this device, for example because its app is installed.
     */
    public abstract boolean isAvailableForDevice(Context context);
}
