/*
 * Native-activity variant of the same bridge: pause, resume and new-intent events go to UnitySDK,
 * with the SDK hook before super.onPause and after super.onResume and super.onNewIntent.
 */
package im.getsocial.sdk.unity;

import android.content.Intent;

import com.unity3d.player.UnityPlayerNativeActivity;

public class GetSocialUnityNativeActivity extends UnityPlayerNativeActivity {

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
