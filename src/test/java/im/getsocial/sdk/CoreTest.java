/*
 * Robolectric tests of the SDK core against the stub server. They cover game authentication and
 * its failures, the session kept across restarts and rebuilt when the server forgets it,
 * connectivity, analytics filtering, localisation and TransferableLock. Outcome counts
 * authentication answers, and await polls its heard callable. The events method reads what
 * CoreRoutes recorded as analytics and filters it by event name.
 */
package im.getsocial.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import im.getsocial.sdk.analytics.Analytics;
import im.getsocial.sdk.resources.Leaderboard;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.unity.GetSocialUnityActivity;
import im.getsocial.sdk.unity.UnitySDK;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.util.TransferableLock;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import stub.api.CoreRoutes;
import stub.api.Store;

public class CoreTest extends SdkTestCase {

	/** Records what an authentication observer hears. */
	static class Outcome implements GetSocial.OperationObserver {
		/**
		 * Atomic counters, since answers may arrive on a thread other than the test's.
		 */
		final AtomicInteger successes = new AtomicInteger();
		final AtomicInteger failures = new AtomicInteger();

		public void onSuccess(String response) {
			successes.incrementAndGet();
		}

		public void onFailure() {
			failures.incrementAndGet();
		}

		Callable<Boolean> heard() {
			return new Callable<Boolean>() {
				public Boolean call() {
					// True after the first answer of either kind.
					return successes.get() + failures.get() > 0;
				}
			};
		}
	}

