/*
 * The API server stand-in's calls for the SDK's invite jobs (filled by that issue).
 */
package stub.api;

public class InviteRoutes {

	static void register() {
	}
}
