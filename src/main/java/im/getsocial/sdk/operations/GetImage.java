/*
 * Downloads and decodes an image from a URL without going through the server request path: run
 * opens the stream, decodes it into bitmap, and may rescale it. Success means a bitmap was
 * produced.
 */
package im.getsocial.sdk.operations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import im.getsocial.sdk.operation.OperationBase;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image from any URL. With a width and height above 0 it is scaled to that size.
 */
public class GetImage extends OperationBase {

	private final String url;
	private final int width;
	private final int height;

	public Bitmap bitmap;

	public GetImage(String url) {
		this(url, 0, 0);
	}

	public GetImage(String url, int width, int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	@Override
	protected boolean run() throws Exception {
		// A null or empty URL fails at once, before any connection is opened.
		if (url == null || url.isEmpty()) {
			return false;
		}
		InputStream in = new URL(url).openStream();
		try {
			// decodeStream returns null for data it cannot decode, which leads to false below
			// rather than an exception.
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		// Scaling needs both sizes above 0, so GetImage(url, 100, 0) keeps the decoded size.
		if (bitmap != null && width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap != null;
	}
}
