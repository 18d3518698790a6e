/*
 * Stand-in for the IM SDK's voice message body, written for this project from its callers: the
 * recording's Uri and its length in seconds.
 */
package io.rong.message;

import android.net.Uri;
import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

	private Uri uri;
	private int duration;

	public static VoiceMessage obtain(Uri uri, int duration) {
		VoiceMessage m = new VoiceMessage();
		m.uri = uri;
		m.duration = duration;
		return m;
	}

	public Uri getUri() {
		return uri;
	}

	public int getDuration() {
		return duration;
	}
}
