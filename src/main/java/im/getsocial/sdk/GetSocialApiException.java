package im.getsocial.sdk;

/**
 * The server refused a request; carries its message and error code.
 */
public class GetSocialApiException extends Exception {

	private final int code;

	public GetSocialApiException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
