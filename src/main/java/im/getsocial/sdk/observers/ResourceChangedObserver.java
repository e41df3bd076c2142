package im.getsocial.sdk.observers;

/**
 * Told when a resource it watches has parsed new data.
 */
public abstract class ResourceChangedObserver extends Observer {

	public ResourceChangedObserver(boolean onMainThread) {
		super(onMainThread);
	}

	protected abstract void onResourceChanged();

	public void callOnResourceChanged() {
		dispatch(new Runnable() {
			@Override
			public void run() {
				onResourceChanged();
			}
		});
	}
}
