/*
 * The API server stand-in's calls for the SDK's leaderboard jobs (filled by that issue).
 */
package stub.api;

public class LeaderboardRoutes {

	static void register() {
	}
}
