/*
 * The API server stand-in's calls for the SDK's notification jobs (filled by that issue).
 */
package stub.api;

public class NotificationRoutes {

	static void register() {
	}
}
