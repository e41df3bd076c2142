/*
 * Carries Session's change of an entity, with its type and its values before and after, to
 * onEntityChanged, either posted to the main thread or run at once on the calling thread, as
 * chosen at construction.
 */
package im.getsocial.sdk.observers;

import im.getsocial.sdk.Session;

/**
 * Told when Session puts, restores or drops an entity.
 */
public abstract class EntityChangedObserver extends Observer {

	public EntityChangedObserver(boolean onMainThread) {
		super(onMainThread);
	}

	protected abstract void onEntityChanged(Session.Entity.Type entityType, Session.Entity lastValue, Session.Entity newValue);

	public void callOnEntityChanged(final Session.Entity.Type entityType, final Session.Entity lastValue, final Session.Entity newValue) {
		dispatch(new Runnable() {
			@Override
			public void run() {
				onEntityChanged(entityType, lastValue, newValue);
			}
		});
	}
}
