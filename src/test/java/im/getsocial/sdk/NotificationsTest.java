package im.getsocial.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.UI.components.NotificationList;
import im.getsocial.sdk.UI.content.ChatList;
import im.getsocial.sdk.UI.content.Notifications;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;
import im.getsocial.sdk.unity.GetSocialUnityActivity;
import im.getsocial.sdk.unity.UnitySDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.api.ChatRoutes;
import stub.api.NotificationRoutes;
import stub.api.Store;

public class NotificationsTest extends SdkTestCase {

	/** The last two numbers a notifications listener heard. */
	static class Heard implements GetSocial.OnNotificationsChangeListener {
		volatile String numbers = "";

		public void onNotificationsChange(int unreadNotificationsCount, int unreadConversationsCount) {
			numbers = unreadNotificationsCount + " " + unreadConversationsCount;
		}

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
		Activity game = resumedGame();
		GetSocial getSocial = authenticated(QUIET_GAME_KEY);
		Heard heard = new Heard();
		getSocial.setOnNotificationsChangeListener(heard);
		String user = user();
		String ann = actor("Ann");
		NotificationRoutes.notify(user, "follow", ann, null, null);
		NotificationRoutes.notify(user, "like", ann, "a1", activity("a1"));
		signIn(user);
		await(heard.are("2 0"));

		getSocial.open(GetSocial.VIEW_NOTIFICATIONS);
		List<View> rows = await(game, "Notification Item", 1);
		assertTrue(find(game, Notifications.class).isEmpty());
		assertTrue(find(game, im.getsocial.sdk.UI.content.Activity.class).isEmpty());
		assertEquals(1, await(game, "Ann liked your activity", 0).size());
		int unread = getSocial.getConfiguration().getColor(Property.LIST_ITEM_UNREAD);
		assertEquals(unread, ((ColorDrawable) rows.get(0).getBackground()).getColor());

		rows.get(0).performClick();
		await(heard.are("1 0"));
		assertEquals(1, find(game, im.getsocial.sdk.UI.content.Activity.class).size());
		assertEquals(getSocial.getConfiguration().getColor(Property.LIST_ITEM_READ), ((ColorDrawable) rows.get(0).getBackground()).getColor());
		assertEquals(unread, ((ColorDrawable) rows.get(1).getBackground()).getColor());
	}

	@Test
	public void theCenterCountsUnreadNotificationsAndConversations() throws Exception {
		GetSocial getSocial = authenticated(KEY);
		Heard heard = new Heard();
		getSocial.setOnNotificationsChangeListener(heard);
		String user = user();
		NotificationRoutes.notify(user, "follow", actor("Cy"), null, null);
		ChatRoutes.say(java.util.Arrays.asList(actor("Di"), user), "hi");
		ChatRoutes.say(java.util.Arrays.asList(actor("Ed"), user), "hello");
		signIn(user);
		await(heard.are("3 2"));
		assertEquals(3, UnitySDK.getInstance().getNumberOfUnreadNotifications());
		assertEquals(2, UnitySDK.getInstance().getNumberOfUnreadConversations());

		Session.getInstance().put(Session.Entity.Type.USER, null, null);
		await(heard.are("0 0"));
	}

