/*
 * The API server stand-in's calls for the SDK's identity jobs (filled by that issue).
 */
package stub.api;

public class IdentityRoutes {

	static void register() {
	}
}
