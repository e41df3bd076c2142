/*
 * The API server stand-in's calls for the SDK's feed jobs (filled by that issue).
 */
package stub.api;

public class FeedRoutes {

	static void register() {
	}
}
