package im.getsocial.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import im.getsocial.sdk.unity.GetSocialUnityActivity;
import im.getsocial.sdk.unity.UnitySDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The example (not part of the test run): the game's Unity activity starts, and like a game
 * script this does Unity's part: it authenticates the game with the key given as -Dkey, prints
 * whether that worked, opens the activity feed and saves the screen to target/activity-feed.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ExampleGame extends SdkTestCase {

	@Test
	public void run() throws Exception {
		GetSocialUnityActivity game = Robolectric.buildActivity(GetSocialUnityActivity.class).setup().get();
		idle();

		final AtomicBoolean answered = new AtomicBoolean();
		UnitySDK.getInstance().authenticateGame(System.getProperty("key", KEY), new GetSocial.OperationObserver() {
			public void onSuccess(String response) {
				answered.set(true);
			}

			public void onFailure() {
				answered.set(true);
			}
		});
		await(new Callable<Boolean>() {
			public Boolean call() {
				return answered.get();
			}
		});
		System.out.println("Game authenticated: " + UnitySDK.getInstance().isGameAuthenticated());

		UnitySDK.getInstance().open(GetSocial.VIEW_ACTIVITIES);
		settle();
		// What the screen shows: the game's window, and the dialog's window that Unity's layer
		// opens over it.
		View screen = game.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().getWindow().getDecorView().draw(canvas);
		}
		FileOutputStream out = new FileOutputStream("target/activity-feed.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to target/activity-feed.png");
	}
}
