package im.getsocial.sdk.analytics;

/**
 * Measures one span of time between start() and stop().
 */
public class IntervalEvent {

    public interface OnIntervalEventListener {
        void onIntervalEventStarted();

        void onIntervalEventStopped();
    }

    /**
     * Set by Analytics on pause: whether the span was running and should start again on resume.
     */
    public boolean shouldRestart;

    private long startTime = -1;
    private long stopTime = -1;
    private boolean running;
    private OnIntervalEventListener onIntervalEventListener;

    public void setOnIntervalEventListener(OnIntervalEventListener onIntervalEventListener) {
        this.onIntervalEventListener = onIntervalEventListener;
    }

    /**
     * Does nothing while the span is already running.
     */
    public synchronized void start() {
        if (!running) {
            running = true;
            startTime = System.currentTimeMillis();
            stopTime = -1;
            if (onIntervalEventListener != null) {
                onIntervalEventListener.onIntervalEventStarted();
            }
        }
    }

    /**
     * @return whether the span was running, and so was stopped now
     */
    public synchronized boolean stop() {
        if (!running) {
            return false;
        }
        running = false;
        stopTime = System.currentTimeMillis();
        if (onIntervalEventListener != null) {
            onIntervalEventListener.onIntervalEventStopped();
        }
        return true;
    }

    public synchronized void reset() {
        running = false;
        startTime = -1;
        stopTime = -1;
    }

    /**
     * The length of the span in ms: up to now while running, -1 when it never started.
     */
    public synchronized long getInterval() {
        if (startTime < 0) {
            return -1;
        }
        return (running ? System.currentTimeMillis() : stopTime) - startTime;
    }
}
