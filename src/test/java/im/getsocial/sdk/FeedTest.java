/*
 * Robolectric tests that drive the activity feed through the SDK's public open, close and back
 * calls against the stub server. They seed activities in FeedRoutes and then check the views,
 * toasts, Store follows and tracked events that result. Most tests call start with a layer type,
 * or unityAuthenticated, before the first open, because the configuration must be set before the
 * game resumes. One Heard instance serves as every listener and handler the game can set, so tests
 * compare the exact order of callbacks against a single list. The helpers rows, openFeed and
 * entity wrap awaitViews and ResourceFactory for the feed's row type and the stub's JSON.
 */
package im.getsocial.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.UI.components.AvatarView;
import im.getsocial.sdk.UI.components.Comments;
import im.getsocial.sdk.UI.components.Like;
import im.getsocial.sdk.UI.components.Likes;
import im.getsocial.sdk.UI.content.Activities;
import im.getsocial.sdk.UI.content.UserList;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.unity.UnitySDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.api.FeedRoutes;
import stub.api.Store;

/**
 * Native graphics and a fixed 360x640dp screen give views real sizes and drawing, so the text and
 * colours the tests assert on can be read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FeedTest extends SdkTestCase {

	/** What the game hears through its listeners and handlers. */
	static class Heard extends ArrayList<String> implements GetSocial.OnLayerStateChangeListener, GetSocial.OnActivityActionClickListener, GetSocial.OnUserAvatarClickHandler, GetSocial.OnGameAvatarClickHandler {
		public void onOpen() {
			add("open");
		}

		public void onClose() {
			add("close");
		}

		public void onActivityActionClick(String action) {
			add(action);
		}

		/**
		 * ArrayList.add always returns true, so this handler reports every user avatar click as
		 * handled.
		 */
		public boolean onUserAvatarClick(String guid) {
			return add(guid);
		}

		/**
		 * Like the user handler, this returns true, and game avatar clicks record the fixed string
		 * "game".
		 */
		public boolean onGameAvatarClick() {
			return add("game");
		}
	}

	/**
	 * JUnit builds a new test instance for each test, so this list starts empty each time; the
	 * layer-type test clears it at the start of each pass.
	 */
	final Heard heard = new Heard();

	@Test
	public void feedShowsTheGroupsTaggedActivitiesNewestFirstUnderTheTitle() throws Exception {
		start(1);
		// All three activities carry tag t1, but only two are in group "cup". The feed opened with
		// both group and tag must therefore show exactly two rows.
		seed("Older race", "t1").group = "cup";
		seed("Newer race", "t1").group = "cup";
		seed("Not in the group", "t1");
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(GetSocial.PROPERTY_GROUP, "cup");
		properties.put(GetSocial.PROPERTY_TAGS, "t1");
		properties.put(GetSocial.PROPERTY_TITLE, "Cup races");
		GetSocial.getInstance().open(GetSocial.VIEW_ACTIVITIES, properties);
		List<? extends View> rows = rows(2);
		// The activity seeded second comes first, so newest first reverses the seeding order.
		assertTrue(rows.size() == 2 && text(rows.get(0)).contains("Newer race") && text(rows.get(1)).contains("Older race"));
		assertTrue(text(layer()).contains("Cup races"));
	}

	@Test
	public void likeLikesAndUnlikesTheCountOpensTheLikersAFailureUndoesItAndIsTrackedAsSdkError() throws Exception {
		start(1);
		String user = verifiedUser(GetSocial.getInstance(), "Ana").getUserIdentity().getGuid();
		FeedRoutes.Activity activity = seed("Like me", "t2");
		openFeed("t2");
		View row = rows(1).get(0);
		// The first click likes and the second unlikes. Each pass checks both the stub's likers
		// set and the row's "1 Like" text, so the server and the view must agree.
		for (boolean liked : new boolean[]{true, false}) {
			views(row, Like.class).get(0).performClick();
			settle();
			assertEquals(liked, activity.likers.contains(user));
			assertEquals(liked, text(row).contains("1 Like"));
			if (liked) {
				// Only while the activity is liked does the count open a user list showing the
				// liker. Back returns to the feed before the unlike click.
				views(row, Likes.class).get(0).performClick();
				awaitViews(AvatarView.class, 1);
				assertTrue(text(awaitViews(UserList.class, 1).get(0)).contains("Ana") && text(layer()).contains("1 Like"));
				GetSocial.getInstance().handleBackButtonPressed();
				settle();
			}
		}
		synchronized (Store.class) {
			// With the activity gone from the stub, the next like fails at the server.
			FeedRoutes.activities.remove(activity);
		}
		// The sdk_error count is taken before the failing click, so index errors is the first new
		// event.
		final int errors = CoreTest.events("sdk_error").size();
		views(row, Like.class).get(0).performClick();
		settle();
		// The failed like is rolled back: the likes count view is gone, because the activity has
		// zero likes again.
		assertTrue(views(row, Likes.class).isEmpty());
		assertEquals(Localisation.getStrings().ErrorGenericErrorOccurred, ShadowToast.getTextOfLatestToast());
		// The error shown to the player is tracked as sdk_error.
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return CoreTest.events("sdk_error").size() > errors;
			}
		});
		assertEquals("GenericErrorOccurred", new JSONObject(CoreTest.events("sdk_error").get(errors)).getJSONObject("properties").getString("error_key"));
	}

	@Test
	public void anActivityShowsItsCommentsLoadsOlderOnesAndPostsOne() throws Exception {
		start(1);
		verifiedUser(GetSocial.getInstance(), "Ana");
		FeedRoutes.Activity activity = seed("Discuss me", "t4");
		// Eleven comments are seeded as activities with no tag whose target is the seeded
		// activity.
		for (int i = 1; i <= 11; i++) {
			seed("Comment " + i, null).target = activity.guid;
		}
		GetSocial.getInstance().setOnUserGeneratedContentListener(new GetSocial.OnUserGeneratedContentListener() {
			// Only comments are altered, so a posted "Nice" must appear as "Nice!".
			public String onUserGeneratedContent(int type, String content) {
				return type == GetSocial.CONTENT_TYPE_COMMENT ? content + "!" : content;
			}
		});
		openFeed("t4");
		rows(1).get(0).performClick();
		// The activity row sits at index 0 and ten comments follow, starting at "Comment 2". The
		// oldest comment is left for "more comments", which brings the count to 12.
		assertTrue(text(rows(11).get(1)).contains("Comment 2"));
		GetSocial.getInstance().handleBackButtonPressed();
		// After going back, the row's Comments view opens the same comment list as clicking the
		// row did.
		views(rows(1).get(0), Comments.class).get(0).performClick();
		button(rows(11).get(0), Localisation.getStrings().CommentsMoreCommentsButton).performClick();
		assertTrue(text(rows(12).get(1)).contains("Comment 1"));

		views(layer(), EditText.class).get(0).setText("Nice");
		button(layer(), Localisation.getStrings().PostButton).performClick();
		settle();
		// After posting, the eleventh row (index 10) holds the new comment with the listener's
		// "!".
		assertTrue(text(rows(11).get(10)).contains("Nice!"));
		GetSocial.getInstance().handleBackButtonPressed();
		// 11 seeded comments plus the one posted give "12 Comments" on the feed row.
		assertTrue(text(awaitViews(Comments.class, 1).get(0)).contains("12 Comments"));
	}

	@Test
	public void buttonAndAvatarsReachTheGameOfflineTheyShowNoConnection() throws Exception {
		start(1);
		FeedRoutes.Activity byGame = seed("By the game", "t5");
		byGame.action = "open_cup";
		byGame.buttonText = "Race";
		// Newest first, this owned activity is row 0 and the game's activity is row 1. The three
		// clicks therefore give the user's guid, then "game", then the action.
		String maya = seed("By Maya", "t5").owner = user("Maya");
		GetSocial.getInstance().setOnActivityActionClickListener(heard);
		GetSocial.getInstance().setOnGameAvatarClickHandler(heard);
		GetSocial.getInstance().setOnUserAvatarClickHandler(heard);
		openFeed("t5");
		List<? extends View> rows = rows(2);
		views(rows.get(0), AvatarView.class).get(0).performClick();
		views(rows.get(1), AvatarView.class).get(0).performClick();
		button(rows.get(1), "Race").performClick();
		assertEquals(Arrays.asList(maya, "game", "open_cup"), heard);
		// The action click must also reach the server as a user_activity_action_click event.
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !CoreTest.events("user_activity_action_click").isEmpty();
			}
		});

		// Going offline shows the no-connection message in the layer itself. Like and Comments
		// each respond with that message as a toast.
		setOnline(false);
		assertTrue(text(layer()).contains(Localisation.getStrings().ErrorNoInternetConnection));
		for (Class<? extends View> type : Arrays.asList(Like.class, Comments.class)) {
			// The toast shadow is reset so that the latest toast comes from this click alone.
			ShadowToast.reset();
			views(rows.get(0), type).get(0).performClick();
			idle();
			assertEquals(Localisation.getStrings().ErrorNoInternetConnection, ShadowToast.getTextOfLatestToast());
		}
		setOnline(true);
		// Back online, the message is gone from the layer.
		assertFalse(text(layer()).contains(Localisation.getStrings().ErrorNoInternetConnection));
	}

	@Test
	public void toggleFollowFollowsAndUnfollowsAndLaterDataShowsIt() throws Exception {
		start(1);
		String user = verifiedUser(GetSocial.getInstance(), "Ana").getUserIdentity().getGuid();
		String maya = user("Maya");
		Entity entity = entity(maya, user);
		for (boolean following : new boolean[]{true, false}) {
			entity.toggleFollow(context);
			settle();
			// The stub stores a follow as "follower followed", joined by one space.
			assertEquals(following, Store.follows.contains(user + " " + maya));
			// Parsing the same entity again yields the same instance, so the toggled status shows
			// in later data without a fresh object.
			assertSame(entity, entity(maya, user));
			assertEquals(following, entity.getRelationshipStatus().isFollowing());
		}

		// A developer's entity carries no relationship status: toggling follows the developer.
		String developer = "dev00000000000000001";
		// The entity JSON is built by hand with a developer resource in place of a user, and it
		// has no relationship status.
		new ResourceFactory<Entity>(Entity.class, new JSONObject("{\"uri\": \"entities/" + developer + "\", \"data\": {\"developer\": {\"data\": "
				+ "{\"uri\": \"developers/" + developer + "\", \"data\": {\"guid\": \"" + developer + "\"}}}}}")).get(0).toggleFollow(context);
		settle();
		assertTrue(Store.follows.contains(user + " " + developer));
	}

	@Test
	public void onEachLayerTypeBackTakesOffTheTopViewCloseAndOpenCurrentRestoreTheSame() throws Exception {
		// Layer types 1 to 3 are each run through the same open, post, close, reopen and back
		// sequence.
		for (int layerType = 1; layerType <= 3; layerType++) {
			heard.clear();
			Activity game = start(layerType);
			GetSocial.getInstance().setOnLayerStateChangeListener(heard);
			int sessions = CoreTest.events("social_bar_session").size();
			openFeed("none");
			ContentView feed = awaitViews(Activities.class, 1).get(0);
			// Type 1 draws the layer in the game's own window and type 2 in the latest dialog's
			// window. Type 3 matches neither.
			assertEquals(layerType == 1, layer().getRootView() == game.getWindow().getDecorView());
			assertEquals(layerType == 2, ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getWindow().getDecorView() == layer().getRootView());
			button(feed, Localisation.getStrings().PostActivityButton).performClick();
			ContentView post = awaitViews(im.getsocial.sdk.UI.content.PostView.class, 1).get(0);

			// close removes the content views but keeps the stack, so VIEW_CURRENT brings back the
			// very same PostView instance.
			GetSocial.getInstance().close();
			settle();
			assertTrue(views(layer(), ContentView.class).isEmpty());
			GetSocial.getInstance().open(GetSocial.VIEW_CURRENT);
			assertSame(post, awaitViews(ContentView.class, 1).get(0));
			// Back returns true while a view could be taken off. Once the last view has closed it
			// returns false.
			assertTrue(GetSocial.getInstance().handleBackButtonPressed());
			assertSame(feed, awaitViews(ContentView.class, 1).get(0));
			assertTrue(GetSocial.getInstance().handleBackButtonPressed());
			settle();
			assertFalse(GetSocial.getInstance().handleBackButtonPressed());
			// Two open/close pairs: the first from open then close, the second from VIEW_CURRENT
			// then the final back.
			assertEquals(Arrays.asList("open", "close", "open", "close"), heard);
			// Each open-close span adds exactly one social_bar_session event.
			assertEquals(sessions + 2, CoreTest.events("social_bar_session").size());
		}
	}

	@Test
	public void theBackKeyOnThePopupLayerGoesBackThroughTheStackAndClosesOnTheLast() throws Exception {
		start(3);
		GetSocial.getInstance().setOnLayerStateChangeListener(heard);
		openFeed("none");
		ContentView feed = awaitViews(Activities.class, 1).get(0);
		button(feed, Localisation.getStrings().PostActivityButton).performClick();
		awaitViews(im.getsocial.sdk.UI.content.PostView.class, 1);
		for (int i = 0; i < 2; i++) {
			View window = layer().getRootView();
			// A back key down and up is dispatched to the popup layer's own window. The first
			// press pops the post view and the second closes the layer.
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			settle();
			assertEquals(i == 0 ? Arrays.asList(feed) : Arrays.asList(), views(layer(), ContentView.class));
		}
		assertEquals(Arrays.asList("open", "close"), heard);
		// After the key closes the layer, the feed can be opened again.
		openFeed("none");
		awaitViews(Activities.class, 1);
	}

	@Test
	public void eachViewShownReachesTheServerAsAContentSessionWithItsNameAndDuration() throws Exception {
		start(1);
		final int before = CoreTest.events("content_session").size();
		openFeed("none");
		button(awaitViews(Activities.class, 1).get(0), Localisation.getStrings().PostActivityButton).performClick();
		awaitViews(im.getsocial.sdk.UI.content.PostView.class, 1);
		GetSocial.getInstance().close();
		// The feed and the post view each end as one content_session event when the layer closes.
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return CoreTest.events("content_session").size() == before + 2;
			}
		});
		List<String> sources = new ArrayList<String>();
		for (String event : CoreTest.events("content_session").subList(before, before + 2)) {
			JSONObject properties = new JSONObject(event).getJSONObject("properties");
			assertTrue(properties.has("duration"));
			sources.add(properties.getString("source"));
		}
		// Events keep the order the views were shown, each with its source name and a duration.
		assertEquals(Arrays.asList("activities", "post"), sources);
	}

	@Test
	public void configurationChangesShowOnTheOpenScreen() throws Exception {
		start(1);
		GetSocial.getInstance().open(GetSocial.VIEW_ACTIVITIES, Collections.singletonMap(GetSocial.PROPERTY_TITLE, "Feed"));
		awaitViews(Activities.class, 1);
		Configuration configuration = GetSocial.getInstance().getConfiguration();
		// The header colour and text style are changed while the feed is already open. The title's
		// parent background and text colour must update without reopening.
		configuration.setColor(Property.HEADER, 0xFFAA0000);
		configuration.setTextStyle(Property.HEADER, Typeface.DEFAULT, 20f, 0xFF00AA00);
		TextView title = button(layer(), "Feed");
		assertEquals(0xFFAA0000, ((ColorDrawable) ((View) title.getParent()).getBackground()).getColor());
		assertEquals(0xFF00AA00, title.getCurrentTextColor());
	}

	@Test
	public void unityOpensTheFeedOnTheDialogLayer() throws Exception {
		unityAuthenticated(null);
		FeedRoutes.Activity activity = seed("Unity race", "t6");
		activity.action = "go";
		activity.buttonText = "Go";
		UnitySDK.getInstance().setOnLayerStateChangeListener(heard);
		UnitySDK.getInstance().setOnActivityActionClickListener(heard);
		UnitySDK.getInstance().setOnGameAvatarClickHandler(heard);
		UnitySDK.getInstance().setOnUserAvatarClickHandler(heard);
		String maya = seed("Unity rematch", "t6").owner = user("Maya");
		UnitySDK.getInstance().open(GetSocial.VIEW_ACTIVITIES, Collections.singletonMap(GetSocial.PROPERTY_TAGS, "t6"));
		List<? extends View> rows = rows(2);
		// Unity's open puts the layer in the latest dialog's window, with no layer type set.
		assertSame(ShadowDialog.getLatestDialog().getWindow().getDecorView(), layer().getRootView());
		button(rows.get(1), "Go").performClick();
		views(rows.get(1), AvatarView.class).get(0).performClick();
		views(rows.get(0), AvatarView.class).get(0).performClick();
		UnitySDK.getInstance().close();
		settle();
		// Row 1 is the game's activity, giving "go" and then "game"; row 0 belongs to the user.
		// The close that follows yields "close".
		assertEquals(Arrays.asList("open", "go", "game", maya, "close"), heard);
	}

	/** A resumed game with the given layer type, authenticated. */
	Activity start(int layerType) throws Exception {
		// The layer type goes on the configuration before the game is resumed and authenticated.
		GetSocial.getInstance(context).getConfiguration().setLayerType(layerType);
		Activity game = resumedGame();
		authenticated(KEY);
		return game;
	}

	static void openFeed(String tags) {
		// Tests with nothing seeded under the tag "none" use it to open a feed with no seeded
		// rows.
		GetSocial.getInstance().open(GetSocial.VIEW_ACTIVITIES, Collections.singletonMap(GetSocial.PROPERTY_TAGS, tags));
	}

	static Entity entity(String guid, String viewer) throws Exception {
		// Parses the stub's JSON for a user entity as a given viewer sees it, and returns the
		// first resource.
		return new ResourceFactory<Entity>(Entity.class, new JSONObject(FeedRoutes.userEntity(guid, viewer))).get(0);
	}

	static List<? extends View> rows(int count) throws Exception {
		// Waits for count activity rows and returns them in screen order.
		return awaitViews(im.getsocial.sdk.UI.components.Activity.class, count);
	}
}
