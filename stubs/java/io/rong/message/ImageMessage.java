/*
 * Stand-in for the IM SDK's image message body, written for this project from its callers: a
 * thumbnail Uri (what the chat rows show) and the Uri of the full picture.
 */
package io.rong.message;

import android.net.Uri;
import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

	private Uri thumUri;
	private Uri localUri;

	public static ImageMessage obtain(Uri thumUri, Uri localUri) {
		ImageMessage m = new ImageMessage();
		m.thumUri = thumUri;
		m.localUri = localUri;
		return m;
	}

	public Uri getThumUri() {
		return thumUri;
	}
}
