/*
 * Keeps one observer list per event type and hands each fired event, with its details or null, to
 * every observer on that type's list in registration order.
 */
package im.getsocial.sdk.events;

import im.getsocial.sdk.observers.EventObserver;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers fired events to the observers registered for their type, in registration order.
 */
public class Bus {

	private static final Bus singleton = new Bus();

	private final Map<Event.Type, List<EventObserver>> observers = new EnumMap<Event.Type, List<EventObserver>>(Event.Type.class);

	public static Bus getInstance() {
		return singleton;
	}

	public synchronized void addObserverFor(Event.Type type, EventObserver observer) {
		List<EventObserver> list = observers.get(type);
		if (list == null) {
			// The first observer for a type creates that type's list; registering the same
			// observer twice adds it twice, so it is told twice per event.
			observers.put(type, list = new ArrayList<EventObserver>());
		}
		list.add(observer);
	}

	public void addObserverFor(Event.Type[] types, EventObserver observer) {
		for (Event.Type type : types) {
			addObserverFor(type, observer);
		}
	}

	public void fireEvent(Event.Type type) {
		fireEvent(type, null);
	}

	public void fireEvent(Event.Type type, Object details) {
		List<EventObserver> copy;
		synchronized (this) {
			List<EventObserver> list = observers.get(type);
			if (list == null) {
				return;
			}
			// The list is copied under the lock and the observers are called outside it, so an
			// observer that registers another during delivery neither disturbs this loop nor
			// receives this event.
			copy = new ArrayList<EventObserver>(list);
		}
		for (EventObserver observer : copy) {
			observer.callOnReceive(type, details);
		}
	}
}
