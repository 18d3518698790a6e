/*
 * Stand-in for the IM SDK's push notification, written for this project from its callers: what
 * the cloud hands to the push listener when a message arrives while the app is in the background.
 */
package io.rong.notification;

import io.rong.imlib.model.Conversation.ConversationType;

public class PushNotificationMessage {

	private ConversationType conversationType;
	private String senderName;
	private String pushContent;

	public PushNotificationMessage(ConversationType conversationType, String senderName,
			String pushContent) {
		this.conversationType = conversationType;
		this.senderName = senderName;
		this.pushContent = pushContent;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getPushContent() {
		return pushContent;
	}
}
