package im.getsocial.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.unity.GetSocialUnityActivity;
import im.getsocial.sdk.unity.UnityInvitePlugin;
import im.getsocial.sdk.unity.UnitySDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.api.CoreRoutes;
import stub.api.InviteRoutes;
import stub.api.Store;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitesTest extends SdkTestCase {

	static final String IMAGES = "https://api2.testing.gramble.com/invite-images/";
	static final int GAME_IMAGE = 0xFF2266CC, PLUGIN_IMAGE = 0xFF00AA00;

	/** A game's own invite plugin; it keeps what it is handed. */
	static class Plugin extends InvitePlugin {
		String imageUrl, subject;
		boolean available = true;
		volatile Object[] got;
		volatile InviteFriendsObserver callback;

		public void inviteFriends(Context context, String subject, String text, String url, Bitmap image, InviteFriendsObserver callback) {
			this.callback = callback;
			got = new Object[]{subject, text, url, image};
		}

		public boolean isAvailableForDevice(Context context) {
			return available;
		}

		public String getInviteImageUrl() {
			return imageUrl;
		}

		public String getInviteSubject() {
			return subject;
		}

		/** subject, text, referral URL and image of the next invite. */
		Object[] invited() throws Exception {
			await(() -> got != null);
			Object[] result = got;
			got = null;
			return result;
		}
	}

	final List<Integer> invited = Collections.synchronizedList(new ArrayList<Integer>());
	final GetSocial.InviteFriendsListener listener = new GetSocial.InviteFriendsListener() {
		public void onInviteFriendsIntent() {
			invited.add(0);
		}

		public void onInvitedFriends(int count) {
			invited.add(count);
		}
	};
	int callsBefore, eventsBefore;

	@Before
	public void countCalls() {
		callsBefore = InviteRoutes.calls().size();
		eventsBefore = CoreRoutes.events().size();
	}

	/** What the API stand-in was asked in this test: referral URLs made, invites sent and received. */
	List<String> calls() {
		List<String> all = InviteRoutes.calls();
		return all.subList(callsBefore, all.size());
	}

	/** The properties of the analytics events of that name sent in this test. */
	List<JSONObject> events(String name) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<String> all = CoreRoutes.events();
		for (String event : all.subList(eventsBefore, all.size())) {
			if (new JSONObject(event).getString("event").equals(name)) {
				found.add(new JSONObject(event).getJSONObject("properties"));
			}
		}
		return found;
	}

	GetSocial game(Plugin plugin) throws Exception {
		GetSocial getSocial = authenticated(KEY);
		getSocial.registerPlugin("mine", plugin);
		getSocial.setInviteFriendsListener(listener);
		return getSocial;
	}

	@Test
	public void theGamesPluginsAndTheShareAppsTheGameInfoNamesAreSupportedWhereAvailable() throws Exception {
		Plugin telegram = new Plugin();
		telegram.available = false;
		GetSocial.getInstance(context).registerPlugin("telegram", telegram);
		GetSocial getSocial = game(new Plugin());
		settle();
		for (String app : new String[]{"com.whatsapp", "org.telegram.messenger"}) {
			shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app), new ResolveInfo());
		}
		assertArrayEquals(new String[]{"whatsapp", "mine"}, getSocial.getSupportedInviteProviders());

		getSocial.inviteFriendsUsingProvider("whatsapp", null, "Join me in [APP_NAME]", null, null);
		await(() -> invited.contains(-1));
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", share.getPackage());
		assertEquals("Race me in Sky Racers", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Join me in Sky Racers", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void anInviteIsFormattedAndWhatThePluginReportsIsTrackedAndTold() throws Exception {
		Plugin mine = new Plugin();
		GetSocial getSocial = game(mine);
		signIn("Ann");
		getSocial.inviteFriendsUsingProvider("mine", null, null, null, Collections.singletonMap("race", "7"));
		Object[] got = mine.invited();
		assertEquals("Race me in Sky Racers", got[0]);
		assertTrue(((String) got[2]).startsWith("https://api2.testing.gramble.com/invite/skyracers00000000001?get_social_id="));
		assertEquals("Ann invites you to Sky Racers: " + got[2], got[1]);
		assertEquals(GAME_IMAGE, ((Bitmap) got[3]).getPixel(0, 0));

		mine.callback.onClicked();
		mine.callback.onComplete("inv1", Arrays.asList("f1", "f2"));
		mine.callback.onCancel();
		mine.callback.onError(new Exception("offline"));
		await(() -> events("invite_failed").size() == 1 && calls().size() == 2);
		assertEquals(Arrays.asList(0, 2), invited);
		assertEquals("invites/sent {\"provider\":\"mine\",\"invite_id\":\"inv1\",\"invite_user_provider_ids\":[\"f1\",\"f2\"]}", calls().get(1));
		JSONObject sent = events("invite_sent").get(0);
		assertEquals("mine developer 2", sent.get("provider") + " " + sent.get("source") + " " + sent.get("total"));
		assertEquals(1, events("invite_clicked").size());
		assertEquals(1, events("invite_canceled").size());
		assertEquals("offline", events("invite_failed").get(0).get("error"));
	}

	@Test
	public void theImageIsTheGivenOneElseThePluginsElseTheGames() throws Exception {
		Plugin mine = new Plugin();
		GetSocial getSocial = game(mine);
		mine.imageUrl = IMAGES + "00aa00.png";
		Bitmap given = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		getSocial.inviteFriendsUsingProvider("mine", null, null, given, null);
		assertSame(given, mine.invited()[3]);
		getSocial.inviteFriendsUsingProvider("mine", null, null, null, null);
		assertEquals(PLUGIN_IMAGE, ((Bitmap) mine.invited()[3]).getPixel(0, 0));
		mine.imageUrl = null;
		getSocial.inviteFriendsUsingProvider("mine", null, null, null, null);
		assertEquals(GAME_IMAGE, ((Bitmap) mine.invited()[3]).getPixel(0, 0));
	}

	@Test
	public void theTextIsTheGivenOneElseThePluginsElseTheGamesWithItsPlaceholdersFilled() throws Exception {
		Plugin mine = new Plugin();
		GetSocial getSocial = game(mine);
		mine.subject = "Plugin [APP_NAME]";
		getSocial.inviteFriendsUsingProvider("mine", "Given [APP_NAME]", "[APP_ICON_URL] [APP_PACKAGE_NAME]", null, null);
		Object[] got = mine.invited();
		assertEquals("Given Sky Racers", got[0]);
		assertEquals("https://api2.testing.gramble.com/images/skyracers00000000001_avatar org.robolectric.default", got[1]);
		getSocial.inviteFriendsUsingProvider("mine", null, null, null, null);
		got = mine.invited();
		assertEquals("Plugin Sky Racers", got[0]);
		// No player is signed in: [USER_NAME] is empty and the space it leaves is trimmed.
		assertEquals("invites you to Sky Racers: " + got[2], got[1]);
	}

	@Test
	public void anUnknownProviderSendsNothing() throws Exception {
		game(new Plugin()).inviteFriendsUsingProvider("nobody", "s", "t", null, null);
		settle();
		assertTrue(calls().isEmpty());
		assertTrue(invited.isEmpty());
	}

	@Test
	public void theInviteViewInvitesThroughTheChosenProviderWithItsProperties() throws Exception {
		Activity activity = resumedGame();
		Plugin mine = new Plugin();
		GetSocial getSocial = game(mine);
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(GetSocial.PROPERTY_INVITE_SUBJECT, "Hi");
		properties.put(GetSocial.PROPERTY_INVITE_TEXT, "Go [APP_INVITE_URL]");
		properties.put(GetSocial.PROPERTY_INVITE_IMAGE, IMAGES + "00aa00.png");
		properties.put(GetSocial.PROPERTY_INVITE_REFERRAL_DATA, "{\"race\":\"7\"}");
		getSocial.open(GetSocial.VIEW_INVITE, properties);
		row(activity, "mine").performClick();
		Object[] got = mine.invited();
		assertEquals("Hi Go " + got[2], got[0] + " " + got[1]);
		assertEquals(PLUGIN_IMAGE, ((Bitmap) got[3]).getPixel(0, 0));
		assertEquals("referral_data {\"provider\":\"mine\",\"data\":{\"race\":\"7\"}}", calls().get(0));
	}

	@Test
	public void theInviteButtonOpensTheInviteViewUnlessTheGameTakesItOver() throws Exception {
		Activity activity = resumedGame();
		Plugin mine = new Plugin();
		GetSocial getSocial = game(mine);
		List<Boolean> clicks = new ArrayList<Boolean>();
		getSocial.setOnInviteButtonClickListener(() -> clicks.add(true));
		getSocial.onInviteButtonClickListenerIntent(PluginUtils.Source.UserList);
		assertNull(row(activity, "mine"));
		assertEquals(1, clicks.size());

		getSocial.setOnInviteButtonClickListener(null);
		getSocial.onInviteButtonClickListenerIntent(PluginUtils.Source.UserList);
		row(activity, "mine").performClick();
		mine.invited();
		mine.callback.onCancel();
		await(() -> !events("invite_canceled").isEmpty());
		assertEquals("userlist", events("invite_canceled").get(0).get("source"));
	}

	@Test
	public void aReferralLinkHandsTheInvitersDataToAnotherPlayersListenerOnce() throws Exception {
		Plugin mine = new Plugin();
		game(mine).inviteFriendsUsingProvider("mine", null, null, null, Collections.singletonMap("race", "7"));
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse((String) mine.invited()[2]));

		// The invited player's game, on another device.
		context.getSharedPreferences("Session", Context.MODE_PRIVATE).edit().clear().commit();
		startServerAndResetSdk();
		GetSocial getSocial = authenticated(KEY);
		List<List<Map<String, String>>> heard = Collections.synchronizedList(new ArrayList<List<Map<String, String>>>());
		getSocial.setOnReferralDataReceivedListener(heard::add);
		getSocial.onResume(Robolectric.buildActivity(Activity.class, link).setup().get());
		await(() -> heard.size() == 1);
		assertEquals(Collections.singletonList(Collections.singletonMap("race", "7")), heard.get(0));
		getSocial.onNewIntent(link);
		settle();
		assertEquals(1, heard.size());
	}

	@Test
	public void aLinkWithRequestIdsTracksThemAsFacebookInvitesReceived() throws Exception {
		authenticated(KEY).onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/app?request_ids=a,b")));
		await(() -> calls().size() == 1);
		assertEquals("invites/received {\"provider\":\"facebook\",\"invite_ids\":[\"a\",\"b\"]}", calls().get(0));
	}

	@Test
	public void unityInvitesThroughItsPluginWithABase64ImageAndHearsTheReferralDataAsJson() throws Exception {
		Robolectric.buildActivity(GetSocialUnityActivity.class).setup();
		idle();
		UnitySDK unity = UnitySDK.getInstance();
		unity.authenticateGame(KEY, null);
		await(() -> unity.isGameAuthenticated());
		final Object[] got = new Object[3];
		unity.registerInvitePlugin("unity", new UnityInvitePlugin() {
			public void inviteFriends(Context context, String subject, String text, String base64Image, InvitePlugin.InviteFriendsObserver callback) {
				got[1] = base64Image;
				got[2] = callback;
				got[0] = text;
			}

			public boolean isAvailableForDevice(Context context) {
				return true;
			}
		});
		assertArrayEquals(new String[]{"unity"}, unity.getSupportedInviteProviders());
		List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		unity.setOnInviteFriendsListener(listener);
		unity.setOnReferralDataReceivedListener(heard::add);
		unity.setOnInviteButtonClickListener(() -> heard.add("button"));
		Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xFFFF0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		unity.inviteFriendsUsingProvider("unity", "s", "[APP_INVITE_URL]", png.toByteArray(), "{\"race\":\"7\"}");
		await(() -> got[0] != null);
		byte[] image = Base64.decode((String) got[1], Base64.DEFAULT);
		assertEquals(0xFFFF0000, BitmapFactory.decodeByteArray(image, 0, image.length).getPixel(0, 0));

		((InvitePlugin.InviteFriendsObserver) got[2]).onComplete("inv1", Arrays.asList("f1"));
		GetSocial.getInstance().onInviteButtonClickListenerIntent(PluginUtils.Source.UserList);
		UnitySDK.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse((String) got[0])));
		await(() -> heard.size() == 2);
		assertEquals(Arrays.asList("button", "[{\"race\":\"7\"}]"), heard);
		assertEquals(Arrays.asList(1), invited);
	}

	/** The player signs in: a user the server knows, put into the session as verifying does. */
	private void signIn(String name) throws Exception {
		Store.User user = Store.newUser();
		user.displayName = name;
		Store.Session server = Store.sessions.get(Session.getInstance().get(Session.Entity.Type.SESSION).getGuid());
		server.userGuid = user.guid;
		server.userSecret = Store.newSecret();
		Session.getInstance().put(Session.Entity.Type.USER, user.guid, server.userSecret);
		await(() -> UserSession.getInstance().getState() == UserSession.State.verified);
	}

	/** The invite view's row for the provider, null while no invite view is open. */
	private static View row(Activity activity, String provider) {
		idle();
		ArrayList<View> rows = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(rows, provider, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
