/*
 * Tests for verifying, clearing and restoring a player's identity through GetSocial and UnitySDK,
 * run against the stub server. The test itself is passed as the verify observer, the clear
 * observer and the identity observer. Completions, errors and identity updates all land in one
 * synchronized list in arrival order, and each test compares that list to an expected sequence.
 * info builds a provider identity map whose values all derive from the user id. awaitHeard blocks
 * until enough entries have arrived.
 */
package im.getsocial.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import im.getsocial.sdk.plugins.AuthPlugin;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;
import im.getsocial.sdk.unity.UnitySDK;
import im.getsocial.sdk.util.Authenticator;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The test is the game's identity callback and observer. */
public class IdentityTest extends SdkTestCase implements AuthPlugin.VerifyIdentityObserver, AuthPlugin.ClearIdentityObserver, GetSocial.UserIdentityObserver {

	/** What the callbacks and the observer heard, in order. */
	final List<Object> heard = Collections.synchronizedList(new ArrayList<Object>());

	/**
	 * Serves both the verify and the clear observer, so a "complete" does not tell which operation
	 * finished.
	 */
	public void onComplete() {
		heard.add("complete");
	}

	public void onError(Exception exception) {
		heard.add(exception);
	}

	/**
	 * A null identity is recorded as null, which marks the end of a session in the sequence.
	 */
	public void onUserIdentityUpdated(GetSocial.UserIdentityObserver.UserIdentity identity) {
		heard.add(identity == null ? null : identity.getDisplayName());
	}

	static Map<String, String> info(String userId) {
		// For example, info("fb-1") gives token "token-fb-1", display name "Player fb-1" and an
		// avatar URL ending in "fb-1.png".
		Map<String, String> info = AuthPluginUtils.createMap(userId, "token-" + userId, "ext-" + userId, 1500);
		info.put(AuthPluginUtils.KEY_DISPLAY_NAME, "Player " + userId);
		info.put(AuthPluginUtils.KEY_AVATAR, "https://example.org/" + userId + ".png");
		return info;
	}

	void awaitHeard(final int count) throws Exception {
		// Waits for at least count entries, so extra later entries do not make it hang.
		await(() -> heard.size() >= count);
	}

	@Test
	public void aPlayerIsVerifiedWithTheirProviderIdentity() throws Exception {
		GetSocial getSocial = authenticated(KEY);
		getSocial.setUserIdentityObserver(this);
		getSocial.verifyUserIdentity("facebook", info("fb-1"), this);
		awaitHeard(2);
		// The observer's completion is heard before the identity update.
		assertEquals(List.of("complete", "Player fb-1"), heard);
		assertTrue(getSocial.isUserAuthenticated());
		GetSocial.UserIdentityObserver.UserIdentity identity = getSocial.getUserIdentity();
		// The identity's guid is the guid of the session's user entity.
		assertEquals(Session.getInstance().get(Session.Entity.Type.USER).getGuid(), identity.getGuid());
		assertEquals("https://example.org/fb-1.png", identity.getAvatarUrl());
	}

	@Test
	public void theSameIdentityIsUpdatedAndCompletesAtOnce() throws Exception {
		GetSocial getSocial = authenticated(KEY);
		// The first verify has no observer, so only the second call's completion reaches the list.
		getSocial.verifyUserIdentity("facebook", info("fb-6"), null);
		await(() -> getSocial.getUserIdentity() != null);
		String guid = getSocial.getUserIdentity().getGuid();
		getSocial.verifyUserIdentity("facebook", info("fb-6"), this);
		// Verifying the identity already in place completes before this line runs, with no settle,
		// and leaves the user's guid unchanged.
		assertEquals(List.of("complete"), heard);
		settle();
		assertEquals(guid, getSocial.getUserIdentity().getGuid());
	}

	@Test
	public void aRenewedTokenKeepsThePlayerSignedInAndReachesTheServer() throws Exception {
		GetSocial getSocial = verifiedUser("Rui");
		String guid = getSocial.getUserIdentity().getGuid();
		getSocial.setUserIdentityObserver(this);
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Stdout is captured so the stub server's printed request can be checked. The finally
		// block puts System.out back even if the wait fails.
		System.setOut(new PrintStream(printed, true));
		try {
			getSocial.verifyUserIdentity("test", AuthPluginUtils.createMap("Rui", "renewed", null, 0), this);
			await(() -> printed.toString().contains("sessions/user"));
			settle();
		} finally {
			System.setOut(out);
		}
		// (?s) lets .* span lines, while [^\n]* keeps the renewed token on the same line as the
		// PUT.
		assertTrue(printed.toString().matches("(?s).*PUT /api/v25/sessions/user [^\n]*\"token\":\"renewed\".*"));
		assertEquals(List.of("complete"), heard);
		assertEquals(guid, getSocial.getUserIdentity().getGuid());
	}

