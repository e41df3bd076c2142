package im.getsocial.sdk.observers;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the SDK's observers. Constructed with true, callbacks are posted to the main thread, also
 * from the main thread itself, so an observer never runs inside the caller's loop; with false, they
 * run at once on the thread that finished the work.
 */
abstract class Observer {

	private final boolean onMainThread;

	Observer(boolean onMainThread) {
		this.onMainThread = onMainThread;
	}

	void dispatch(Runnable callback) {
		if (onMainThread) {
			new Handler(Looper.getMainLooper()).post(callback);
		} else {
			callback.run();
		}
	}
}
