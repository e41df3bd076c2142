package im.getsocial.sdk.rawdata;

import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.RawGetLeaderboard;
import im.getsocial.sdk.operations.RawGetLeaderboardScores;
import im.getsocial.sdk.operations.RawGetLeaderboardsByIds;
import im.getsocial.sdk.operations.RawGetLeaderboardsByLimit;

import java.util.Set;

/**
 * This class provides raw API methods
 */
public class RawData {

    /**
     * Requests a leaderboard and passes the raw response body to the listener.
     *
     * @param leaderboardId - the id of leaderboard to be returned
     * @param onRawDataListener - callback to be called upon request completion
     */
    public static void getLeaderboard(String leaderboardId, final OnRawDataListener onRawDataListener) {

        final RawGetLeaderboard rawGetLeaderboard = new RawGetLeaderboard();
        rawGetLeaderboard.leaderboardId = leaderboardId;
        rawGetLeaderboard.setObserver(new OperationObserver(false) {
            // Integer division: 200 / 200 and 399 / 200 both give 1, so every 2xx and 3xx code
            // counts as success. 404 gives 2 and 199 gives 0, so those fail.
            @Override
            protected void onSuccess(OperationBase operation) {

                // HTTP Success
                if (rawGetLeaderboard.communication.getApiResponseCode() / 200 == 1) {
                    onRawDataListener.onSuccess(rawGetLeaderboard.communication.getResponseBodyAsString());
                } else {
                    // Routing through onFailure lets a completed request with an error code still
                    // hand its body to the listener.
                    onFailure(operation);
                }
            }

            // The body comes from the same communication object, so the listener may receive the
            // server's error body.
            @Override
            protected void onFailure(OperationBase operation) {

                // HTTP Failure
                onRawDataListener.onFailure(rawGetLeaderboard.communication.getResponseBodyAsString());
            }
        });
        // The result arrives only through the listener; this method returns nothing.
        OperationHandler.getInstance().sendOperation(rawGetLeaderboard);
    }

    /**
     * Requests the given leaderboards and passes the raw response body to the listener.
     *
     * @param leaderboardIds - set of leaderboard ids to be returned
     * @param onRawDataListener - callback to be called upon request completion
     */
    public static void getLeaderboards(Set<String> leaderboardIds, final OnRawDataListener onRawDataListener) {

        // Same success rule as getLeaderboard: codes 200 to 399 reach onSuccess, everything else
        // reaches onFailure.
        final RawGetLeaderboardsByIds rawGetLeaderboardsByIds = new RawGetLeaderboardsByIds();
        rawGetLeaderboardsByIds.leaderboardIds = leaderboardIds;
        rawGetLeaderboardsByIds.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {

                // HTTP Success
                if (rawGetLeaderboardsByIds.communication.getApiResponseCode() / 200 == 1) {
                    onRawDataListener.onSuccess(rawGetLeaderboardsByIds.communication.getResponseBodyAsString());
                } else {
                    onFailure(operation);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {

                // HTTP Failure
                onRawDataListener.onFailure(rawGetLeaderboardsByIds.communication.getResponseBodyAsString());
            }
        });
        OperationHandler.getInstance().sendOperation(rawGetLeaderboardsByIds);
    }

    /**
     * Requests a page of leaderboards and passes the raw response body to the listener.
     *
     * @param offset - number of items to be skipped
     * @param count - maximum number of leaderboards to be returned
     * @param onRawDataListener - callback to be called upon request completion
     */
    public static void getLeaderboards(int offset, int count, final OnRawDataListener onRawDataListener) {

        final RawGetLeaderboardsByLimit rawGetLeaderboardsByLimit = new RawGetLeaderboardsByLimit();

        // offset and count are passed through unchecked, so negative values go to the server as
        // given.
        rawGetLeaderboardsByLimit.offset = offset;
        rawGetLeaderboardsByLimit.count = count;
        rawGetLeaderboardsByLimit.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {

                // HTTP Success
                if (rawGetLeaderboardsByLimit.communication.getApiResponseCode() / 200 == 1) {
                    onRawDataListener.onSuccess(rawGetLeaderboardsByLimit.communication.getResponseBodyAsString());
                } else {
                    onFailure(operation);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {

                // HTTP Failure
                onRawDataListener.onFailure(rawGetLeaderboardsByLimit.communication.getResponseBodyAsString());
            }
        });
        OperationHandler.getInstance().sendOperation(rawGetLeaderboardsByLimit);
    }

    /**
     * Requests the scores of a leaderboard and passes the raw response body to the listener.
     *
     * @param leaderboardId   - the id of leaderboard whose scores are returned
     * @param offset          - number of items to be skipped
     * @param count           - maximum number of items to be returned
     * @param scoreType       - filter scores by score type
     * @param onRawDataListener - callback to be called upon request completion
     */
    public static void getLeaderboardScores(String leaderboardId, int offset, int count, int scoreType, final OnRawDataListener onRawDataListener) {
        // Same success rule as getLeaderboard. offset, count and scoreType are passed through
        // unchecked.
        final RawGetLeaderboardScores rawGetLeaderboardScores = new RawGetLeaderboardScores();
        rawGetLeaderboardScores.leaderboardId = leaderboardId;
        rawGetLeaderboardScores.offset = offset;
        rawGetLeaderboardScores.count = count;
        rawGetLeaderboardScores.scoreType = scoreType;
        rawGetLeaderboardScores.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {

                // HTTP Success
                if (rawGetLeaderboardScores.communication.getApiResponseCode() / 200 == 1) {
                    onRawDataListener.onSuccess(rawGetLeaderboardScores.communication.getResponseBodyAsString());
                } else {
                    onFailure(operation);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {

                // HTTP Failure
                onRawDataListener.onFailure(rawGetLeaderboardScores.communication.getResponseBodyAsString());
            }
        });
        OperationHandler.getInstance().sendOperation(rawGetLeaderboardScores);
    }
}
