/*
 * Stand-in for the IM SDK's conversation model, written for this project from its callers.
 */
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		PRIVATE, GROUP
	}
}
