package im.getsocial.sdk.chat;

import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.CheckGameInfo;
import im.getsocial.sdk.operations.GetDialog;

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
	 * Whether the authenticated game allows chat. The game info is cached once the game is
	 * authenticated, so this makes no request then.
	 */
	public boolean isChatEnabled() {
		CheckGameInfo checkGameInfo = new CheckGameInfo();
		OperationHandler.getInstance().execute(checkGameInfo);
		return checkGameInfo.game != null && !checkGameInfo.game.isChatDisabled();
	}

	/**
	 * The listener is called on the main thread.
	 */
	public void getDialogByDialogId(String dialogId, final OnDialogListener listener) {
		GetDialog getDialog = new GetDialog();
		getDialog.dialogId = dialogId;
		getDialog.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				listener.onDialog(((GetDialog) operation).dialog);
			}

			@Override
			protected void onFailure(OperationBase operation) {
				listener.onDialog(null);
			}
		});
		OperationHandler.getInstance().sendOperation(getDialog);
	}
}
