package im.getsocial.sdk.plugins;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Hands the invite's subject and text to the provider's app through Android's share sheet. The
 * share sheet tells nothing of whom the player invited, so the invite completes without an
 * invite id once the sheet is shown.
 */
class ShareInvitePlugin extends InvitePlugin {

    private final String packageName;

    ShareInvitePlugin(String packageName) {
        this.packageName = packageName;
    }

    private Intent createIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName);
    }

    @Override
    public void inviteFriends(Context context, String subject, String text, String referralDataUrl, Bitmap image, InviteFriendsObserver callback) {
        Intent intent = createIntent().putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            callback.onComplete(null, null);
        } catch (ActivityNotFoundException e) {
            callback.onError(e);
        }
    }

    @Override
    public boolean isAvailableForDevice(Context context) {
        return !context.getPackageManager().queryIntentActivities(createIntent(), 0).isEmpty();
    }
}
