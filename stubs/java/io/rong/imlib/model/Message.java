/*
 * Stand-in for the IM SDK's message, written for this project from its callers. A message as the
 * connected user sees it: the direction is SEND when that user sent it, else RECEIVE.
 */
package io.rong.imlib.model;

public class Message {

	public enum MessageDirection {
		SEND, RECEIVE
	}

	private int messageId;
	private String senderUserId;
	private long sentTime;
	private MessageContent content;
	private MessageDirection messageDirection;

	public Message(int messageId, String senderUserId, long sentTime, MessageContent content,
			MessageDirection messageDirection) {
		this.messageId = messageId;
		this.senderUserId = senderUserId;
		this.sentTime = sentTime;
		this.content = content;
		this.messageDirection = messageDirection;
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
}
