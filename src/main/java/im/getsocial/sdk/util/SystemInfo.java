package im.getsocial.sdk.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import im.getsocial.sdk.gms.AdvertisingIdClient;
import im.getsocial.sdk.strings.Localisation;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {

  /**
   * Stands in for Build fields that are null, so callers never get a null string from these
   * getters.
   */
  private static final String UNKNOWN = "UNKNOWN";

  /**
   * Returns the manufacturer.
   *
   * @return Manufacturer
   */
  public static String getManufacturer() {
    return Build.MANUFACTURER == null ? UNKNOWN : Build.MANUFACTURER;
  }

  /**
   * Returns the brand.
   *
   * @return Brand
   */
  public static String getBrand() {
    return Build.BRAND == null ? UNKNOWN : Build.BRAND;
  }

  /**
   * Returns the model.
   *
   * @return Model
   */
  public static String getModel() {
    return Build.MODEL == null ? UNKNOWN : Build.MODEL;
  }

  /**
   * Returns the operating system name.
   *
   * @return Operating system name
   */
  public static String getOperatingSystemName() {
    return "Android";
  }

  /**
   * Returns the operating system version.
   *
   * @return Operating system version
   */
  public static String getOperatingSystemVersion() {
    return Build.VERSION.RELEASE == null ? UNKNOWN : Build.VERSION.RELEASE;
  }

  /**
   * Returns the operating system internal version.
   *
   * @return Operating system internal version
   */
  public static String getOperatingSystemInternalVersion() {
    return Build.VERSION.INCREMENTAL == null ? UNKNOWN : Build.VERSION.INCREMENTAL;
  }


  /**
   * Returns the display metrics.
   *
   * @return Display metrics
   */
  public static DisplayMetrics getDisplayMetrics(Context context) {
    return context.getResources().getDisplayMetrics();
  }

  /**
   * Returns the country.
   *
   * @return Country
   */
  public static String getCountry(Context context) {
    // Locale.getCountry returns an empty string when the locale has no country.
    return context.getResources().getConfiguration().locale.getCountry();
  }

  /**
   * Returns the carrier name.
   *
   * @return Carrier name
   */
  public static String getCarrier(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Only a missing service or a null name gives UNKNOWN; an empty operator name is returned as
    // is.
    return (telephonyManager != null && telephonyManager.getNetworkOperatorName() != null) ? telephonyManager.getNetworkOperatorName() : UNKNOWN;
  }

  /**
   * Returns whether the telephony is on the device or not.
   *
   * @return <code>true</code> if telephony is on the device, <code>false</code> if it is not and <code>null</code> if it can not be determined
   */
  public static Boolean hasTelephony(Context context) {
    PackageManager packageManager = context.getPackageManager();
    try {
      // Reflection finds hasSystemFeature on the runtime class; any failure, whether lookup,
      // invocation or cast, returns null, so callers get true, false, or null for unknown.
      Method hasSystemFeature = packageManager.getClass().getMethod("hasSystemFeature", String.class);
      return (Boolean) hasSystemFeature.invoke(packageManager, PackageManager.FEATURE_TELEPHONY);
    } catch (Exception ignored) {
      return null;
    }
  }

  /**
   * Returns whether the device is connected to Wi-Fi or not.
   *
   * @return <code>true</code> if connected to Wi-Fi, <code>false</code> if not and <code>null</code> if it can not be determined
   */
  public static Boolean hasWifiConnection(Context context) {
    // Without ACCESS_NETWORK_STATE this returns null rather than false, and ConnectivityManager is
    // never queried.
    if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
      ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      // No Wi-Fi network info when the device does not support Wi-Fi
      return wifiInfo != null && wifiInfo.isConnected();
    }
    return null;
  }

  /**
   * Returns whether Bluetooth is enabled on the device or not.
   *
   * @return <code>true</code> if Bluetooth is enabled, <code>false</code> if it is not and <code>null</code> if it can not be determined
   */
  public static Boolean hasBluetoothEnabled() {
    try {
      // A device without Bluetooth yields a null adapter, and a SecurityException is also mapped
      // to null, so null means unknown rather than disabled.
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (bluetoothAdapter == null) {
        return null;
      }
      return bluetoothAdapter.isEnabled();
    } catch (SecurityException ignore) {
      return null;
    }
  }

  /**
   * Returns whether the NFC is on the device or not.
   *
   * @return <code>true</code> if NFC is on the device, <code>false</code> if it is not and <code>null</code> if it can not be determined
   */
  public static Boolean hasNfc(Context context) {
    PackageManager packageManager = context.getPackageManager();
    try {
      Method hasSystemFeature = packageManager.getClass().getMethod("hasSystemFeature", String.class);
      return (Boolean) hasSystemFeature.invoke(packageManager, PackageManager.FEATURE_NFC);
    } catch (Exception ignored) {
      return null;
    }
  }

  /**
   * Writes device fields into the given object, replacing any existing values under the same keys.
   */
  public static void mergeIntoJSONObject(Context context, JSONObject jsonObject) throws JSONException {
    jsonObject.put("device_model", getModel());
    jsonObject.put("device_language", Localisation.getDeviceLanguageCode());
    // The device_brand key is filled from getManufacturer, not getBrand.
    jsonObject.put("device_brand", getManufacturer());
    // Pixel sizes follow the current orientation, so width and height swap when the device
    // rotates.
    jsonObject.put("device_screen_width", getDisplayMetrics(context).widthPixels);
    jsonObject.put("device_screen_height", getDisplayMetrics(context).heightPixels);
    jsonObject.put("os_name", getOperatingSystemName());
    jsonObject.put("os_version", getOperatingSystemVersion());
    jsonObject.put("os_build_version", getOperatingSystemInternalVersion());
    jsonObject.put("carrier", getCarrier(context));
    jsonObject.put("game_package_name", context.getPackageName());

    // The idfa key is written only when advertising info is available; otherwise it is left
    // absent.
    final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo();
    if (info != null) {
      jsonObject.put("idfa", info.getId());
    }
  }
}
