/*
 * Times the span between a start event type and a stop event type on the bus and reports it as one
 * analytics event. onReceive merges JSON details from both events into a property map, starts the
 * IntervalEvent on the start type, and stops then resets it on the stop type. The listener's stop
 * callback adds the duration in whole seconds and calls Analytics.track with the map. Analytics
 * also stops and restarts the same intervalEvent directly on activity pause and resume.
 */
package im.getsocial.sdk.analytics;

import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.observers.EventObserver;
import im.getsocial.sdk.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public  class IntervalEventObserver extends EventObserver {
    private static final String INTERVAL_PROPERTY_NAME = "duration";

    /**
     * Protected so Analytics, in the same package, can stop and restart it on activity pause and
     * resume.
     */
    protected IntervalEvent intervalEvent;
    /**
     * Replaced on each start event, so details from one start/stop pair never leak into the next
     * interval.
     */
    private Map<String, Object> properties;
    private Event.Type eventTypeOnStart;
    private Event.Type eventTypeOnStop;

    public IntervalEventObserver(Event.Type eventTypeOnStart, Event.Type eventTypeOnStop, final String eventName, final String totalPropertyName) {
        super(false);

        intervalEvent = new IntervalEvent();
        properties = new HashMap<>();
        this.eventTypeOnStart = eventTypeOnStart;
        this.eventTypeOnStop = eventTypeOnStop;
        intervalEvent.setOnIntervalEventListener(new IntervalEvent.OnIntervalEventListener() {
            @Override
            public void onIntervalEventStarted() {
                // do nothing
            }

            @Override
            public void onIntervalEventStopped() {
                long milliseconds = intervalEvent.getInterval();
                // Negative intervals are skipped. Integer division truncates, e.g. 2999 ms is
                // reported as duration 2.
                if (milliseconds >= 0) {
                    properties.put(INTERVAL_PROPERTY_NAME, milliseconds / 1000);
                    Analytics.getInstance().track(eventName, properties);
                }
            }
        });
    }

    @Override
    public synchronized void onReceive(Event.Type eventType, Object details) {

        // A new map at start discards the previous interval's details before the start event's own
        // details are merged.
        if (eventTypeOnStart == eventType) {
            properties = new HashMap<>();
        }

        // Keys from the stop event override same-named keys from the start event.
        if (details instanceof JSONObject) {
            try {
                JSONObject jsonObject = (JSONObject) details;

                for (Iterator<String> it = jsonObject.keys(); it.hasNext();) {
                    String key = it.next();
                    Object value = jsonObject.get(key);
                    properties.put(key, value);
                }
            } catch (JSONException e) {
                Log.e("IntervalEventObserver", e, "Could not merge incoming JSON details");
            }
        }

        // Details are merged before stop(), so the stop listener tracks them together with the
        // duration. reset() runs only when stop() returns true.
        if (eventType == eventTypeOnStart) {
            intervalEvent.start();
        } else if (eventType == eventTypeOnStop && intervalEvent.stop()) {
            intervalEvent.reset();
        }
    }
}