	@Test
	public void anotherIdentityEndsTheSessionAndVerifiesTheNewUser() throws Exception {
		GetSocial getSocial = verifiedUser("Noah");
		String guid = getSocial.getUserIdentity().getGuid();
		getSocial.setUserIdentityObserver(this);
		getSocial.verifyUserIdentity("google", info("g-7"), this);
		awaitHeard(3);
		// The old user's session ends first (null), then the verify completes, then the new name
		// arrives.
		assertEquals(Arrays.asList(null, "complete", "Player g-7"), heard);
		assertNotEquals(guid, getSocial.getUserIdentity().getGuid());
		assertTrue(getSocial.isUserAuthenticated());
	}

	@Test
	public void aNewIdentityIsRefusedWhileVerifyingAndByTheServer() throws Exception {
		GetSocial getSocial = authenticated(KEY);
		// The state is forced to verifying so that a second verify is refused at once with the
		// illegal state exception.
		UserSession.getInstance().setState(UserSession.State.verifying);
		getSocial.verifyUserIdentity("facebook", info("fb-2"), this);
		assertEquals("Illegal state exception", ((Exception) heard.get(0)).getMessage());

		// The server refuses an empty user id.
		UserSession.getInstance().setState(UserSession.State.unidentified);
		// Back in the unidentified state, an empty user id reaches the server and is refused with
		// code 1002.
		getSocial.verifyUserIdentity("facebook", info(""), this);
		awaitHeard(2);
		GetSocialApiException refusal = (GetSocialApiException) heard.get(1);
		assertEquals("No user id for facebook", refusal.getMessage());
		assertEquals(1002, refusal.getCode());
		assertFalse(getSocial.isUserAuthenticated());
	}

	@Test
	public void clearingTheIdentityLogsOutInTheServerAndThePlugins() throws Exception {
		GetSocial getSocial = verifiedUser("Ola");
		getSocial.registerPlugin("facebook", new AuthPlugin() {
			public void clearIdentity(Context context, ClearIdentityObserver observer) {
				heard.add("plugin cleared");
				observer.onComplete();
			}

			public boolean isAvailableForDevice(Context context) {
				return true;
			}
		});
		getSocial.setUserIdentityObserver(this);
		getSocial.clearUserIdentity("facebook", info("fb-3"), this);
		awaitHeard(3);
		// The order is: the identity becomes null, the plugin clears, and then the caller's
		// observer completes.
		assertEquals(Arrays.asList(null, "plugin cleared", "complete"), heard);
		assertFalse(getSocial.isUserAuthenticated());
		assertNull(getSocial.getUserIdentity());
		assertFalse(Session.getInstance().has(Session.Entity.Type.USER));
	}

	@Test
	public void aVerifiedUserIsRestoredOnTheNextStart() throws Exception {
		String guid = verifiedUser("Pia").getUserIdentity().getGuid();
		restart();
		GetSocial getSocial = authenticated(KEY);
		// After restart and authentication, the saved user is restored with the same guid.
		await(() -> getSocial.getUserIdentity() != null);
		assertEquals(guid, getSocial.getUserIdentity().getGuid());
	}

	@Test
	public void aJobThatNeedsAUserAsksTheGameToLogInAndWaits() throws Exception {
		final GetSocial getSocial = authenticated(KEY);
		// The login listener is how the SDK asks the game to sign in; here it verifies an identity
		// itself.
		getSocial.setOnLoginRequestListener(() -> {
			heard.add("login");
			getSocial.verifyUserIdentity("facebook", info("fb-4"), null);
		});
		Authenticator.getInstance().ensureAuthenticatedUser(() -> heard.add("job"));
		awaitHeard(2);
		// The job waits for the login and runs only after the user is verified.
		assertEquals(List.of("login", "job"), heard);
		assertTrue(getSocial.isUserAuthenticated());

		// With a verified user the job runs at once.
		Authenticator.getInstance().ensureAuthenticatedUser(() -> heard.add("again"));
		// With a verified user, the job runs synchronously, so no wait is needed.
		assertEquals(List.of("login", "job", "again"), heard);
	}

	@Test
	public void unityVerifiesAndClearsTheIdentity() throws Exception {
		unityAuthenticated(null);
		final UnitySDK unity = UnitySDK.getInstance();
		unity.verifyUserIdentity("facebook", info("fb-5"), this);
		// The Unity path is verified through getAuthenticatedUser, which holds the display name
		// from info.
		await(() -> unity.getAuthenticatedUser() != null);
		assertTrue(unity.isUserAuthenticated());
		assertEquals("Player fb-5", unity.getAuthenticatedUser().getDisplayName());

		unity.clearUserIdentity("facebook", info("fb-5"), this);
		awaitHeard(2);
		assertFalse(unity.isUserAuthenticated());
		assertNull(unity.getAuthenticatedUser());
	}
}
