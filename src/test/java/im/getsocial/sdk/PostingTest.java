package im.getsocial.sdk;

import static im.getsocial.sdk.FeedTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.content.PostView;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.unity.UnitySDK;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.api.FeedRoutes;

/**
 * Native graphics mode makes drawn bitmaps and views hold real pixels for the colour checks.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PostingTest extends SdkTestCase {

	@Test
	public void withoutAUserTheObserverFailsAtOnceTextAloneIsADiscussOnTheGame() throws Exception {
		resumedGame();
		authenticated(KEY);
		int activities = FeedRoutes.activities.size();
		// The failure is asserted right after the call, so the observer must fail synchronously.
		// The settle then confirms that nothing was stored.
		GetSocial.getInstance().postActivity("Hello", null, null, null, null, outcome);
		assertEquals(1, outcome.failures.get());
		settle();
		assertEquals(activities, FeedRoutes.activities.size());

		// The outcome is shared within the test, so the failure from the first post is cleared
		// before the next one.
		outcome.failures.set(0);
		String user = verifiedUser(GetSocial.getInstance(), "Ana").getUserIdentity().getGuid();
		GetSocial.getInstance().postActivity("Hello", null, "Play", "play", "p1", outcome);
		posted();
		// Text alone stores no image.
		assertEquals(Arrays.asList(user, "Hello", null), Arrays.asList(last().owner, last().text, last().image));
		FeedTest.openFeed("p1");
		// The row shows the text on its own line and the button's label.
		assertTrue(text(rows(1).get(0)).contains("Hello\n") && text(rows(1).get(0)).contains("Play"));
	}

	@Test
	public void imageBytesUploadTheImageThatTheFeedShows() throws Exception {
		start();
		GetSocial.getInstance().postActivity("Look", png(Color.RED), null, null, "p2", outcome);
		posted();
		assertTrue(last().image != null);
		FeedTest.openFeed("p2");
		awaitImage(Color.RED);
	}

	@Test
	public void takeScreenshotDrawsTheGameWithoutTheSdksLayerOrCopiesTheGamesOwn() throws Exception {
		start();
		View content = new View(GetSocial.getController().getActivity());
		content.setBackgroundColor(Color.BLUE);
		GetSocial.getController().getActivity().setContentView(content);
		// The feed is opened so that the SDK's layer is showing when the screenshot is taken.
		FeedTest.openFeed("none");
		awaitViews(ContentView.class, 1);
		final Bitmap[] taken = new Bitmap[1];
		GetSocial.OnScreenshotTakenListener listener = new GetSocial.OnScreenshotTakenListener() {
			public void onScreenshotTaken(Bitmap screenshot) {
				taken[0] = screenshot;
			}
		};
		GetSocial.getInstance().takeScreenshot(listener);
		// The centre pixel is the game's blue, not the feed's, so the screenshot left out the
		// SDK's layer.
		assertEquals(Color.BLUE, taken[0].getPixel(taken[0].getWidth() / 2, taken[0].getHeight() / 2));

		final Bitmap own = bitmap(Color.GREEN);
		GetSocial.getInstance().setOnTakeScreenshotListener(new GetSocial.OnTakeScreenshotListener() {
			public void onTakescreenshot(GetSocial.OnScreenshotTakenListener onScreenshotTakenListener) {
				onScreenshotTakenListener.onScreenshotTaken(own);
			}
		});
		taken[0] = null;
		GetSocial.getInstance().takeScreenshot(listener);
		// With the game's own listener set, the answer only comes after the main looper runs.
		assertEquals(null, taken[0]);
		idle();
		// The SDK hands on a different bitmap with the same pixels, not the game's object.
		assertNotSame(own, taken[0]);
		assertEquals(Color.GREEN, taken[0].getPixel(0, 0));
	}

	@Test
	public void postScreenshotOpensThePostViewOverTheFeedAndPostsTheImage() throws Exception {
		start();
		GetSocial.getInstance().postScreenshot();
		settle();
		// Without a screenshot image, postScreenshot opens nothing.
		assertTrue(views(layer(), ContentView.class).isEmpty());

		GetSocial.getInstance().setScreenshotImage(bitmap(Color.BLUE));
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(GetSocial.PROPERTY_TITLE, "Shots");
		properties.put(GetSocial.PROPERTY_TAGS, "p5");
		GetSocial.getInstance().setOnUserGeneratedContentListener(new GetSocial.OnUserGeneratedContentListener() {
			public String onUserGeneratedContent(int type, String content) {
				// Only activity content is changed: "My shot" is posted as "My shot!".
				return type == GetSocial.CONTENT_TYPE_ACTIVITY ? content + "!" : content;
			}
		});
		GetSocial.getInstance().postScreenshot(properties);
		awaitImage(Color.BLUE);
		write("My shot");
		assertTrue(text(rows(1).get(0)).contains("My shot!") && text(layer()).contains("Shots"));
		assertEquals("p5", last().tags);
		awaitImage(Color.BLUE);

		// The feed's own way to post, without an image.
		button(layer(), Localisation.getStrings().PostActivityButton).performClick();
		write("Just text");
		// After the second post, the new row is first in the list.
		assertTrue(text(rows(2).get(0)).contains("Just text"));
		assertEquals(null, last().image);
	}

	@Test
	public void unityPostsAnActivityWithImageBytes() throws Exception {
		unityAuthenticated(null);
		verifiedUser(GetSocial.getInstance(), "Ana");
		UnitySDK.getInstance().postActivity("From Unity", png(Color.RED), null, null, null, outcome);
		posted();
		assertEquals("From Unity", last().text);
		assertTrue(last().image != null);
	}

	/**
	 * JUnit makes a new test instance for each test, so each test starts with zeroed counts.
	 */
	private final CoreTest.Outcome outcome = new CoreTest.Outcome();

	private String start() throws Exception {
		resumedGame();
		return verifiedUser(authenticated(KEY), "Ana").getUserIdentity().getGuid();
	}

	private void posted() throws Exception {
		await(outcome.heard());
		// Exactly one success: a second post or a repeated callback would fail here.
		assertEquals(1, outcome.successes.get());
	}

	/** Writes the text in the post view and posts it. */
	private static void write(String text) throws Exception {
		// Types into the first text field of the post view.
		views(awaitViews(PostView.class, 1).get(0), EditText.class).get(0).setText(text);
		button(layer(), Localisation.getStrings().PostButton).performClick();
	}

	private static FeedRoutes.Activity last() {
		return FeedRoutes.activities.get(FeedRoutes.activities.size() - 1);
	}

	private static Bitmap bitmap(int colour) {
		// A solid 40 by 20 bitmap, so any pixel, including (0, 0), has the colour.
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return bitmap;
	}

	private static byte[] png(int colour) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap(colour).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Waits until an image on the screen shows the colour. */
	private static void awaitImage(final int colour) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (ImageView image : views(layer(), ImageView.class)) {
					// Only bitmap drawables are checked, and only at pixel (0, 0), which is enough
					// for the solid images used here.
					if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == colour) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
