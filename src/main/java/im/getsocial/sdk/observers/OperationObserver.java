/*
 * Passes a finished operation to onSuccess or onFailure. OperationHandler.execute calls one of
 * callOnSuccess or callOnFailure per run, and dispatch posts that call to the main thread or runs
 * it at once.
 */
package im.getsocial.sdk.observers;

import im.getsocial.sdk.operation.OperationBase;

/**
 * Told whether an operation succeeded or failed.
 */
public abstract class OperationObserver extends Observer {

	public OperationObserver(boolean onMainThread) {
		super(onMainThread);
	}

	protected abstract void onSuccess(OperationBase operation);

	protected abstract void onFailure(OperationBase operation);

	public void callOnSuccess(final OperationBase operation) {
		dispatch(new Runnable() {
			@Override
			public void run() {
				onSuccess(operation);
			}
		});
	}

	public void callOnFailure(final OperationBase operation) {
		dispatch(new Runnable() {
			@Override
			public void run() {
				onFailure(operation);
			}
		});
	}
}
