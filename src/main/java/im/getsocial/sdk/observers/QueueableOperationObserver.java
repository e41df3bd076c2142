package im.getsocial.sdk.observers;

import im.getsocial.sdk.operation.OperationBase;

/**
 * Also told when a queueable operation was put aside to be sent once the connection returns.
 */
public abstract class QueueableOperationObserver extends OperationObserver {

	public QueueableOperationObserver(boolean onMainThread) {
		super(onMainThread);
	}

	protected abstract void onQueue(OperationBase operation);

	public void callOnQueue(final OperationBase operation) {
		dispatch(new Runnable() {
			@Override
			public void run() {
				onQueue(operation);
			}
		});
	}
}
