package im.getsocial.sdk.error;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.strings.Localisation;

/**
 * Shows an error to the player and reports it on the Bus, where Analytics tracks it as sdk_error.
 */
public class ErrorManager {

	private static final int REPORTED_FRAMES = 5;

	public enum Error {
		NoInternetConnection, GenericErrorOccurred
	}

	/**
	 * What the ERROR event carries: the error's name and where it was raised.
	 */
	public static class AnalyticsBundle {
		public final String error;
		public final String stackTrace;

		private AnalyticsBundle(String error, String stackTrace) {
			this.error = error;
			this.stackTrace = stackTrace;
		}
	}

	public static void error(final Context context, Error error) {
		final String message = error == Error.NoInternetConnection ? Localisation.getStrings().ErrorNoInternetConnection : Localisation.getStrings().ErrorGenericErrorOccurred;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});

		// The frames of the caller, not of this method.
		StackTraceElement[] frames = new Throwable().getStackTrace();
		StringBuilder stackTrace = new StringBuilder();
		for (int i = 1; i < frames.length && i <= REPORTED_FRAMES; i++) {
			stackTrace.append(frames[i]).append('\n');
		}
		Bus.getInstance().fireEvent(Event.Type.ERROR, new AnalyticsBundle(error.name(), stackTrace.toString().trim()));
	}
}
