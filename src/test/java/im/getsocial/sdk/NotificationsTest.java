package im.getsocial.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.UI.components.NotificationList;
import im.getsocial.sdk.UI.content.ChatList;
import im.getsocial.sdk.UI.content.Notifications;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.unity.GetSocialUnityActivity;
import im.getsocial.sdk.unity.UnitySDK;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.api.ChatRoutes;
import stub.api.FeedRoutes;
import stub.api.NotificationRoutes;

public class NotificationsTest extends SdkTestCase {

	/** The last two numbers a notifications listener heard. */
	static class Heard implements GetSocial.OnNotificationsChangeListener {
		/**
		 * Volatile, so await's reads see the listener's latest write. Because each change
		 * overwrites the pair, a test must await each expected pair before the next change.
		 */
		volatile String numbers = "";

		public void onNotificationsChange(int unreadNotificationsCount, int unreadConversationsCount) {
			numbers = unreadNotificationsCount + " " + unreadConversationsCount;
		}

		/**
		 * Compares the whole string, e.g. counts 3 and 2 must match "3 2".
		 */
		Callable<Boolean> are(final String expected) {
			return new Callable<Boolean>() {
				public Boolean call() {
					return numbers.equals(expected);
				}
			};
		}
	}

	@Test
	public void withoutChatTheListShowsWhoDidWhatAndATapReadsItAndOpensTheActivity() throws Exception {
		resumedGame();
		// Uses the quiet game's key; with it the view shows a bare list, and no Notifications
		// container is found on the layer.
		GetSocial getSocial = verifiedUser(authenticated(QUIET_GAME_KEY), "Nell");
		Heard heard = new Heard();
		getSocial.setOnNotificationsChangeListener(heard);
		String user = getSocial.getUserIdentity().getGuid();
		String ann = user("Ann");
		// The activity is owned by the player and liked by Ann, so the like notification can open
		// it.
		FeedRoutes.Activity lap = seed("My best lap", null);
		lap.owner = user;
		lap.likers.add(ann);
		NotificationRoutes.notify(user, "follow", ann, null, null);
		// The like carries the activity in the form that activity() builds.
		NotificationRoutes.notify(user, "like", ann, lap.guid, activity(lap));

		getSocial.open(GetSocial.VIEW_NOTIFICATIONS);
		List<View> rows = rows(2);
		// Both notifications are unread and there are no conversations.
		await(heard.are("2 0"));
		assertTrue(views(layer(), Notifications.class).isEmpty());
		assertTrue(views(layer(), im.getsocial.sdk.UI.content.Activity.class).isEmpty());
		assertTrue(text(layer()).contains("Ann liked your activity"));
		// The unread row colour is read from the configuration rather than fixed, so the test
		// follows the configured theme.
		int unread = getSocial.getConfiguration().getColor(Property.LIST_ITEM_UNREAD);
		assertEquals(unread, ((ColorDrawable) rows.get(0).getBackground()).getColor());

		// Tapping the first row marks it read (unread drops from 2 to 1) and opens its activity,
		// while the second row keeps the unread colour.
		rows.get(0).performClick();
		await(heard.are("1 0"));
		assertTrue(text(awaitViews(im.getsocial.sdk.UI.content.Activity.class, 1).get(0)).contains("My best lap"));
		assertEquals(getSocial.getConfiguration().getColor(Property.LIST_ITEM_READ), ((ColorDrawable) rows.get(0).getBackground()).getColor());
		assertEquals(unread, ((ColorDrawable) rows.get(1).getBackground()).getColor());
	}

	@Test
	public void theCenterCountsUnreadNotificationsAndConversationsOfTheVerifiedUser() throws Exception {
		GetSocial getSocial = authenticated(KEY);
		Heard heard = new Heard();
		getSocial.setOnNotificationsChangeListener(heard);
		String user = verifiedUser(getSocial, "Nora").getUserIdentity().getGuid();
		// Once the push registration is in, the player is away while others write to them.
		await(() -> NotificationRoutes.pushToken(user) != null);
		getSocial.clearUserIdentity("test", null, null);
		await(() -> getSocial.getUserIdentity() == null);
		NotificationRoutes.notify(user, "follow", user("Cy"), null, null);
		ChatRoutes.say(Arrays.asList(user("Di"), user), "hi");
		ChatRoutes.say(Arrays.asList(user("Ed"), user), "hello");
		// Verifying Nora again loads the counts that built up while she was away.
		verifiedUser(getSocial, "Nora");
		await(heard.are("3 2"));
		// UnitySDK's getters report the same counts as the listener.
		assertEquals(3, UnitySDK.getInstance().getNumberOfUnreadNotifications());
		assertEquals(2, UnitySDK.getInstance().getNumberOfUnreadConversations());

		getSocial.clearUserIdentity("test", null, null);
		// Clearing the identity resets both counts to zero.
		await(heard.are("0 0"));
	}

