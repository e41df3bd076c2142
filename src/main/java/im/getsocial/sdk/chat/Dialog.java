package im.getsocial.sdk.chat;

/**
 * A conversation: private between two users, or a group's.
 */
public class Dialog {
	// [chat] gives it its id, participants and messages.
}
