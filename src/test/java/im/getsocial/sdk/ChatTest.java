/*
 * Robolectric tests of the chat views. Each test starts or resumes a game, authenticates it and
 * verifies a fresh player through start, and seeds conversations on the stub server with
 * ChatRoutes.say. It then opens chats by user id, provider id, conversation id or room name and
 * waits on the shown views. The content listener set in start records each message type and
 * appends "!", so a posted text shows that it passed through the listener.
 */
package im.getsocial.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import stub.api.ChatRoutes;
import stub.api.Store;

public class ChatTest extends SdkTestCase {

	/**
	 * The guid of the player verified by start; tests put it among a conversation's members.
	 */
	private String me;
	/**
	 * The content types the game's listener was given, in the order the messages were sent.
	 */
	private final List<Integer> contentTypes = new ArrayList<Integer>();

	@Test
	public void chatIsEnabledOnceTheGameIsAuthenticated() throws Exception {
		// Chat is off before any authentication.
		assertFalse(GetSocial.getInstance(context).isChatEnabled());
		Robolectric.buildActivity(GetSocialUnityActivity.class).setup();
		start(KEY);
		assertTrue(GetSocial.getInstance().isChatEnabled());
		assertTrue(UnitySDK.getInstance().isChatEnabled());
	}

	@Test
	public void aGameWithoutChatOpensNone() throws Exception {
		resumedGame();
		start(QUIET_GAME_KEY);
		assertFalse(GetSocial.getInstance().isChatEnabled());
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT);
		// Lets pending work run, so an empty result means nothing opened rather than nothing
		// opened yet.
		settle();
		assertTrue(views(layer(), ChatList.class).isEmpty());
	}

	@Test
	public void theChatListShowsConversationsUnreadAndOpensOneWhichReadsIt() throws Exception {
		resumedGame();
		start(KEY);
		ChatRoutes.say(Arrays.asList(user("Ann"), me), "hello");
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT);
		// The list's first child, then its first child, then that one's first child is the first
		// conversation row.
		View row = ((ViewGroup) ((ViewGroup) shown(ChatList.class, "hello").getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertTrue(text(row).contains("Ann"));
		// A row for an unread conversation takes the configured unread list-item color.
		assertEquals(GetSocial.getInstance().getConfiguration().getColor(Property.LIST_ITEM_UNREAD), ((ColorDrawable) row.getBackground()).getColor());
		row.performClick();
		shown(Chat.class, "hello");
		// Opening the conversation marks it read on the stub server.
		assertEquals(0, ChatRoutes.unreadConversations(me));
	}

	@Test
	public void readingAConversationBringsTheServersUnreadCounts() throws Exception {
		resumedGame();
		String ann = user("Ann");
		String bob = user("Bob");
		// The stub store is shared with server threads, so it is changed under its class lock.
		// This gives this Ann the provider id "Ann" under "test", the name verifiedUser is called
		// with below.
		synchronized (Store.class) {
			Store.users.get(ann).providerIds.put("test", "Ann");
		}
		ChatRoutes.say(Arrays.asList(bob, ann), "one");
		ChatRoutes.say(Arrays.asList(bob, ann), "two");
		NotificationsTest.Heard heard = new NotificationsTest.Heard();
		GetSocial.getInstance(context).setOnNotificationsChangeListener(heard);
		verifiedUser("Ann");
		// Both messages are in one conversation. The second number, 1, drops to 0 once that
		// conversation is read, matching the unread-conversation count checked at the end.
		await(heard.are("2 1"));
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT);
		((ViewGroup) ((ViewGroup) shown(ChatList.class, "two").getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		shown(Chat.class, "two");
		await(heard.are("2 0"));
		assertEquals(0, UnitySDK.getInstance().getNumberOfUnreadConversations());
	}

	@Test
	public void aChatWithAUserSendsThroughTheContentListenerNewestLast() throws Exception {
		resumedGame();
		start(KEY);
		String ann = user("Ann");
		ChatRoutes.say(Arrays.asList(ann, me), "first");
		Chat chat = open(GetSocial.PROPERTY_USER_ID, ann, "first");
		send(chat, "hi");
		await(shows(chat, "hi!"));
		// The sent message, changed to "hi!" by the listener, is the scroll view's last line.
		assertTrue(text(views(chat, ScrollView.class).get(0)).endsWith("\nhi!\n"));
		assertEquals(Arrays.asList(GetSocial.CONTENT_TYPE_PRIVATE_CHAT_MESSAGE), contentTypes);
	}

	@Test
	public void whatAnotherUserSendsAppearsWhileTheChatIsShown() throws Exception {
		resumedGame();
		start(KEY);
		String ann = user("Ann");
		Chat chat = open(GetSocial.PROPERTY_USER_ID, ann, "");
		settle();
		ChatRoutes.say(Arrays.asList(ann, me), "are you there");
		// Moves the main looper's clock five seconds ahead, so work the shown chat posts with a
		// delay of up to that long runs and the new message can appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(shows(chat, "are you there"));
	}

	@Test
	public void aProviderUserIdIsTurnedIntoAGuidAndTheTitleShown() throws Exception {
		resumedGame();
		start(KEY);
		String ann = user("Ann");
		// The user id fb-7 together with the facebook provider resolves to Ann's guid, which her
		// earlier message in the opened chat confirms.
		Store.users.get(ann).providerIds.put("facebook", "fb-7");
		ChatRoutes.say(Arrays.asList(ann, me), "from ann");
		Map<String, String> properties = properties(GetSocial.PROPERTY_USER_ID, "fb-7");
		properties.put(GetSocial.PROPERTY_PROVIDER_ID, "facebook");
		properties.put(GetSocial.PROPERTY_TITLE, "Ann");
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT, properties);
		assertEquals("Ann", title(shown(Chat.class, "from ann")));
	}

	@Test
	public void aConversationIdOpensTheGroupAndAnUnknownOneNothing() throws Exception {
		resumedGame();
		start(KEY);
		// An id the server does not know opens no chat.
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT, properties(GetSocial.PROPERTY_CONVERSATION_ID, "no-such-conversation"));
		settle();
		assertTrue(views(layer(), Chat.class).isEmpty());

		String group = ChatRoutes.say(Arrays.asList(user("Ann"), me, user("Bob")), "hi all");
		// In a group, each message shows its sender's name before the text.
		send(open(GetSocial.PROPERTY_CONVERSATION_ID, group, "Ann: hi all"), "hey");
		settle();
		assertEquals(Arrays.asList(GetSocial.CONTENT_TYPE_GROUP_CHAT_MESSAGE), contentTypes);
	}

	@Test
	public void aRoomOpensThroughUnityWithItsTitleAndTakesPublicMessages() throws Exception {
		Robolectric.buildActivity(GetSocialUnityActivity.class).setup();
		start(KEY);
		Map<String, String> properties = properties(GetSocial.PROPERTY_ROOM_NAME, "lobby");
		properties.put(GetSocial.PROPERTY_TITLE, "Lobby");
		UnitySDK.getInstance().open(GetSocial.VIEW_CHAT, properties);
		// An empty text matches any chat, so this only waits for the view to exist.
		Chat chat = shown(Chat.class, "");
		assertEquals("Lobby", title(chat));
		// Lets pending work finish before sending.
		settle();
		send(chat, "anyone?");
		await(shows(chat, "anyone?!"));
		assertEquals(Arrays.asList(GetSocial.CONTENT_TYPE_PUBLIC_CHAT_MESSAGE), contentTypes);
	}

	@Test
	public void anAvatarClickOpensAChatUnlessTheGameTakesIt() throws Exception {
		resumedGame();
		start(KEY);
		final String ann = user("Ann");
		ChatRoutes.say(Arrays.asList(ann, me), "psst");
		// A one-element list holds the handler's answer, so the test can change it after the
		// anonymous class has captured the list.
		final List<Boolean> take = new ArrayList<Boolean>(Arrays.asList(true));
		GetSocial.getInstance().setOnUserAvatarClickHandler(new GetSocial.OnUserAvatarClickHandler() {
			public boolean onUserAvatarClick(String guid) {
				return take.get(0);
			}
		});
		// The handler returns true and takes the click, so no chat opens.
		GetSocial.getInstance().onUserAvatarClickIntent(ann);
		settle();
		assertTrue(views(layer(), Chat.class).isEmpty());
		take.set(0, false);
		GetSocial.getInstance().onUserAvatarClickIntent(ann);
		shown(Chat.class, "psst");
	}

	@Test
	public void theUserIdComesFirstAndNeverOpensAChatWithOneself() throws Exception {
		resumedGame();
		start(KEY);
		String ann = user("Ann");
		ChatRoutes.say(Arrays.asList(ann, me), "private");
		String group = ChatRoutes.say(Arrays.asList(ann, me, user("Bob")), "group");
		// The player's own guid in upper case still counts as oneself, so no chat opens.
		Map<String, String> properties = properties(GetSocial.PROPERTY_USER_ID, me.toUpperCase());
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT, properties);
		settle();
		assertTrue(views(layer(), Chat.class).isEmpty());

		properties.put(GetSocial.PROPERTY_USER_ID, ann);
		properties.put(GetSocial.PROPERTY_CONVERSATION_ID, group);
		properties.put(GetSocial.PROPERTY_ROOM_NAME, "lobby");
		// With user id, conversation id and room name all set, the user id wins and the private
		// chat with Ann opens.
		GetSocial.getInstance().open(GetSocial.VIEW_CHAT, properties);
		Chat chat = shown(Chat.class, "private");
		settle();
		// Waiting first lets any group message load, so its absence means the group was not
		// opened.
		assertFalse(text(chat).contains("Ann: group"));
	}

	/** The game authenticated with the key, and a new player of its own verified. */
	private void start(String key) throws Exception {
		// A random name gives each test a new player; authenticated returns the GetSocial instance
		// that verifiedUser works on.
		me = verifiedUser(authenticated(key), "Me " + UUID.randomUUID()).getUserIdentity().getGuid();
		GetSocial.getInstance().setOnUserGeneratedContentListener(new GetSocial.OnUserGeneratedContentListener() {
			public String onUserGeneratedContent(int type, String text) {
				contentTypes.add(type);
				// The appended "!" marks texts that went through the listener.
				return text + "!";
			}
		});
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
		// Types into the chat's first text field and clicks its first button.
		views(chat, EditText.class).get(0).setText(text);
		views(chat, Button.class).get(0).performClick();
	}

	/** Waits for the view to be shown holding the text. */
	private <T extends ContentView> T shown(final Class<T> type, final String text) throws Exception {
		// Polls until the layer's first view of the type contains the text; an empty text matches
		// as soon as the view exists.
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<T> shown = views(layer(), type);
				return !shown.isEmpty() && text(shown.get(0)).contains(text);
			}
		});
		return views(layer(), type).get(0);
	}

	private static Callable<Boolean> shows(final View view, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text(view).contains(text);
			}
		};
	}

	/** What the screen's header shows above the view. */
	private static String title(ContentView view) {
		// The view's grandparent is the screen window, and the first child of its first child is
		// the header text.
		ViewGroup window = (ViewGroup) view.getParent().getParent();
		return ((TextView) ((ViewGroup) window.getChildAt(0)).getChildAt(0)).getText().toString();
	}
}
