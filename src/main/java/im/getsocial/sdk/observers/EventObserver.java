/*
 * Hands a Bus event's type and details to onReceive, posted to the main thread or run at once on
 * the firing thread, as chosen at construction.
 */
package im.getsocial.sdk.observers;

import im.getsocial.sdk.events.Event;

/**
 * Receives the Bus events it was registered for.
 */
public abstract class EventObserver extends Observer {

	public EventObserver(boolean onMainThread) {
		super(onMainThread);
	}

	protected abstract void onReceive(Event.Type eventType, Object details);

	public void callOnReceive(final Event.Type eventType, final Object details) {
		dispatch(new Runnable() {
			@Override
			public void run() {
				onReceive(eventType, details);
			}
		});
	}
}
