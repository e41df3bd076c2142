package im.getsocial.sdk.chat;

/**
 * The user's conversations, as the chat views and GetSocial reach them.
 */
public class ChatInterface {

	public interface OnDialogListener {
		/**
		 * Null when there is no such dialog.
		 */
		void onDialog(Dialog dialog);
	}

	private static ChatInterface singleton;

	public static synchronized ChatInterface getInstance() {
		if (singleton == null) {
			singleton = new ChatInterface();
		}
		return singleton;
	}

	/**
	 * Whether the authenticated game allows chat.
	 */
	public boolean isChatEnabled() {
		// [chat] reads chat_disabled from the game info.
		return false;
	}

	public void getDialogByDialogId(String dialogId, OnDialogListener listener) {
		// [chat] looks the dialog up; until then there is none.
		listener.onDialog(null);
	}
}
