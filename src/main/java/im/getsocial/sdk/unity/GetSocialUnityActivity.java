/*
 * Unity player activity that forwards pause, resume and new-intent events to UnitySDK, calling the
 * SDK hook before super.onPause but after super.onResume and super.onNewIntent.
 */
package im.getsocial.sdk.unity;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

public class GetSocialUnityActivity extends UnityPlayerActivity {

  @Override
  protected void onPause() {
    UnitySDK.onPause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    UnitySDK.onResume();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    UnitySDK.onNewIntent(intent);
  }
}
