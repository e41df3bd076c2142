/*
 * Wraps one HttpURLConnection round trip. The caller builds it with a method, a URL and an
 * optional JSON body, adds headers, calls send, and then reads the status code and body. send
 * blocks the calling thread until the whole response is in memory. The response getters only hold
 * a reply after send returns normally.
 */
package im.getsocial.sdk.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP exchange: the method (called operation here, as the signature names it), the URL, the
 * request body and headers, and once sent, the response code and body.
 */
public class GetSocialCommunication {

	/**
	 * Applies to connecting and, separately, to each wait for data. A slow but steady response can
	 * therefore take longer than 20 s in total.
	 */
	private static final int TIMEOUT_MS = 20000;

	private final String operation;
	private final String url;
	private final String requestBody;
	/**
	 * Insertion order is kept, and setting the same name again replaces the earlier value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int apiResponseCode;
	private byte[] responseBody;

	public GetSocialCommunication(String operation, String url, String requestBody) {
		this.operation = operation;
		this.url = url;
		this.requestBody = requestBody;
	}

	public String getOperation() {
		return operation;
	}

	public String getUrl() {
		return url;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Sends the request and reads the whole response, error responses included.
	 */
	public void send() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(operation);
			// Set before the custom headers, so a Content-Type given through setHeader replaces
			// this default.
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			// A null body opens no output stream. Any non-null string, even an empty one, switches
			// the connection to output.
			if (requestBody != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(requestBody.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			apiResponseCode = connection.getResponseCode();
			// Statuses from 400 up are read from the error stream. getErrorStream can return null,
			// and then the body is left empty rather than null.
			InputStream in = apiResponseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			// Assigned only after the body is fully read. If any earlier step throws, responseBody
			// keeps its previous value, null on a first send, and the exception reaches the
			// caller.
			responseBody = body.toByteArray();
		} finally {
			// Runs even when a step throws, so the connection is released on timeouts and errors
			// as well.
			connection.disconnect();
		}
	}

	/**
	 * The HTTP status code, 0 before a response arrived.
	 */
	public int getApiResponseCode() {
		return apiResponseCode;
	}

	public String getResponseBodyAsString() {
		return responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8);
	}

	public JSONObject getResponseBodyAsJSONObject() throws JSONException {
		return new JSONObject(getResponseBodyAsString());
	}
}