	@Test
	public void withChatTheViewShowsNotificationsAndConversationsOneAtATime() throws Exception {
		Activity game = resumedGame();
		authenticated(KEY);
		signIn(user());
		GetSocial.getInstance().open(GetSocial.VIEW_NOTIFICATIONS);
		await(game, Notifications.class, 1);
		View list = find(game, NotificationList.class).get(0);
		View chats = find(game, ChatList.class).get(0);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, chats.getVisibility());
		await(game, "Chats", 0).get(0).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, chats.getVisibility());
	}

	@Test
	public void aVerifiedUserRegistersForPushAndATappedPushOpensTheNotifications() throws Exception {
		Activity game = resumedGame();
		assertFalse(ShadowLog.getLogsForTag("ConfigurationHelper").isEmpty());
		GetSocial getSocial = authenticated(KEY);
		final String user = user();
		signIn(user);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return NotificationRoutes.pushToken(user) != null;
			}
		});

		getSocial.onNewIntent(new Intent(Intent.ACTION_MAIN));
		settle();
		assertTrue(find(game, NotificationList.class).isEmpty());
		final int tracked = CoreTest.events("push_notification_opened").size();
		getSocial.onNewIntent(push());
		await(game, NotificationList.class, 1);
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return CoreTest.events("push_notification_opened").size() > tracked;
			}
		});
	}

	@Test
	public void throughUnityAPushThatStartedTheGameOpensOnceTheUserIsVerified() throws Exception {
		ActivityController<GetSocialUnityActivity> controller = Robolectric.buildActivity(GetSocialUnityActivity.class, push()).setup();
		GetSocialUnityActivity game = controller.get();
		idle();
		Heard heard = new Heard();
		UnitySDK.getInstance().setOnNotificationsChangeListener(heard);
		UnitySDK.getInstance().authenticateGame(KEY, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return UnitySDK.getInstance().isGameAuthenticated();
			}
		});
		settle();
		assertTrue(find(game, NotificationList.class).isEmpty());

		String user = user();
		NotificationRoutes.notify(user, "follow", actor("Di"), null, null);
		signIn(user);
		await(heard.are("1 0"));
		await(game, NotificationList.class, 1);
		controller.newIntent(push());
		await(game, NotificationList.class, 2);
		UnitySDK.getInstance().open(GetSocial.VIEW_NOTIFICATIONS);
		await(game, NotificationList.class, 3);
	}

	@Test
	public void aLoginThePlayerCancelledOpensNothingWhenALaterOneIsAnswered() throws Exception {
		Activity game = resumedGame();
		final GetSocial getSocial = authenticated(KEY);
		getSocial.setOnLoginRequestListener(new GetSocial.OnLoginRequestListener() {
			public void onLoginRequest() {
			}
		});
		getSocial.open(GetSocial.VIEW_NOTIFICATIONS);
		idle();
		getSocial.open(GetSocial.VIEW_NOTIFICATIONS);
		idle();
		getSocial.verifyUserIdentity("test", AuthPluginUtils.createMap("Una", "token", null, 0), null);
		await(game, Notifications.class, 1);
		settle();
		assertEquals(1, find(game, Notifications.class).size());
	}

	private static Intent push() {
		return new Intent(Intent.ACTION_MAIN).putExtra("getsocial_type", "like").putExtra("getsocial_target", "a1");
	}

	private static String user() {
		synchronized (Store.class) {
			return Store.newUser().guid;
		}
	}

	private static String actor(String name) {
		synchronized (Store.class) {
			Store.User actor = Store.newUser();
			actor.displayName = name;
			return actor.guid;
		}
	}


	/** The text of an activity of someone else's, as resources.Activity parses it. */
	private static String activity(String id) {
		return "{'uri':'activities/" + id + "','data':{'activity':{'uri':'activities/" + id + "/basic','data':{'guid':'" + id + "','created_date':1}},"
				+ "'relations':{'data':{'owner':{'user':{'data':{'user':{'uri':'owners/" + id + "','data':{'guid':'o'}}}}}}},"
				+ "'likesCount':{'uri':'likes/" + id + "','data':{'count':1}},'likeStatus':{'uri':'like/" + id + "','data':{}}}}";
	}

	/** Waits until the screen shows more than that many views with the text or description. */
	private static List<View> await(final Activity game, final String text, final int more) throws Exception {
		final ArrayList<View> views = new ArrayList<View>();
		await(new Callable<Boolean>() {
			public Boolean call() {
				views.clear();
				for (View root : roots(game)) {
					root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
				}
				return views.size() > more;
			}
		});
		return views;
	}

	private static void await(final Activity game, final Class<?> type, final int count) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return find(game, type).size() == count;
			}
		});
	}

	private static <T> List<T> find(Activity game, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (View root : roots(game)) {
			collect(root, type, found);
		}
		return found;
	}

	/** The game's window and the dialog that Unity's layer type shows screens in. */
	private static List<View> roots(Activity game) {
		List<View> roots = new ArrayList<View>();
		roots.add(game.getWindow().getDecorView());
		if (ShadowDialog.getLatestDialog() != null) {
			roots.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		}
		return roots;
	}

	private static <T> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
