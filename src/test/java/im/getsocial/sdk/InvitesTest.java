/*
 * Tests for invite providers, invite texts and images, tracked invite events and referral links,
 * using the recording Plugin registered as "mine" and the test itself as InviteFriendsListener.
 * callsBefore and eventsBefore are read when the test instance is built, so calls() and events()
 * see only this test's part of the stub's shared lists. Plugin.invited waits for the next hand-off
 * and clears it, so each invite must be read before the next one is made. linkOnAnotherDevice
 * makes a referral link and then wipes the saved session and restarts, so the link's holder starts
 * with nothing saved.
 */
package im.getsocial.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import im.getsocial.sdk.UI.content.UserList;
import im.getsocial.sdk.operations.GetUserList;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.unity.GetSocialUnityActivity;
import im.getsocial.sdk.unity.UnityInvitePlugin;
import im.getsocial.sdk.unity.UnitySDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.*;

import stub.api.CoreRoutes;
import stub.api.FeedRoutes;
import stub.api.InviteRoutes;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitesTest extends SdkTestCase implements GetSocial.InviteFriendsListener {

	static final String PLUGIN_IMAGE_URL = "https://api2.testing.gramble.com/invite-images/00aa00.png";
	/**
	 * Pixel colours the tests expect at (0, 0) of the game's default invite image and of the image
	 * at PLUGIN_IMAGE_URL.
	 */
	static final int GAME_IMAGE = 0xFF2266CC, PLUGIN_IMAGE = 0xFF00AA00;

	/** A game's own invite plugin, for Android or Unity; it keeps what it is handed. */
	static class Plugin extends InvitePlugin implements UnityInvitePlugin {
		/**
		 * When these are left null, the SDK falls back to the game's own subject and image.
		 */
		String imageUrl, subject;
		/**
		 * got is read by invited() in a polling await and cleared after each read.
		 */
		volatile Object[] got;
		volatile InviteFriendsObserver callback;

		public void inviteFriends(Context context, String subject, String text, String url, Bitmap image, InviteFriendsObserver callback) {
			this.callback = callback;
			got = new Object[]{subject, text, url, image};
		}

		public void inviteFriends(Context context, String subject, String text, String image, InviteFriendsObserver callback) {
			this.callback = callback;
			// The Unity variant takes the image as a string and has no URL parameter, so slot 2 is
			// null here.
			got = new Object[]{subject, text, null, image};
		}

		public boolean isAvailableForDevice(Context context) {
			return true;
		}

		public String getInviteImageUrl() {
			return imageUrl;
		}

		public String getInviteSubject() {
			return subject;
		}

		/** subject, text, referral URL, image */
		Object[] invited() throws Exception {
			await(() -> got != null);
			Object[] result = got;
			// Clearing got makes the next invited() wait for a new hand-off instead of returning
			// the last one.
			got = null;
			return result;
		}
	}

	/** What this test heard as the game's InviteFriendsListener. */
	final List<Integer> invited = new Vector<Integer>();

	public void onInviteFriendsIntent() {
		// The intent is recorded as 0. For example, a click then a completion with two friends
		// gives [0, 2].
		invited.add(0);
	}

	public void onInvitedFriends(int count) {
		invited.add(count);
	}

	/**
	 * Both lists are shared across tests, so their sizes at construction mark where this test's
	 * entries begin.
	 */
	final int callsBefore = InviteRoutes.calls().size(), eventsBefore = CoreRoutes.events().size();

	/** This test's referral URLs made and invites sent and received. */
	List<String> calls() {
		List<String> all = InviteRoutes.calls();
		return all.subList(callsBefore, all.size());
	}

	/** This test's invite events, each as "event provider source total error". */
	List<String> events() throws Exception {
		List<String> found = new ArrayList<String>();
		List<String> all = CoreRoutes.events();
		for (String event : all.subList(eventsBefore, all.size())) {
			// opt returns null for a missing property, which shows up as "null" in the joined
			// string.
			JSONObject json = new JSONObject(event), p = json.getJSONObject("properties");
			if (json.getString("event").startsWith("invite_")) {
				found.add(json.get("event") + " " + p.opt("provider") + " " + p.opt("source") + " " + p.opt("total") + " " + p.opt("error"));
			}
		}
		return found;
	}

	GetSocial game(Plugin plugin) throws Exception {
		GetSocial getSocial = authenticated(KEY);
		getSocial.registerPlugin("mine", plugin);
		getSocial.setInviteFriendsListener(this);
		return getSocial;
	}

	@Test
	public void gamePluginsAndSharePluginsAreSupportedWhereAvailable() throws Exception {
		GetSocial getSocial = game(new Plugin());
		settle();
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"), new ResolveInfo());
		// Adding a resolvable send intent for a package makes that share provider available, and
		// it is listed before the game's plugin.
		assertArrayEquals(new String[]{"whatsapp", "mine"}, getSocial.getSupportedInviteProviders());

		// With no subject given, the game's subject is used, and [APP_NAME] in the text becomes
		// the game's name.
		getSocial.inviteFriendsUsingProvider("whatsapp", null, "Join me in [APP_NAME]", null, null);
		// Share providers report -1 as their invited count.
		await(() -> invited.contains(-1));
		// The started activity carries the share intent itself as EXTRA_INTENT.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", share.getPackage());
		assertEquals("Race me in Sky Racers", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Join me in Sky Racers", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pluginReportsAreTrackedAndToldAndAnUnknownProviderSendsNothing() throws Exception {
		Plugin mine = new Plugin();
		GetSocial getSocial = game(mine);
		// An unknown provider sends nothing, so only the "mine" invite leads to the two calls
		// awaited below.
		getSocial.inviteFriendsUsingProvider("nobody", "s", "t", null, null);
		getSocial.inviteFriendsUsingProvider("mine", null, null, null, null);
		mine.invited();
		mine.callback.onClicked();
		mine.callback.onComplete("inv1", Arrays.asList("f1", "f2"));
		mine.callback.onCancel();
		mine.callback.onError(new Exception("offline"));
		// The four events come from the plugin's four callbacks. The two calls are the referral
		// URL made and the invites/sent report.
		await(() -> events().size() == 4 && calls().size() == 2);
		// Only the click (0) and the completion with two friends (2) reach the listener; cancel
		// and error do not.
		assertEquals(Arrays.asList(0, 2), invited);
		assertEquals("invites/sent {\"provider\":\"mine\",\"invite_id\":\"inv1\",\"invite_user_provider_ids\":[\"f1\",\"f2\"]}", calls().get(1));
		// Events after completion keep its total of 2. The source is "developer" because the
		// game's code started the invite.
		assertEquals(Arrays.asList("invite_clicked mine developer null null", "invite_sent mine developer 2 null",
				"invite_canceled mine developer 2 null", "invite_failed mine developer 2 offline"), events());
	}

	@Test
	public void imageAndTextsAreTheGivenOnesElseThePluginsElseTheGames() throws Exception {
		Plugin mine = new Plugin();
		GetSocial getSocial = game(mine);
		mine.imageUrl = PLUGIN_IMAGE_URL;
		mine.subject = "Plugin [APP_NAME]";
		Bitmap given = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Given subject, text and image take precedence, and the placeholders in the text become
		// the icon URL and package name.
		getSocial.inviteFriendsUsingProvider("mine", "Given [APP_NAME]", "[APP_ICON_URL] [APP_PACKAGE_NAME]", given, null);
		Object[] got = mine.invited();
		assertEquals("Given Sky Racers", got[0]);
		assertEquals("https://api2.testing.gramble.com/images/skyracers00000000001_avatar org.robolectric.default", got[1]);
		assertSame(given, got[3]);
		getSocial.inviteFriendsUsingProvider("mine", null, null, null, null);
		got = mine.invited();
		assertEquals("Plugin Sky Racers", got[0]);
		// No player is signed in: [USER_NAME] is empty and the space it leaves is trimmed.
		assertEquals("invites you to Sky Racers: " + got[2], got[1]);
		assertEquals(PLUGIN_IMAGE, ((Bitmap) got[3]).getPixel(0, 0));
		// With the plugin's values cleared, the game's own subject and image are used. A signed-in
		// player's name now leads the text.
		mine.imageUrl = mine.subject = null;
		verifiedUser(getSocial, "Ann");
		getSocial.inviteFriendsUsingProvider("mine", null, null, null, null);
		got = mine.invited();
		assertEquals("Race me in Sky Racers", got[0]);
		assertEquals("Ann invites you to Sky Racers: " + got[2], got[1]);
		assertEquals(GAME_IMAGE, ((Bitmap) got[3]).getPixel(0, 0));
	}

	@Test
	public void inviteButtonAndOpenShowTheInviteView() throws Exception {
		Activity activity = resumedGame();
		Plugin mine = new Plugin();
		GetSocial getSocial = game(mine);
		// While a button listener is set, clicking "Invite friends" calls it and shows no
		// provider.
		getSocial.setOnInviteButtonClickListener(() -> invited.add(7));
		UserList likers = new UserList(activity);
		likers.setGuid(FeedRoutes.activities.get(0).guid);
		likers.setListType(GetUserList.UserListType.LIKERS, false);
		GetSocial.getController().showContentView(likers);
		await(() -> text(layer()).contains("Invite friends"));
		button(layer(), "Invite friends").performClick();
		idle();
		assertTrue(described("mine").isEmpty());
		assertEquals(Arrays.asList(7), invited);
		// With the listener removed, the same button opens the provider list, and the cancel is
		// tracked with source "userlist".
		getSocial.setOnInviteButtonClickListener(null);
		button(layer(), "Invite friends").performClick();
		idle();
		described("mine").get(0).performClick();
		mine.invited();
		mine.callback.onCancel();
		await(() -> events().contains("invite_canceled mine userlist null null"));

		Map<String, String> properties = new HashMap<String, String>();
		// Properties passed to VIEW_INVITE override subject, text and image. The referral data is
		// sent as its own referral_data call.
		properties.put(GetSocial.PROPERTY_INVITE_SUBJECT, "Hi");
		properties.put(GetSocial.PROPERTY_INVITE_TEXT, "Go [APP_INVITE_URL]");
		properties.put(GetSocial.PROPERTY_INVITE_IMAGE, PLUGIN_IMAGE_URL);
		properties.put(GetSocial.PROPERTY_INVITE_REFERRAL_DATA, "{\"race\":\"7\"}");
		getSocial.open(GetSocial.VIEW_INVITE, properties);
		idle();
		described("mine").get(0).performClick();
		Object[] got = mine.invited();
		assertEquals("Hi Go " + got[2], got[0] + " " + got[1]);
		assertEquals(PLUGIN_IMAGE, ((Bitmap) got[3]).getPixel(0, 0));
		assertEquals("referral_data {\"provider\":\"mine\",\"data\":{\"race\":\"7\"}}", calls().get(1));
	}

	/** A link made by another player's invite that carries referral data, on the invited player's device, where nothing is saved yet. */
	private Intent linkOnAnotherDevice() throws Exception {
		Plugin mine = new Plugin();
		game(mine).inviteFriendsUsingProvider("mine", null, null, null, Collections.singletonMap("race", "7"));
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse((String) mine.invited()[2]));
		// Clearing the "Session" preferences before restart leaves no saved session for the new
		// start.
		context.getSharedPreferences("Session", Context.MODE_PRIVATE).edit().clear().commit();
		restart();
		return link;
	}

	@Test
	public void linksHandReferralDataToAnotherPlayerOnceOrTrackRequestIds() throws Exception {
		Intent link = linkOnAnotherDevice();
		GetSocial getSocial = authenticated(KEY);
		List<Object> heard = new Vector<Object>();
		getSocial.setOnReferralDataReceivedListener(heard::add);
		// The link delivers its referral data when the activity it started resumes.
		getSocial.onResume(Robolectric.buildActivity(Activity.class, link).setup().get());
		await(() -> heard.size() == 1);
		assertEquals(Collections.singletonList(Collections.singletonMap("race", "7")), heard.get(0));
		// Delivering the same link again is not heard twice. A request_ids query is reported as
		// invites/received with the ids a and b.
		getSocial.onNewIntent(link);
		getSocial.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/?request_ids=a,b")));
		await(() -> calls().contains("invites/received {\"provider\":\"facebook\",\"invite_ids\":[\"a\",\"b\"]}"));
		assertEquals(1, heard.size());
	}

	@Test
	public void aUnityGameStartedFromALinkBeforeItIsAuthenticatedHearsTheDataAndKeepsItsPlayer() throws Exception {
		Intent link = linkOnAnotherDevice();
		// Ann signed in there on an earlier start.
		String ann = verifiedUser("Ann").getUserIdentity().getGuid();
		restart();
		// The Unity activity starts from the link before the game is authenticated. The data is
		// heard only after authenticateGame, as a JSON array string.
		Robolectric.buildActivity(GetSocialUnityActivity.class, link).setup();
		idle();
		UnitySDK unity = UnitySDK.getInstance();
		List<String> heard = new Vector<String>();
		unity.setOnReferralDataReceivedListener(heard::add);
		unity.authenticateGame(KEY, null);
		await(() -> heard.size() == 1 && GetSocial.getInstance().getUserIdentity() != null);
		settle();
		assertEquals(Arrays.asList("[{\"race\":\"7\"}]"), heard);
		assertEquals(ann, GetSocial.getInstance().getUserIdentity().getGuid());
	}

	@Test
	public void unityInvitesWithABase64ImageAndHearsReferralDataAsJson() throws Exception {
		unityAuthenticated(null);
		UnitySDK unity = UnitySDK.getInstance();
		Plugin plugin = new Plugin();
		unity.registerInvitePlugin("unity", plugin);
		assertArrayEquals(new String[]{"unity"}, unity.getSupportedInviteProviders());
		List<String> heard = new Vector<String>();
		unity.setOnInviteFriendsListener(this);
		unity.setOnReferralDataReceivedListener(heard::add);
		unity.setOnInviteButtonClickListener(() -> heard.add("button"));
		byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mNgWMUAAAFYAKtgSKW/AAAAAElFTkSuQmCC", 0);
		unity.inviteFriendsUsingProvider("unity", "s", "[APP_INVITE_URL]", png, "{\"race\":\"7\"}");
		Object[] got = plugin.invited();
		// The Unity plugin gets the image as a Base64 string, which is decoded here to check its
		// first pixel.
		png = Base64.decode((String) got[3], 0);
		assertEquals(PLUGIN_IMAGE, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0));

		plugin.callback.onComplete("inv1", Arrays.asList("f1"));
		GetSocial.getInstance().onInviteButtonClickListenerIntent(PluginUtils.Source.UserList);
		// The invite text was only [APP_INVITE_URL], so got[1] is the link itself. Opening it
		// delivers the referral data as a JSON array.
		UnitySDK.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse((String) got[1])));
		await(() -> heard.size() == 2);
		assertEquals(Arrays.asList("button", "[{\"race\":\"7\"}]"), heard);
		// The completion with one friend is the only count the listener hears.
		assertEquals(Arrays.asList(1), invited);
	}
}
