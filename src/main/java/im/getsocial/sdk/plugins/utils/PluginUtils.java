package im.getsocial.sdk.plugins.utils;

/**
 * What plugins and invites share.
 */
public final class PluginUtils {

    /**
     * Where an invite was started; its lower-case name goes with the invite's analytics events.
     */
    public enum Source {
        Developer,
        /** The invite button of the list where a player looks for friends. */
        UserList
    }
}
