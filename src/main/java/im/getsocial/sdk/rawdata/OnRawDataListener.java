/*
 * Callback pair that receives a raw response body as a string, on success or on failure.
 */
package im.getsocial.sdk.rawdata;

public interface OnRawDataListener {
    void onSuccess(String data);

    void onFailure(String data);
}
