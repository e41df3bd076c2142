package im.getsocial.sdk.resource;

/**
 * Data from the server could not be made into resources.
 */
public class ParsingException extends Exception {

	public ParsingException(Throwable cause) {
		super(cause);
	}
}
