package im.getsocial.sdk.gms;

import android.content.Context;

import im.getsocial.sdk.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the device's advertising id from Google Play services once, off the main thread, and
 * runs the listeners that waited for it.
 */
public class AdvertisingIdClient {

	public interface OnReadyListener {
		void onReady(Info info);
	}

	public static class Info {
		private final String id;

		private Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	private static boolean started;
	private static boolean ready;
	private static Info info;
	private static final List<OnReadyListener> waiting = new ArrayList<OnReadyListener>();

	public static synchronized void getReady(final Context context) {
		if (started) {
			return;
		}
		started = true;
		new Thread("GetSocial AdvertisingId") {
			@Override
			public void run() {
				Info fetched = null;
				try {
					fetched = new Info(com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
				} catch (Exception e) {
					Log.w("AdvertisingIdClient", e, "No advertising id");
				}
				List<OnReadyListener> listeners;
				synchronized (AdvertisingIdClient.class) {
					info = fetched;
					ready = true;
					listeners = new ArrayList<OnReadyListener>(waiting);
					waiting.clear();
				}
				for (OnReadyListener listener : listeners) {
					listener.onReady(fetched);
				}
			}
		}.start();
	}

	/**
	 * Runs the listener now when the id is known (or known to be missing), else once it is.
	 */
	public static void callWhenReady(OnReadyListener listener) {
		synchronized (AdvertisingIdClient.class) {
			if (!ready) {
				waiting.add(listener);
				return;
			}
		}
		listener.onReady(info);
	}

	/**
	 * null until ready, or when there is no id.
	 */
	public static synchronized Info getAdvertisingIdInfo() {
		return info;
	}
}
