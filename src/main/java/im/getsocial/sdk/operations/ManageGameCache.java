package im.getsocial.sdk.operations;

import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;

/**
 * Refreshes the cached game info from the server, so that answers from the cache do not go stale.
 */
public class ManageGameCache extends OperationBase {

	@Override
	protected boolean run() throws Exception {
		CheckGameInfo refresh = new CheckGameInfo(false);
		OperationHandler.getInstance().execute(refresh);
		return refresh.game != null;
	}
}
