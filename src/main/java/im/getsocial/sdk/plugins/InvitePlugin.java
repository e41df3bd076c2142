package im.getsocial.sdk.plugins;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * A plugin that sends invites through a provider. The invite's image URL, subject and text may be
 * given by the plugin; null leaves them to the game's settings.
 */
public abstract class InvitePlugin extends Plugin {

    public interface InviteFriendsObserver {

        void onClicked();

        void onComplete(String inviteId, List<String> friendIds);

        void onCancel();

        void onError(Exception e);
    }

    public abstract void inviteFriends(Context context, String subject, String text, String referralDataUrl, Bitmap image, InviteFriendsObserver callback);

    public String getInviteImageUrl() {
        return null;
    }

    public String getInviteSubject() {
        return null;
    }

    public String getInviteText() {
        return null;
    }
}
