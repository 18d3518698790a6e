/*
 * Stand-in for the IM SDK's message body base class, written for this project from its callers.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
