package im.getsocial.sdk.operation;

import im.getsocial.sdk.observers.OperationObserver;

/**
 * A unit of work that OperationHandler runs and reports to its observer.
 */
public abstract class OperationBase {

	OperationObserver observer;

	public void setObserver(OperationObserver observer) {
		this.observer = observer;
	}

	/**
	 * Does the work on the calling thread.
	 * @return whether it succeeded
	 */
	protected abstract boolean run() throws Exception;

	/**
	 * A queueable operation sent while offline waits and is sent once the connection returns.
	 */
	protected boolean isQueueable() {
		return false;
	}
}
