/*
 * Singleton bridge that Unity scripts call to reach the GetSocial SDK on Android. Most methods
 * wrap their work in a Runnable posted to a main-looper Handler, so it runs later on the UI thread
 * in the order it was posted. The plain getters instead read the shared GetSocial instance at once
 * on the caller's thread. That instance is assigned only inside the task posted by onResume, so
 * other calls depend on that task having run first. Results are reshaped for Unity: JSON strings
 * for saves and referral data, base64 PNG for invite images, and a plain int rank for scores.
 */
package im.getsocial.sdk.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.notification.NotificationCenter;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.analytics.Analytics;
import im.getsocial.sdk.plugins.AuthPlugin;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.rawdata.OnRawDataListener;
import im.getsocial.sdk.rawdata.RawData;
import im.getsocial.sdk.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitySDK {

  /**
   * Created eagerly when the class loads; the private constructor leaves getInstance as the only
   * way to reach it.
   */
  private static UnitySDK instance = new UnitySDK();

  /**
   * Written only on the UI thread by the resume task, then read by every other method; it is null
   * until that task runs, and stays null if GetSocial.getInstance returns null.
   */
  private GetSocial getSocialInstance;
  /**
   * Set once and never cleared, and the instance is static, so after the first call
   * authenticateGame ignores every later call for the life of the process.
   */
  private boolean wasAuthenticateGameCalled;
  /**
   * Bound explicitly to the main looper, so posting from any thread, including Unity's script
   * thread, lands on the UI thread.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());

  private UnitySDK() {
  }

  public static UnitySDK getInstance() {
    return instance;
  }

  public static void main(String[] params) {
  }

  /**
   * Static entry points called by the activities; each one routes to the singleton's instance
   * method.
   */
  public static void onPause() {
    getInstance()._onPause();
  }

  public static void onResume() {
    // The activity is read from UnityPlayer.currentActivity at call time and captured before
    // posting, so the task resumes that activity even if currentActivity changes later.
    getInstance()._onResume(UnityPlayer.currentActivity);
  }

  public static void onNewIntent(final Intent intent) {
    getInstance()._onNewIntent(intent);
  }

  protected void _onPause() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A pause can arrive before any resume task has assigned the instance, so the null check
        // skips the forward in that case.
        if (getSocialInstance != null) {
          getSocialInstance.onPause();
        }
      }
    });
  }

  protected void _onResume(final Activity activity) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Fetched again on every resume, and the Unity setup is applied again before the SDK's own
        // onResume, so the analytics tag and dialog layer type are set before the SDK resumes.
        getSocialInstance = GetSocial.getInstance(UnityPlayer.currentActivity);
        if (getSocialInstance != null) {
          setupGetSocialForUnity();
          getSocialInstance.onResume(activity);
        }
      }
    });
  }

  protected void _onNewIntent(final Intent intent) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (getSocialInstance != null) {
          getSocialInstance.onNewIntent(intent);
        }
      }
    });
  }

  /**
   * The synchronized flag check makes the first caller win even across threads; the flag is set
   * before the task runs, so a failing task still blocks later attempts.
   */
  public synchronized void authenticateGame(final String key, final GetSocial.OperationObserver observer) {
    // only the first call is handled
    if (wasAuthenticateGameCalled) {
      return;
    }
    wasAuthenticateGameCalled = true;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Handler tasks run in order, so this works when a resume task was posted earlier and has
        // already assigned getSocialInstance.
        getSocialInstance.authenticateGame(key, observer);
        setupGetSocialForUnity();
        // forward the current activity intent
        _onNewIntent(UnityPlayer.currentActivity.getIntent());
      }
    });
  }

  public void getLastSave(final GetSocial.OperationObserver observer) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.getLastSave(new GetSocial.OperationObserver() {
          @Override
          public void onSuccess(String result) {
            // The save arrives as a JSON object and only its "data" string is passed on: for
            // {"data":"abc"} the observer gets "abc"; a missing key or malformed text throws
            // JSONException and is reported as onFailure.
            try {
              JSONObject json = new JSONObject(result);
              observer.onSuccess(json.getString("data"));
            } catch (JSONException e) {
              observer.onFailure();
            }
          }

          @Override
          public void onFailure() {
            observer.onFailure();
          }
        });
      }
    });
  }

  /**
   * The call returns once the task is posted; no result reaches the caller.
   */
  public void save(final String state) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.save(state);
      }
    });
  }

  public void setOnLayerStateChangeListener(final GetSocial.OnLayerStateChangeListener onLayerStateChangeListener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.setOnLayerStateChangeListener(onLayerStateChangeListener);
      }
    });
  }

  public void setOnInviteFriendsListener(final GetSocial.InviteFriendsListener inviteFriendsListener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.setInviteFriendsListener(inviteFriendsListener);
      }
    });
  }

  public void setOnNotificationsChangeListener(final GetSocial.OnNotificationsChangeListener onNotificationsChangeListener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.setOnNotificationsChangeListener(onNotificationsChangeListener);
      }
    });
  }

  public void setOnLoginRequestListener(final GetSocial.OnLoginRequestListener onLoginRequestListener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.setOnLoginRequestListener(onLoginRequestListener);
      }
    });
  }

  /**
   * The view code is forwarded unchanged; both open overloads differ only in the extra properties
   * map.
   */
  public void open(final int socialBarView) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.open(socialBarView);
      }
    });
  }

  public void open(final int socialBarView, final Map<String, String> properties) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.open(socialBarView, properties);
      }
    });
  }

  public void close() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.close();
      }
    });
  }

  /**
   * Unlike the posted calls, this getter and the others below run synchronously on the caller's
   * thread and need getSocialInstance to be set already.
   */
  public boolean isUserAuthenticated() {
    return getSocialInstance.isUserAuthenticated();
  }

  public boolean isGameAuthenticated() {
    return getSocialInstance.isGameAuthenticated();
  }

  public void postActivity(final String text,
                           final byte[] imageData,
                           final String buttonText,
                           final String action,
                           final String tags,
                           final GetSocial.OperationObserver operationObserver) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.postActivity(text,
            imageData,
            buttonText,
            action,
            tags,
            operationObserver);
      }
    });
  }

  public void setOnActivityActionClickListener(final GetSocial.OnActivityActionClickListener onActivityActionClickListener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.setOnActivityActionClickListener(onActivityActionClickListener);
      }
    });
  }

  public void setOnGameAvatarClickHandler(final GetSocial.OnGameAvatarClickHandler onGameAvatarClickHandler) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.setOnGameAvatarClickHandler(onGameAvatarClickHandler);
      }
    });
  }

  public void setOnUserAvatarClickHandler(final GetSocial.OnUserAvatarClickHandler onUserAvatarClickHandler) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.setOnUserAvatarClickHandler(onUserAvatarClickHandler);
      }
    });
  }

  public void setOnInviteButtonClickListener(final GetSocial.OnInviteButtonClickListener onInviteButtonClickListener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.setOnInviteButtonClickListener(onInviteButtonClickListener);
      }
    });
  }

  public void setOnUserGeneratedContentListener(final GetSocial.OnUserGeneratedContentListener onUserGeneratedContentListener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.setOnUserGeneratedContentListener(onUserGeneratedContentListener);
      }
    });
  }

  public void setOnReferralDataReceivedListener(final OnReferralDataReceivedListener onReferralDataReceivedListener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Wraps the Unity listener so each referral map becomes one JSONObject in an array: a
        // single map {k=v} arrives as [{"k":"v"}], and an empty list arrives as "[]".
        GetSocial.OnReferralDataReceivedListener listener = new GetSocial.OnReferralDataReceivedListener() {
          @Override
          public void onReferralDataReceived(List<Map<String, String>> referralData) {
            JSONArray jsonArray = new JSONArray();
            for (Map<String, String> map : referralData) {
              jsonArray.put(new JSONObject(map));
            }
            onReferralDataReceivedListener.onReferralDataReceived(jsonArray.toString());
          }
        };
        getSocialInstance.setOnReferralDataReceivedListener(listener);
      }
    });
  }

  public void registerInvitePlugin(final String provider, UnityInvitePlugin unityInvitePlugin) {
    // Not posted: the plugin is registered at once on the caller's thread, so getSocialInstance
    // must already be set when this is called.
    getSocialInstance.registerPlugin(provider, new InvitePluginAdapter(unityInvitePlugin));
  }

  public void verifyUserIdentity(final String provider, final Map<String, String> identityParams, final
  AuthPlugin.VerifyIdentityObserver callback) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.verifyUserIdentity(provider, identityParams, callback);
      }
    });
  }

  public void clearUserIdentity(final String provider, final Map<String, String> identityParams, final
  AuthPlugin.ClearIdentityObserver callback) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.clearUserIdentity(provider, identityParams, callback);
      }
    });
  }

  public GetSocial.UserIdentityObserver.UserIdentity getAuthenticatedUser() {
    return getSocialInstance.getUserIdentity();
  }

  public String getLanguage() {
    return getSocialInstance.getLanguage();
  }

  public void setLanguage(final String languageCode) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getSocialInstance.setLanguage(languageCode);
      }
    });
  }

  public Configuration getConfiguration() {
    return getSocialInstance.getConfiguration();
  }

  public int getNumberOfUnreadNotifications() {
    // Both unread counts come from the NotificationCenter singleton rather than getSocialInstance,
    // so they don't depend on the resume task having run.
    return NotificationCenter.getInstance().getNumberOfUnreadNotifications();
  }

  public int getNumberOfUnreadConversations() {
    return NotificationCenter.getInstance().getNumberOfUnreadConversations();
  }

  public boolean isChatEnabled() {
    return getSocialInstance.isChatEnabled();
  }

  public String[] getSupportedInviteProviders() {
    return getSocialInstance.getSupportedInviteProviders();
  }

  public void inviteFriendsUsingProvider(final String provider,
                                         final String subject,
                                         final String referralText,
                                         final byte[] referralImageData,
                                         final String referralData) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Without image bytes no bitmap is built; BitmapFactory.decodeByteArray also returns null
        // for bytes it can't decode.
        Bitmap referralImage = referralImageData == null ? null : BitmapFactory.decodeByteArray(referralImageData, 0, referralImageData.length);
        Map<String, String> referralDataMap = null;
        try {
          JSONObject jsonObject = referralData == null ? null : new JSONObject(referralData);
          referralDataMap = Utilities.jsonObjectToMap(jsonObject);
        } catch (JSONException ex) {
        }
        getSocialInstance.inviteFriendsUsingProvider(provider,
            subject,
            referralText,
            referralImage,
            referralDataMap);
      }
    });
  }

  public void getLeaderboard(final String leaderboardId, final OnRawDataListener onRawDataListener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        RawData.getLeaderboard(leaderboardId, onRawDataListener);
      }
    });
  }

  public void getLeaderboards(final List<String> leaderboardIds, final OnRawDataListener onRawDataListener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The list is copied into a HashSet, so duplicate ids collapse into one request and the
        // order of the ids is not kept.
        RawData.getLeaderboards(new HashSet<String>(leaderboardIds), onRawDataListener);
      }
    });
  }

  public void getLeaderboards(final int offset, final int count, final OnRawDataListener onRawDataListener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        RawData.getLeaderboards(offset, count, onRawDataListener);
      }
    });
  }

  public void getLeaderboardScores(final String leaderboardId, final int offset, final int count, final int scoreType, final OnRawDataListener
      onRawDataListener) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        RawData.getLeaderboardScores(leaderboardId, offset, count, scoreType, onRawDataListener);
      }
    });
  }

  public void submitLeaderboardScore(final String leaderboardId, final int score, final SubmitLeaderboardScoreListener listener) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The Integer rank is unboxed for the Unity listener; on failure the message is logged
        // before the exception is passed on.
        getSocialInstance.submitLeaderboardScore(leaderboardId, score, new GetSocial.OnOperationResultListener<Integer>() {
          @Override
          public void onSuccess(Integer result) {
            listener.onSuccess(result);
          }

          @Override
          public void onFailure(Exception exception) {
            Log.e(exception.getMessage());
            listener.onFailure(exception);
          }
        });
      }
    });
  }

  /**
   * Marks analytics as coming from Unity through a static field and forces the dialog layer type;
   * it is run after each resume and after authentication.
   */
  private void setupGetSocialForUnity() {
    Analytics.sdk = Analytics.Sdk.Unity;
    getSocialInstance.getConfiguration().setLayerType(GetSocial.LAYER_TYPE_DIALOG);
  }

  private void runOnUiThread(final Runnable runnable) {
    // Always queues the runnable, even when the caller is already on the UI thread, so tasks keep
    // the order in which they were posted.
    uiHandler.post(runnable);
  }

  /**
   * Adapts a UnityInvitePlugin to the SDK's InvitePlugin contract, turning the bitmap into a
   * string that Unity can accept.
   */
  private class InvitePluginAdapter extends InvitePlugin {

    private UnityInvitePlugin unityInvitePlugin;

    public InvitePluginAdapter(final UnityInvitePlugin unityInvitePlugin) {
      this.unityInvitePlugin = unityInvitePlugin;
    }

    @Override
    public void inviteFriends(final Context context, final String subject, final String text, final String referralDataUrl, final Bitmap
        image, final InviteFriendsObserver callback) {
      // The conversion and the call to the Unity plugin run as a posted task, so inviteFriends
      // returns before the Unity plugin is called.
      UnitySDK.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // An absent image becomes an empty string; otherwise it is PNG-compressed at quality 100
          // and base64-encoded.
          String base64Image = (image == null) ? "" : Utilities.encodeBitmapToBase64(image, Bitmap.CompressFormat.PNG, 100);
          unityInvitePlugin.inviteFriends(context, subject, text, base64Image, callback);
        }
      });
    }

    @Override
    public boolean isAvailableForDevice(Context context) {
      // Answered synchronously by the Unity plugin, with no UI-thread hop.
      return unityInvitePlugin.isAvailableForDevice(context);
    }
  }

}
