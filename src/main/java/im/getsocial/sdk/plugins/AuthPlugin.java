package im.getsocial.sdk.plugins;

/**
 * A plugin that holds the player's identity at a provider.
 */
public abstract class AuthPlugin extends Plugin {

    public interface VerifyIdentityObserver {

        void onComplete();

        void onError(Exception exception);
    }

    public interface ClearIdentityObserver {

        void onComplete();

        void onError(Exception exception);
    }
}
