package im.getsocial.sdk.plugins;

import android.content.Context;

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

    /**
     * Forgets the player's identity at the provider (as when the player logs out), then tells the
     * observer.
     */
    public abstract void clearIdentity(Context context, ClearIdentityObserver observer);
}
