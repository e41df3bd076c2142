package im.getsocial.sdk.unity;

/**
 * Receives the referral data as a JSON array string, one object a referral.
 */
public interface OnReferralDataReceivedListener {

  void onReferralDataReceived(String json);
}
