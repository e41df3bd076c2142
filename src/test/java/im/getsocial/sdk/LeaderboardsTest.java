package im.getsocial.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import im.getsocial.sdk.plugins.utils.AuthPluginUtils;
import im.getsocial.sdk.rawdata.OnRawDataListener;
import im.getsocial.sdk.rawdata.RawData;
import im.getsocial.sdk.resources.Leaderboard;
import im.getsocial.sdk.resources.LeaderboardMetaData;
import im.getsocial.sdk.resources.LeaderboardScore;
import im.getsocial.sdk.unity.SubmitLeaderboardScoreListener;
import im.getsocial.sdk.unity.UnitySDK;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Sky Racers' leaderboards as games.json seeds them; tests submit only to longest_flight and coins. */
public class LeaderboardsTest extends SdkTestCase {

	/** What a game's listener heard, in order; failures as "failed" and the message or body. */
	static class Heard<T> implements GetSocial.OnOperationResultListener<T>, GetSocial.OperationObserver, OnRawDataListener, SubmitLeaderboardScoreListener {
		/**
		 * Synchronized, so the adds from callbacks and the size polling in next() don't race if
		 * callbacks run on another thread.
		 */
		final List<Object> all = Collections.synchronizedList(new ArrayList<Object>());

		public void onSuccess(T result) {
			all.add(result);
		}

		public void onSuccess(String data) {
			all.add(data);
		}

		/**
		 * The rank is boxed to an Integer, which the (int) casts and the instanceof Integer checks
		 * below rely on.
		 */
		public void onSuccess(int newRank) {
			all.add(newRank);
		}

		/**
		 * Failures are kept as text so that tests can compare them whole, e.g. "failed Could not
		 * get leaderboard".
		 */
		public void onFailure(Exception exception) {
			all.add("failed " + exception.getMessage());
		}

		public void onFailure(String data) {
			all.add("failed " + data);
		}

		/**
		 * Only this overload gives exactly "failed". A null message through onFailure(Exception)
		 * would give "failed null", and an empty body would give "failed " with a trailing space.
		 */
		public void onFailure() {
			all.add("failed");
		}

		/**
		 * next() is 1-based and counts arrivals, not calls: next(2) waits until two results of any
		 * kind are in and returns the second. The cast is unchecked, so a wrong type only fails at
		 * the caller's assignment.
		 */
		@SuppressWarnings("unchecked")
		<X> X next(int n) throws Exception {
			await(() -> all.size() >= n);
			return (X) all.get(n - 1);
		}
	}

	/**
	 * Joins the scores as "rank name value;" for each score, e.g. one score gives "3 Ben 75;", and
	 * an empty list gives "".
	 */
	static String line(List<LeaderboardScore> scores) {
		StringBuilder line = new StringBuilder();
		for (LeaderboardScore score : scores) {
			line.append(score.getRank()).append(' ').append(score.getUser().getUserBasic().getDisplayName()).append(' ').append(score.getValue()).append(';');
		}
		return line.toString();
	}

	@Test
	public void aLeaderboardComesWithThePlayersScore() throws Exception {
		GetSocial getSocial = verifiedUser("Ada");
		Heard<Leaderboard> heard = new Heard<Leaderboard>();
		getSocial.getLeaderboard("best_lap", heard);
		Leaderboard leaderboard = heard.next(1);
		LeaderboardMetaData meta = leaderboard.getLeaderboardMetaData();
		// Joining the fields into one string lets a single assertion show every metadata field
		// that differs.
		assertEquals("best_lap Best lap seconds %d s", meta.getLeaderboardId() + " " + meta.getName() + " " + meta.getUnits() + " " + meta.getFormat());
		assertEquals(GetSocial.LEADERBOARD_DIRECTION_ASC, meta.getDirection());
		assertTrue(meta.isPublished());
		assertEquals(62, leaderboard.getCurrentScore().getValue());
		assertEquals(2, leaderboard.getCurrentScore().getRank());

		// The same recorder is used again, so the failure for the unknown id is the second thing
		// heard.
		getSocial.getLeaderboard("no_such_board", heard);
		assertEquals("failed Could not get leaderboard", heard.next(2));
	}

	@Test
	public void theNextPlayerOnTheDeviceDoesNotGetThePreviousPlayersScore() throws Exception {
		GetSocial getSocial = verifiedUser("Ada");
		String ada = getSocial.getUserIdentity().getGuid();
		Heard<Leaderboard> heard = new Heard<Leaderboard>();
		getSocial.getLeaderboard("best_lap", heard);
		assertEquals(62, heard.<Leaderboard>next(1).getCurrentScore().getValue());
		// Another player is verified on the same instance. The wait below holds until the guid has
		// actually changed, because until then getUserIdentity() still returns Ada.
		getSocial.verifyUserIdentity("test", AuthPluginUtils.createMap("Kim", "token", null, 0), null);
		await(() -> getSocial.getUserIdentity() != null && !ada.equals(getSocial.getUserIdentity().getGuid()));
		getSocial.getLeaderboard("best_lap", heard);
		// Kim has no best_lap score, so the current score is null, not Ada's 62.
		assertNull(heard.<Leaderboard>next(2).getCurrentScore());
	}

