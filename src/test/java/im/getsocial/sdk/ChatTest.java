package im.getsocial.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Property;
import im.getsocial.sdk.UI.content.Chat;
import im.getsocial.sdk.UI.content.ChatList;
import im.getsocial.sdk.unity.GetSocialUnityActivity;
import im.getsocial.sdk.unity.UnitySDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.api.ChatRoutes;
import stub.api.Store;

public class ChatTest extends SdkTestCase {

	private Activity game;
	private String me;
	private final List<Integer> contentTypes = new ArrayList<Integer>();

	@Test
	public void chatIsEnabledOnceTheGameIsAuthenticated() throws Exception {
		assertFalse(GetSocial.getInstance(context).isChatEnabled());
		start(Robolectric.buildActivity(GetSocialUnityActivity.class).setup().get(), KEY);
		assertTrue(GetSocial.getInstance().isChatEnabled());
		assertTrue(UnitySDK.getInstance().isChatEnabled());
	}

	@Test
	public void aGameWithoutChatOpensNone() throws Exception {
		start(resumedGame(), QUIET_GAME_KEY);
		assertFalse(GetSocial.getInstance().isChatEnabled());
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT);
		settle();
		assertNull(find(root(), ChatList.class));
	}

	@Test
	public void theChatListShowsConversationsUnreadAndOpensOneWhichReadsIt() throws Exception {
		start(resumedGame(), KEY);
		ChatRoutes.say(Arrays.asList(user("Ann", null), me), "hello");
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT);
		View row = ((ViewGroup) ((ViewGroup) shown(ChatList.class, "hello").getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertTrue(texts(row).contains("Ann"));
		assertEquals(GetSocial.getInstance().getConfiguration().getColor(Property.LIST_ITEM_UNREAD), ((ColorDrawable) row.getBackground()).getColor());
		row.performClick();
		shown(Chat.class, "hello");
		assertEquals(0, ChatRoutes.unreadConversations(me));
	}

	@Test
	public void readingAConversationBringsTheServersUnreadCounts() throws Exception {
		game = resumedGame();
		String ann = user("Ann", null);
		String bob = user("Bob", null);
		synchronized (Store.class) {
			Store.users.get(ann).providerIds.put("test", "Ann");
		}
		ChatRoutes.say(Arrays.asList(bob, ann), "one");
		ChatRoutes.say(Arrays.asList(bob, ann), "two");
		NotificationsTest.Heard heard = new NotificationsTest.Heard();
		GetSocial.getInstance(context).setOnNotificationsChangeListener(heard);
		verifiedUser("Ann");
		await(heard.are("2 1"));
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT);
		((ViewGroup) ((ViewGroup) shown(ChatList.class, "two").getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		shown(Chat.class, "two");
		await(heard.are("2 0"));
		assertEquals(0, UnitySDK.getInstance().getNumberOfUnreadConversations());
	}

	@Test
	public void aChatWithAUserSendsThroughTheContentListenerNewestLast() throws Exception {
		start(resumedGame(), KEY);
		String ann = user("Ann", null);
		ChatRoutes.say(Arrays.asList(ann, me), "first");
		Chat chat = open(GetSocial.PROPERTY_USER_ID, ann, "first");
		send(chat, "hi");
		await(shows(chat, "hi!"));
		List<String> messages = texts(find(chat, ScrollView.class));
		assertEquals("hi!", messages.get(messages.size() - 1));
		assertEquals(Arrays.asList(GetSocial.CONTENT_TYPE_PRIVATE_CHAT_MESSAGE), contentTypes);
	}

	@Test
	public void whatAnotherUserSendsAppearsWhileTheChatIsShown() throws Exception {
		start(resumedGame(), KEY);
		String ann = user("Ann", null);
		Chat chat = open(GetSocial.PROPERTY_USER_ID, ann, "");
		settle();
		ChatRoutes.say(Arrays.asList(ann, me), "are you there");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(shows(chat, "are you there"));
	}

	@Test
	public void aProviderUserIdIsTurnedIntoAGuidAndTheTitleShown() throws Exception {
		start(resumedGame(), KEY);
		ChatRoutes.say(Arrays.asList(user("Ann", "fb-7"), me), "from ann");
		Map<String, String> properties = properties(GetSocial.PROPERTY_USER_ID, "fb-7");
		properties.put(GetSocial.PROPERTY_PROVIDER_ID, "facebook");
		properties.put(GetSocial.PROPERTY_TITLE, "Ann");
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT, properties);
		assertEquals("Ann", title(shown(Chat.class, "from ann")));
	}

	@Test
	public void aConversationIdOpensTheGroupAndAnUnknownOneNothing() throws Exception {
		start(resumedGame(), KEY);
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT, properties(GetSocial.PROPERTY_CONVERSATION_ID, "no-such-conversation"));
		settle();
		assertNull(find(root(), Chat.class));

		String group = ChatRoutes.say(Arrays.asList(user("Ann", null), me, user("Bob", null)), "hi all");
		send(open(GetSocial.PROPERTY_CONVERSATION_ID, group, "Ann: hi all"), "hey");
		settle();
		assertEquals(Arrays.asList(GetSocial.CONTENT_TYPE_GROUP_CHAT_MESSAGE), contentTypes);
	}

	@Test
	public void aRoomOpensThroughUnityWithItsTitleAndTakesPublicMessages() throws Exception {
		start(Robolectric.buildActivity(GetSocialUnityActivity.class).setup().get(), KEY);
		Map<String, String> properties = properties(GetSocial.PROPERTY_ROOM_NAME, "lobby");
		properties.put(GetSocial.PROPERTY_TITLE, "Lobby");
		UnitySDK.getInstance().open(GetSocial.VIEW_CHAT, properties);
		Chat chat = shown(Chat.class, "");
		assertEquals("Lobby", title(chat));
		settle();
		send(chat, "anyone?");
		await(shows(chat, "anyone?!"));
		assertEquals(Arrays.asList(GetSocial.CONTENT_TYPE_PUBLIC_CHAT_MESSAGE), contentTypes);
	}

	@Test
	public void anAvatarClickOpensAChatUnlessTheGameTakesIt() throws Exception {
		start(resumedGame(), KEY);
		final String ann = user("Ann", null);
		ChatRoutes.say(Arrays.asList(ann, me), "psst");
		final List<Boolean> take = new ArrayList<Boolean>(Arrays.asList(true));
		GetSocial.getInstance().setOnUserAvatarClickHandler(new GetSocial.OnUserAvatarClickHandler() {
			public boolean onUserAvatarClick(String guid) {
				return take.get(0);
			}
		});
		GetSocial.getInstance().onUserAvatarClickIntent(ann);
		settle();
		assertNull(find(root(), Chat.class));
		take.set(0, false);
		GetSocial.getInstance().onUserAvatarClickIntent(ann);
		shown(Chat.class, "psst");
	}

	@Test
	public void theUserIdComesFirstAndNeverOpensAChatWithOneself() throws Exception {
		start(resumedGame(), KEY);
		String ann = user("Ann", null);
		ChatRoutes.say(Arrays.asList(ann, me), "private");
		String group = ChatRoutes.say(Arrays.asList(ann, me, user("Bob", null)), "group");
		Map<String, String> properties = properties(GetSocial.PROPERTY_USER_ID, me.toUpperCase());
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT, properties);
		settle();
		assertNull(find(root(), Chat.class));

		properties.put(GetSocial.PROPERTY_USER_ID, ann);
		properties.put(GetSocial.PROPERTY_CONVERSATION_ID, group);
		properties.put(GetSocial.PROPERTY_ROOM_NAME, "lobby");
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT, properties);
		Chat chat = shown(Chat.class, "private");
		settle();
		assertFalse(texts(chat).contains("Ann: group"));
	}

	/** The game authenticated with the key, and a verified user signed in on the activity. */
	private void start(Activity activity, String key) throws Exception {
		game = activity;
		authenticated(key);
		me = user("Me", null);
		signIn(me);
		GetSocial.getInstance().setOnUserGeneratedContentListener(new GetSocial.OnUserGeneratedContentListener() {
			public String onUserGeneratedContent(int type, String text) {
				contentTypes.add(type);
				return text + "!";
			}
		});
	}

	private static String user(String name, String facebookId) {
		synchronized (Store.class) {
			Store.User user = Store.newUser();
			user.displayName = name;
			if (facebookId != null) {
				user.providerIds.put("facebook", facebookId);
			}
			return user.guid;
		}
	}

	private static Map<String, String> properties(String key, String value) {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(key, value);
		return properties;
	}

	private Chat open(String key, String value, String text) throws Exception {
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT, properties(key, value));
		return shown(Chat.class, text);
	}

	private static void send(Chat chat, String text) {
		find(chat, EditText.class).setText(text);
		find(chat, Button.class).performClick();
	}

	/** Waits for the view to be shown holding the text. */
	private <T extends ContentView> T shown(final Class<T> type, final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				T view = find(root(), type);
				return view != null && (text.isEmpty() || texts(view).contains(text));
			}
		});
		return find(root(), type);
	}

	private static Callable<Boolean> shows(final View view, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return texts(view).contains(text);
			}
		};
	}

	/** Unity's screens open in a dialog layer. */
	private View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (dialog != null && dialog.isShowing() ? dialog.getWindow() : game.getWindow()).getDecorView();
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** What the screen's header shows above the view. */
	private static String title(ContentView view) {
		ViewGroup window = (ViewGroup) view.getParent().getParent();
		return ((TextView) ((ViewGroup) window.getChildAt(0)).getChildAt(0)).getText().toString();
	}
}
