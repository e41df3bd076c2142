package im.getsocial.sdk.unity;

import android.content.Context;

import im.getsocial.sdk.plugins.InvitePlugin;

/**
 * An invite plugin written on the Unity side; the image reaches it as base64 PNG, "" without one.
 */
public interface UnityInvitePlugin {

  void inviteFriends(Context context, String subject, String text, String base64Image, InvitePlugin.InviteFriendsObserver callback);

  boolean isAvailableForDevice(Context context);
}
