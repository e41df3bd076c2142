/*
 * The API server stand-in's calls for the SDK's chat jobs (filled by that issue).
 */
package stub.api;

public class ChatRoutes {

	static void register() {
	}
}