	@Test
	public void unityActivityStartsTheSdkAndAuthenticatesTheGame() throws Exception {
		ActivityController<GetSocialUnityActivity> game = Robolectric.buildActivity(GetSocialUnityActivity.class).setup();
		// Lets the activity's startup work run before the game is authenticated.
		idle();
		Outcome outcome = new Outcome();
		UnitySDK.getInstance().authenticateGame(KEY, outcome);
		await(outcome.heard());
		settle();
		assertEquals(1, outcome.successes.get());
		assertTrue(UnitySDK.getInstance().isGameAuthenticated());

		// Pausing ends the app session that resuming started; it reaches the server with the
		// persistent properties and Unity as the SDK.
		final int before = events("app_session").size();
		game.pause();
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return events("app_session").size() > before;
			}
		});
		// The first event after the count taken before pausing is the one the pause sent.
		JSONObject properties = new JSONObject(events("app_session").get(before)).getJSONObject("properties");
		assertEquals("Unity", properties.getString("gramble_sdk"));
		assertEquals("Sky Racers", properties.getString("app_name"));
		assertTrue(properties.has("duration"));
	}

	@Test
	public void aKeyOfAnotherLengthIsRefused() {
		try {
			// The length check throws at once, before any request or observer call.
			GetSocial.getInstance(context).authenticateGame("short", null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aDisabledGameFailsAndStaysUnauthenticated() throws Exception {
		Outcome outcome = new Outcome();
		GetSocial getSocial = GetSocial.getInstance(context);
		getSocial.authenticateGame(DISABLED_GAME_KEY, outcome);
		await(outcome.heard());
		// A disabled game gets exactly one failure.
		assertEquals(1, outcome.failures.get());
		assertFalse(getSocial.isGameAuthenticated());
	}

	@Test
	public void theSessionIsRestoredFromPreferencesOnTheNextStart() throws Exception {
		authenticated(KEY);
		String session = Session.getInstance().get(Session.Entity.Type.SESSION).getGuid();

		restart();
		authenticated(KEY);
		assertEquals(session, Session.getInstance().get(Session.Entity.Type.SESSION).getGuid());
	}

	@Test
	public void aSessionTheServerForgotIsReplacedAndTheGameAuthenticatedAgain() throws Exception {
		authenticated(KEY);
		String session = Session.getInstance().get(Session.Entity.Type.SESSION).getGuid();
		// The stub server drops its sessions, so the stored one is no longer valid after the
		// restart.
		Store.forgetSessions();

		restart();
		Outcome outcome = new Outcome();
		GetSocial getSocial = GetSocial.getInstance(context);
		getSocial.authenticateGame(KEY, outcome);
		await(outcome.heard());
		assertEquals(1, outcome.successes.get());
		assertNotEquals(session, Session.getInstance().get(Session.Entity.Type.SESSION).getGuid());

		// A key of the wrong length is refused and kept, and the server forgets the session again:
		// rebuilding it lets the session's lock go, and the right key authenticates the game again.
		try {
			getSocial.authenticateGame("short", null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		Store.forgetSessions();
		LeaderboardsTest.Heard<List<Leaderboard>> page = new LeaderboardsTest.Heard<List<Leaderboard>>();
		getSocial.getLeaderboards(0, 1, page);
		// Polls on its own thread so the wait can be bounded to ten seconds; it ends once the
		// session no longer holds the game entity.
		FutureTask<Boolean> gameDropped = new FutureTask<Boolean>(() -> {
			while (Session.getInstance().has(Session.Entity.Type.GAME)) {
				Thread.sleep(10);
			}
			return true;
		});
		new Thread(gameDropped).start();
		try {
			gameDropped.get(10, TimeUnit.SECONDS);
		} catch (TimeoutException held) {
			// Let go here, or the main looper would wait for the lock and the test never end.
			Session.getInstance().getLock().unlock("test");
			fail("the session's lock is still held");
		}
		getSocial.authenticateGame(KEY, null);
		getSocial.getLeaderboards(0, 1, page);
		// Both requests answer the same listener; next(2) waits for the second answer, from the
		// request made after the game authenticated again.
		assertTrue(page.next(2) instanceof List);
	}

	@Test
	public void goingOnlineAgainAuthenticatesTheGame() throws Exception {
		resumedGame();
		final List<Boolean> told = Collections.synchronizedList(new ArrayList<Boolean>());
		Internet.addOnIsConnectedChangedListener(new Internet.OnInternetIsConnectedChangedListener() {
			public void onInternetIsConnectedChanged(boolean isConnected) {
				told.add(isConnected);
			}
		});
		// Going offline is told as false, and authentication does not complete while offline.
		setOnline(false);
		GetSocial getSocial = GetSocial.getInstance(context);
		getSocial.authenticateGame(KEY, null);
		settle();
		assertFalse(getSocial.isGameAuthenticated());

		setOnline(true);
		authenticated(KEY);
		// Exactly the two changes are told, since Internet tells listeners only when the state
		// flips.
		assertEquals(java.util.Arrays.asList(false, true), told);
	}

	@Test
	public void disabledAnalyticsEventsAreNotSent() throws Exception {
		authenticated(KEY);
		settle();
		Analytics.getInstance().track("user_debug", new java.util.HashMap<String, Object>());
		Analytics.getInstance().track("user_level_up", new java.util.HashMap<String, Object>());
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// user_level_up was tracked after user_debug, so once it has arrived the earlier
				// event would have been sent too.
				return !events("user_level_up").isEmpty();
			}
		});
		assertTrue(events("user_debug").isEmpty());
	}

	@Test
	public void aGameThatDisablesAllEventsSendsNone() throws Exception {
		GetSocial getSocial = authenticated(QUIET_GAME_KEY);
		settle();
		Analytics.getInstance().track("user_quiet_farm_event", new java.util.HashMap<String, Object>());
		// The SDK sends its requests one after another: once the page asked for next has come, the
		// event would have been sent before it.
		LeaderboardsTest.Heard<List<Leaderboard>> page = new LeaderboardsTest.Heard<List<Leaderboard>>();
		getSocial.getLeaderboards(0, 1, page);
		assertTrue(page.next(1) instanceof List);
		assertTrue(events("user_quiet_farm_event").isEmpty());
	}

	@Test
	public void theLanguagePicksTheTranslationOfAServerString() {
		GetSocial getSocial = GetSocial.getInstance(context);
		String button = "{\"en\":\"Play\",\"de\":\"Spielen\"}";
		// With no language chosen the result is "Play", from either the device language or the en
		// fallback.
		assertEquals("Play", Localisation.getLocalisedString(button));
		getSocial.setLanguage("de");
		assertEquals("Spielen", Localisation.getLocalisedString(button));
		getSocial.setLanguage("fr");
		// French has no entry, so the en one is used.
		assertEquals("Play", Localisation.getLocalisedString(button));
	}

	@Test
	public void theLockIsHandedToAnotherThreadAndBack() throws Exception {
		final TransferableLock lock = new TransferableLock();
		final List<String> order = Collections.synchronizedList(new ArrayList<String>());
		lock.lock("main");
		final Thread returnTo = Thread.currentThread();
		Thread worker = new Thread() {
			public void run() {
				// The worker already owns the lock, so this only raises the count to two.
				lock.lock("worker");
				order.add("worker");
				lock.unlock("worker");
				// The count is back to one. Ownership returns to the main thread, and the other
				// thread wakes but keeps waiting because it still does not own the lock.
				lock.transfer(returnTo);
			}
		};
		// The main thread holds the lock once; the transfer makes the worker its owner with that
		// count.
		lock.transfer(worker);
		Thread other = new Thread() {
			public void run() {
				lock.lock("other");
				order.add("other");
				lock.unlock("other");
			}
		};
		other.start();
		// Gives the other thread time to start waiting, since the lock's owner is neither that
		// thread nor null.
		Thread.sleep(50);
		worker.start();
		worker.join();
		lock.lock("main again");
		order.add("main");
		lock.unlock("main again");
		// The last unlock brings the count to zero and frees the lock, so only now can the other
		// thread take it.
		lock.unlock("main");
		// The join is bounded, so a stuck thread fails the assertion instead of hanging the test.
		other.join(5000);
		assertEquals(java.util.Arrays.asList("worker", "main", "other"), order);
	}

	static List<String> events(String name) throws Exception {
		List<String> found = new ArrayList<String>();
		// Each recorded event is a JSON string, with its name under "event".
		for (String event : CoreRoutes.events()) {
			if (new JSONObject(event).getString("event").equals(name)) {
				found.add(event);
			}
		}
		return found;
	}
}