	@Test
	public void leaderboardsComeByIdsAndByPage() throws Exception {
		GetSocial getSocial = authenticated(KEY);
		Heard<List<Leaderboard>> heard = new Heard<List<Leaderboard>>();
		getSocial.getLeaderboards(List.of("coins"), heard);
		// Both requests go out before either is read; the test expects the answer by ids to be
		// heard first and the page second.
		getSocial.getLeaderboards(1, 2, heard);
		List<Leaderboard> byIds = heard.next(1);
		assertEquals(1, byIds.size());
		assertFalse(byIds.get(0).getLeaderboardMetaData().isPublished());
		List<Leaderboard> page = heard.next(2);
		// With offset 1 and count 2, the page skips the first board and holds longest_flight, then
		// coins.
		assertEquals("Longest flight Coins", page.get(0).getLeaderboardMetaData().getName() + " " + page.get(1).getLeaderboardMetaData().getName());
		assertEquals(GetSocial.LEADERBOARD_DIRECTION_DESC, page.get(0).getLeaderboardMetaData().getDirection());
	}

	@Test
	public void scoresComeForTheLeaderboardTypeAndPageAsked() throws Exception {
		Heard<List<LeaderboardScore>> heard = new Heard<List<LeaderboardScore>>();
		// Offset 1 and count 1 of the OTHERS scores give exactly one row.
		authenticated(KEY).getLeaderboardScores("best_lap", 1, 1, GetSocial.SCORE_TYPE_OTHERS, heard);
		assertEquals("3 Ben 75;", line(heard.next(1)));
	}

	@Test
	public void aSubmittedScoreAnswersItsRankButIsRefusedWithoutAUser() throws Exception {
		Heard<Integer> heard = new Heard<Integer>();
		// With only the game authenticated and no player, the submit fails with the generic
		// message.
		authenticated(KEY).submitLeaderboardScore("longest_flight", 1, heard);
		assertEquals("failed Operation failed", heard.next(1));
		verifiedUser("Gus").submitLeaderboardScore("longest_flight", 100, heard);
		assertEquals(3, (int) heard.next(2));
	}

	@Test
	public void aScoreSubmittedOfflineIsQueuedAndSentOnceOnline() throws Exception {
		resumedGame();
		GetSocial getSocial = verifiedUser("Hal");
		// The connectivity broadcast that setOnline sends tells the SDK it is offline before the
		// submit.
		setOnline(false);
		Heard<Integer> heard = new Heard<Integer>();
		getSocial.submitLeaderboardScore("coins", 10, heard);
		// The same listener hears twice: first the queued notice as a failure, then the rank once
		// the queued submit is sent after going back online.
		assertEquals("failed Operation queued", heard.next(1));
		setOnline(true);
		assertTrue(heard.next(2) instanceof Integer);
	}

	@Test
	public void theLastSaveComesBack() throws Exception {
		GetSocial getSocial = verifiedUser("Ivy");
		Heard<Object> heard = new Heard<Object>();
		getSocial.getLastSave(heard);
		getSocial.save("level 3");
		getSocial.getLastSave(heard);
		// The first read came before the save, so it failed with the bare "failed"; the second
		// read returns the saved text.
		assertEquals("failed", heard.next(1));
		assertEquals("level 3", heard.next(2));
	}

	@Test
	public void rawDataHandsOnTheBodyAndFailsOutside200To399() throws Exception {
		authenticated(KEY);
		Heard<Object> heard = new Heard<Object>();
		RawData.getLeaderboard("best_lap", heard);
		assertTrue(heard.<String>next(1).contains("\"name\":\"Best lap\""));
		RawData.getLeaderboard("no_such_board", heard);
		// A 404 hands the server's error body, unparsed, to onFailure(String).
		assertEquals("failed {\"error\":{\"code\":404,\"message\":\"Unknown leaderboard no_such_board\"}}", heard.next(2));
		RawData.getLeaderboards(Set.of("coins"), heard);
		assertTrue(heard.<String>next(3).contains("\"name\":\"Coins\""));
		RawData.getLeaderboards(1, 1, heard);
		assertTrue(heard.<String>next(4).contains("\"name\":\"Longest flight\""));
		// Offset 0 and count 1 of the WORLD scores start with the Guest player.
		RawData.getLeaderboardScores("best_lap", 0, 1, GetSocial.SCORE_TYPE_WORLD, heard);
		assertTrue(heard.<String>next(5).contains("\"display_name\":\"Guest\""));
	}

	@Test
	public void unityGetsRawLeaderboardsSubmitsAndSaves() throws Exception {
		// The game is started and authenticated through the Unity activity, and the player is
		// verified through UnitySDK rather than GetSocial.
		unityAuthenticated(null);
		UnitySDK unity = UnitySDK.getInstance();
		unity.verifyUserIdentity("test", AuthPluginUtils.createMap("Jo", "token", null, 0), null);
		await(unity::isUserAuthenticated);

		Heard<Object> heard = new Heard<Object>();
		unity.getLeaderboard("best_lap", heard);
		unity.getLeaderboards(List.of("best_lap"), heard);
		unity.getLeaderboards(0, 3, heard);
		unity.getLeaderboardScores("best_lap", 0, 3, GetSocial.SCORE_TYPE_OTHERS, heard);
		unity.submitLeaderboardScore("coins", 5, heard);
		unity.save("{\"data\":\"level 9\"}");
		unity.getLastSave(heard);
		// Six calls have listeners (save has none), so this waits until all six have answered.
		heard.next(6);
		// List.toString joins all results, so the checks below search one string.
		String text = heard.all.toString();
		assertTrue(text, text.contains("level 9") && text.contains("\"display_name\":\"Ada\"") && !text.contains("\"display_name\":\"Guest\""));
		// The leaderboard, the ids and the page each name best_lap once.
		assertEquals(text, 3, text.split("\"name\":\"Best lap\"", -1).length - 1);
		// The coins submit is answered with an Integer rank.
		assertTrue(text, heard.all.stream().anyMatch(rank -> rank instanceof Integer));
	}
}
