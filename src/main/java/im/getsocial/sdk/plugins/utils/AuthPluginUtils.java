/*
 * Builds the string-valued credential map that auth code passes around, under fixed key names. The
 * display-name and avatar keys are declared here but createMap does not fill them.
 */
package im.getsocial.sdk.plugins.utils;

import java.util.HashMap;
import java.util.Map;

public final class AuthPluginUtils {
    public static String KEY_USER_ID = "user_id";
    public static String KEY_ACCESS_TOKEN = "token";
    public static String KEY_EXTERNAL_USER_ID = "external_user_id";
    public static String KEY_TOKEN_EXPIRATION_DATE = "token_expiration_date";
    public static String KEY_DISPLAY_NAME = "display_name";
    public static String KEY_AVATAR = "avatar";

    public static Map<String, String> createMap(String userId, String accessToken, String externalUserId, long tokenExpirationDate) {
        Map<String, String> credentials = new HashMap<>(4);

        credentials.put(KEY_USER_ID, userId);
        credentials.put(KEY_ACCESS_TOKEN, accessToken);
        credentials.put(KEY_EXTERNAL_USER_ID, externalUserId);
        // Stored as decimal text because the map holds only strings, so 1500 becomes "1500". The
        // other values are put as given, and HashMap accepts null for them.
        credentials.put(KEY_TOKEN_EXPIRATION_DATE, String.valueOf(tokenExpirationDate));

        return credentials;
    }
}
