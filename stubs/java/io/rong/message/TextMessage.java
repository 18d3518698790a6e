/*
 * Stand-in for the IM SDK's text message body, written for this project from its callers.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

	private String content;

	public static TextMessage obtain(String content) {
		TextMessage m = new TextMessage();
		m.content = content;
		return m;
	}

	public String getContent() {
		return content;
	}
}
