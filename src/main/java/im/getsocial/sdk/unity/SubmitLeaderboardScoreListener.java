/*
 * Callback for a leaderboard score submission: the new rank on success, otherwise the exception.
 */
package im.getsocial.sdk.unity;

public interface SubmitLeaderboardScoreListener {

  void onSuccess(int newRank);

  void onFailure(Exception exception);
}
