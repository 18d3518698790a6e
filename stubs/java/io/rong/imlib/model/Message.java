/*
 * Stand-in for the IM SDK's message, written for this project from its callers. A message as the
 * connected user sees it: the direction is SEND when that user sent it, else RECEIVE; the target is
 * the group, or in a private conversation the other user.
 */
package io.rong.imlib.model;

import io.rong.imlib.model.Conversation.ConversationType;

public class Message {

	public enum MessageDirection {
		SEND, RECEIVE
	}

	private int messageId;
	private String senderUserId;
	private long sentTime;
	private MessageContent content;
	private MessageDirection messageDirection;
	private ConversationType conversationType;
	private String targetId;

	public Message(int messageId, String senderUserId, long sentTime, MessageContent content,
			MessageDirection messageDirection, ConversationType conversationType, String targetId) {
		this.messageId = messageId;
		this.senderUserId = senderUserId;
		this.sentTime = sentTime;
		this.content = content;
		this.messageDirection = messageDirection;
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public long getSentTime() {
		return sentTime;
	}

	public MessageContent getContent() {
		return content;
	}

	public MessageDirection getMessageDirection() {
		return messageDirection;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}
}
