package im.getsocial.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads the host app's manifest and logs what the SDK's features need from it and miss.
 */
public class ConfigurationHelper {

	private static final String LOG_TAG = "ConfigurationHelper";
	private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * Push needs the permissions to reach the push service and a receiver for its messages.
	 */
	public static void checkPushConfiguration(Context context) {
		String packageName = context.getPackageName();
		List<String> permissions = requestedPermissions(context);
		for (String permission : new String[]{Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK, "com.google.android.c2dm.permission.RECEIVE", packageName + ".permission.C2D_MESSAGE"}) {
			if (!permissions.contains(permission)) {
				Log.w(LOG_TAG, "Push notifications need <uses-permission android:name=\"%s\"/> in the manifest", permission);
			}
		}
		if (context.getPackageManager().queryBroadcastReceivers(new Intent(GCM_RECEIVE).setPackage(packageName), 0).isEmpty()) {
			Log.w(LOG_TAG, "Push notifications need a receiver for %s in the manifest", GCM_RECEIVE);
		}
	}

	/**
	 * Invite links reach the game through an activity that opens browsable VIEW intents.
	 */
	public static void checkProxyActivityConfiguration(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(context.getPackageName());
		if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			Log.w(LOG_TAG, "Invite links need an activity with an intent filter for VIEW and BROWSABLE in the manifest");
		}
	}

	private static List<String> requestedPermissions(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			return packageInfo.requestedPermissions == null ? Collections.<String>emptyList() : Arrays.asList(packageInfo.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			return Collections.emptyList();
		}
	}
}
