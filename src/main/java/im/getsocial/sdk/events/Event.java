package im.getsocial.sdk.events;

/**
 * The kinds of event fired on the Bus.
 */
public class Event {

	public enum Type {
		ACTIVITY_ON_RESUME, ACTIVITY_ON_PAUSE, SOCIAL_BAR_OPEN, SOCIAL_BAR_CLOSE, CONTENT_OPEN, CONTENT_CLOSE, ERROR, LOAD_MORE_COMMENTS
	}
}
