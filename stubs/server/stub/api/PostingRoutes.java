/*
 * The API server stand-in's calls for the SDK's posting jobs (filled by that issue).
 */
package stub.api;

public class PostingRoutes {

	static void register() {
	}
}