	@Test
	public void withChatTheViewShowsNotificationsAndConversationsOneAtATime() throws Exception {
		resumedGame();
		// With KEY's game, the view has a segment for chats, and only the notification list is
		// shown at first.
		verifiedUser("Nick").open(GetSocial.VIEW_NOTIFICATIONS);
		awaitViews(Notifications.class, 1);
		assertEquals(1, views(layer(), NotificationList.class).size());
		assertTrue(views(layer(), ChatList.class).isEmpty());
		// views() counts only shown views, so after the tap the hidden notification list counts as
		// none.
		button(layer(), Localisation.getStrings().NotificationsChatsSegment).performClick();
		assertTrue(views(layer(), NotificationList.class).isEmpty());
		assertEquals(1, views(layer(), ChatList.class).size());
	}

	@Test
	public void aVerifiedUserRegistersForPushAndATappedPushOpensTheNotifications() throws Exception {
		resumedGame();
		// Resuming the game has logged something under the ConfigurationHelper tag.
		assertFalse(ShadowLog.getLogsForTag("ConfigurationHelper").isEmpty());
		GetSocial getSocial = verifiedUser("Ned");
		final String user = getSocial.getUserIdentity().getGuid();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return NotificationRoutes.pushToken(user) != null;
			}
		});

		// A plain MAIN intent without the push extra opens nothing; settle gives it time to do so
		// if it were going to.
		getSocial.onNewIntent(new Intent(Intent.ACTION_MAIN));
		settle();
		assertTrue(views(layer(), NotificationList.class).isEmpty());
		// The event count is taken before the push, so the wait below passes only on a newly
		// tracked opening.
		final int tracked = CoreTest.events("push_notification_opened").size();
		getSocial.onNewIntent(push());
		awaitViews(NotificationList.class, 1);
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return CoreTest.events("push_notification_opened").size() > tracked;
			}
		});
	}

	@Test
	public void throughUnityAPushThatStartedTheGameOpensOnceTheUserIsVerified() throws Exception {
		// The Unity activity starts with a push before any player is verified, and nothing opens
		// until one is.
		ActivityController<GetSocialUnityActivity> game = unityAuthenticated(push());
		Heard heard = new Heard();
		UnitySDK.getInstance().setOnNotificationsChangeListener(heard);
		settle();
		assertTrue(views(layer(), NotificationList.class).isEmpty());

		String user = verifiedUser(GetSocial.getInstance(), "Nat").getUserIdentity().getGuid();
		View shown = awaitViews(NotificationList.class, 1).get(0);
		NotificationRoutes.notify(user, "follow", user("Di"), null, null);
		// A push while the list is shown replaces it with a new list, which another() tells apart
		// by identity.
		game.newIntent(push());
		shown = another(shown);
		await(heard.are("1 0"));
		// Opening the view from Unity also replaces the list shown.
		UnitySDK.getInstance().open(GetSocial.VIEW_NOTIFICATIONS);
		another(shown);
	}

	@Test
	public void aLoginThePlayerCancelledOpensNothingWhenALaterOneIsAnswered() throws Exception {
		resumedGame();
		GetSocial getSocial = authenticated(KEY);
		// The listener does nothing, so the first open's login request is never answered.
		getSocial.setOnLoginRequestListener(new GetSocial.OnLoginRequestListener() {
			public void onLoginRequest() {
			}
		});
		getSocial.open(GetSocial.VIEW_NOTIFICATIONS);
		idle();
		// Only this second open is answered by the verification; a single back press then leaves
		// no Notifications view, so the first open added none.
		getSocial.open(GetSocial.VIEW_NOTIFICATIONS);
		verifiedUser(getSocial, "Una");
		awaitViews(Notifications.class, 1);
		settle();
		getSocial.handleBackButtonPressed();
		assertTrue(views(layer(), Notifications.class).isEmpty());
	}

	private static Intent push() {
		// The tests use this MAIN intent with a "getsocial_type" extra as a tapped push.
		return new Intent(Intent.ACTION_MAIN).putExtra("getsocial_type", "follow");
	}

	/** The activity as a like notification carries it to its owner, as resources.Activity parses it. */
	private static String activity(FeedRoutes.Activity activity) {
		// For guid g, the activity is at "activities/g", with its basic data at ".../basic", a
		// likes count of 1 and a like status of false for the owner.
		String uri = "activities/" + activity.guid;
		return "{'uri':'" + uri + "','data':{'activity':{'uri':'" + uri + "/basic','data':{'guid':'" + activity.guid + "','created_date':" + activity.date + ",'properties':{'text':'" + activity.text + "'}}},"
				+ "'relations':{'data':{'owner':{'user':{'data':{'user':{'uri':'userlists/" + activity.owner + "','data':{'guid':'" + activity.owner + "'}}}}}}},"
				+ "'likesCount':{'uri':'" + uri + "/likes','data':{'count':1}},'likeStatus':{'uri':'" + uri + "/likes/" + activity.owner + "','data':{'liked':false}}}}";
	}

	/** Waits until the notification list shows that many rows. */
	private static List<View> rows(final int count) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls until at least count rows exist, then reads them again, so more than count
				// rows can be returned.
				return described("Notification Item").size() >= count;
			}
		});
		return described("Notification Item");
	}

	/** Waits until a notification list other than the one shown is shown, and returns it. */
	private static View another(final View shown) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<NotificationList> lists = views(layer(), NotificationList.class);
				// Uses identity, not equality, so only a newly created list passes.
				return !lists.isEmpty() && lists.get(0) != shown;
			}
		});
		return views(layer(), NotificationList.class).get(0);
	}
}
