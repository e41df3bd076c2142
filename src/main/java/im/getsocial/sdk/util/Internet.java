/*
 * Keeps one connectivity receiver registered on the resumed activity at a time and turns its
 * broadcasts into change calls. Each onResume should be matched by onPause. Every check shares the
 * last known state in wasOffline, so listeners hear only real changes.
 */
package im.getsocial.sdk.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import im.getsocial.sdk.GetSocial;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the device is online, and while an activity is resumed, tells its listeners when
 * that changes (on the main thread).
 */
public class Internet {

	public interface OnInternetIsConnectedChangedListener {
		void onInternetIsConnectedChanged(boolean isConnected);
	}

	private static final List<OnInternetIsConnectedChangedListener> listeners = new CopyOnWriteArrayList<OnInternetIsConnectedChangedListener>();
	/**
	 * The application context of the last resumed activity; it stays set after onPause, so
	 * isConnected keeps using it.
	 */
	private static Context context;
	private static Activity registeredOn;
	/**
	 * Starts false, so a first check that finds the device online tells nobody.
	 */
	private static boolean wasOffline;

	private static final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkConnection();
		}
	};

	public static void addOnIsConnectedChangedListener(OnInternetIsConnectedChangedListener listener) {
		listeners.add(listener);
	}

	/**
	 * Without a context yet (no GetSocial instance and no resumed activity) the device counts as
	 * online.
	 */
	public static boolean isConnected() {
		Context current = context;
		if (current == null) {
			try {
				current = GetSocial.getInstance().getApplicationContext();
			} catch (NullPointerException notInitialized) {
				return true;
			}
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) current.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, counts as offline.
		NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void onResume(Activity activity) {
		// Unregisters from any previous activity first, so two resumes in a row never leave the
		// receiver registered twice.
		onPause();
		context = activity.getApplicationContext();
		registeredOn = activity;
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// From Android 13 the registration takes an export flag; lower levels use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
		// A change while paused is told now.
		checkConnection();
	}

	public static void onPause() {
		if (registeredOn != null) {
			registeredOn.unregisterReceiver(receiver);
			registeredOn = null;
		}
	}

	private static void checkConnection() {
		boolean isConnected = isConnected();
		// Equal values mean a change: online while marked offline, or offline while not. Example:
		// wasOffline is false and a check finds the device offline, so listeners hear false and
		// wasOffline becomes true; a second offline check then tells nobody.
		if (isConnected == wasOffline) {
			wasOffline = !isConnected;
			for (OnInternetIsConnectedChangedListener listener : listeners) {
				listener.onInternetIsConnectedChanged(isConnected);
			}
		}
	}
}
