package im.getsocial.sdk.strings;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own texts (English) and the user's language, which picks a translation out of a
 * server string that holds several, such as {"en":"Play","de":"Spielen"}.
 */
public class Localisation {

	/**
	 * The texts that the SDK's views show.
	 */
	public static class Strings {
		public final String ViewLikeLink = "Like";
		public final String ViewLikesLink = "Likes";
		public final String CommentsMoreCommentsButton = "More comments";
		public final String ErrorNoInternetConnection = "No internet connection";
		public final String ErrorGenericErrorOccurred = "Something went wrong, please try again";
		public final String ChatInputHint = "Write a message";
		public final String ChatSendButton = "Send";
		public final String SmartInviteTitle = "Invite friends";
		public final String NotificationsTitle = "Notifications";
		public final String NotificationsChatsSegment = "Chats";
		public final String NotificationLike = "liked your activity";
		public final String NotificationComment = "commented on your activity";
		public final String NotificationFollow = "started following you";
		public final String NotificationMessage = "wrote to you";
		public final String PostActivityButton = "What's new? Post it";
		public final String ActivityPostHint = "Write something for the feed";
		public final String CommentsPostHint = "Write a comment";
		public final String PostButton = "Post";
		public final String ViewCommentLink = "Comment";
		public final String ViewCommentsLink = "Comments";
	}

	private static final String DEFAULT_LANGUAGE_CODE = "en";
	private static final Strings strings = new Strings();
	private static String userLanguageCode;

	public static Strings getStrings() {
		return strings;
	}

	/**
	 * A string holding translations gives the one in the user's language, else the English one,
	 * else any; any other string is returned as it is.
	 */
	public static String getLocalisedString(String string) {
		if (string == null || !string.trim().startsWith("{")) {
			return string;
		}
		try {
			JSONObject translations = new JSONObject(string);
			String translation = translations.optString(getUserLanguageCode(), null);
			if (translation == null) {
				translation = translations.optString(DEFAULT_LANGUAGE_CODE, null);
			}
			if (translation == null && translations.keys().hasNext()) {
				translation = translations.optString(translations.keys().next());
			}
			return translation == null ? string : translation;
		} catch (JSONException notTranslations) {
			return string;
		}
	}

	/**
	 * null goes back to the device's language.
	 */
	public static void setUserLanguageCode(String languageCode) {
		userLanguageCode = languageCode;
	}

	public static String getUserLanguageCode() {
		return userLanguageCode != null ? userLanguageCode : getDeviceLanguageCode();
	}

	public static String getDeviceLanguageCode() {
		return Locale.getDefault().getLanguage();
	}
}
