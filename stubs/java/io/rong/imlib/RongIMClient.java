/*
 * Stand-in for the IM SDK's client and for its cloud, written for this project from its callers.
 *
 * The cloud lives in this process: one message store per conversation (a group by its id, a
 * private conversation by its two user ids), message ids counting up from 1, an unread count per
 * user and conversation. connect(token) makes the token's user the connected user: the token IS
 * the user's IM user id (the backend stand-in answers login with TOKEN = that id). Every result
 * and listener call is posted to the main looper, as a network answer would arrive later.
 *
 * Cloud side (for tests, standing for other users): deliver(...) stores another user's message;
 * when it is meant for the connected user it counts as unread and goes to the
 * OnReceiveMessageListener while an activity of the app is started, else to the push listener as
 * a PushNotificationMessage. unreadCount(...) reads the connected user's unread count.
 */
package io.rong.imlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.Message.MessageDirection;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

	public enum ErrorCode {
		NOT_CONNECTED
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public static abstract class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode errorCode);
	}

	public static abstract class SendImageMessageCallback {
		public abstract void onAttached(Message message);

		public abstract void onError(Message message, ErrorCode errorCode);

		public abstract void onSuccess(Message message);

		public abstract void onProgress(Message message, int progress);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public interface OnReceivePushMessageListener {
		boolean onReceivePushMessage(PushNotificationMessage message);
	}

	private static final RongIMClient instance = new RongIMClient();
	private static String userId;
	private static int started; // activities of the app now started; 0 = in the background
	private static OnReceiveMessageListener receiveListener;
	private static OnReceivePushMessageListener pushListener;
	private static final List<Message> all = new ArrayList<Message>(); // message id - 1 -> message
	private static final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
	private static final Map<String, Integer> unread = new HashMap<String, Integer>();

	public static void init(Context context) {
		started = 0;
		((Application) context.getApplicationContext())
				.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					public void onActivityStarted(Activity a) {
						started++;
					}

					public void onActivityStopped(Activity a) {
						started--;
					}

					public void onActivityCreated(Activity a, Bundle b) {
					}

					public void onActivityResumed(Activity a) {
					}

					public void onActivityPaused(Activity a) {
					}

					public void onActivitySaveInstanceState(Activity a, Bundle b) {
					}

					public void onActivityDestroyed(Activity a) {
					}
				});
	}

	public static RongIMClient getInstance() {
		return instance;
	}

	/** The token is the user's IM user id; an empty one is refused. */
	public static RongIMClient connect(String token, final ConnectCallback callback) {
		if (token == null || token.length() == 0) {
			post(new Runnable() {
				public void run() {
					callback.onTokenIncorrect();
				}
			});
		} else {
			userId = token;
			result(callback, token);
		}
		return instance;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
		pushListener = listener;
	}

	public void getLatestMessages(ConversationType type, String targetId, int count,
			ResultCallback<List<Message>> callback) {
		if (userId == null) {
			error(callback);
		} else {
			result(callback, read(key(type, targetId, userId), -1, count));
		}
	}

	/** Messages older than oldestMessageId (-1: from the newest), newest first; null when none. */
	public void getHistoryMessages(ConversationType type, String targetId, int oldestMessageId,
			int count, ResultCallback<List<Message>> callback) {
		if (userId == null) {
			error(callback);
		} else {
			List<Message> list = read(key(type, targetId, userId), oldestMessageId, count);
			result(callback, list.isEmpty() ? null : list);
		}
	}

	public void getMessage(int messageId, ResultCallback<Message> callback) {
		synchronized (all) {
			result(callback, messageId > 0 && messageId <= all.size() ? view(all.get(messageId - 1)) : null);
		}
	}

	public void clearMessagesUnreadStatus(ConversationType type, String targetId,
			ResultCallback<Boolean> callback) {
		if (userId == null) {
			error(callback);
		} else {
			synchronized (all) {
				unread.remove(userId + "|" + key(type, targetId, userId));
			}
			result(callback, Boolean.TRUE);
		}
	}

	public void sendMessage(ConversationType type, String targetId, MessageContent content,
			String pushContent, String pushData, final SendMessageCallback callback,
			ResultCallback<Message> resultCallback) {
		if (userId == null) {
			post(new Runnable() {
				public void run() {
					if (callback != null)
						callback.onError(null, ErrorCode.NOT_CONNECTED);
				}
			});
			return;
		}
		final Message m = view(store(type, targetId, userId, content));
		post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onSuccess(m.getMessageId());
			}
		});
		if (resultCallback != null)
			result(resultCallback, m);
	}

	public void sendImageMessage(ConversationType type, String targetId, MessageContent content,
			String pushContent, String pushData, final SendImageMessageCallback callback) {
		final Message m = userId == null ? null : view(store(type, targetId, userId, content));
		post(new Runnable() {
			public void run() {
				if (m == null) {
					callback.onError(null, ErrorCode.NOT_CONNECTED);
				} else {
					callback.onAttached(m);
					callback.onProgress(m, 100);
					callback.onSuccess(m);
				}
			}
		});
	}

	/**
	 * Cloud side: user senderUserId (shown as senderName in a push) sends content to the group
	 * targetId, or privately to the user targetId.
	 */
	public static void deliver(ConversationType type, String targetId, String senderUserId,
			String senderName, MessageContent content) {
		String k = key(type, targetId, senderUserId);
		final Message m = store(type, targetId, senderUserId, content);
		final String me = userId;
		if (me == null || me.equals(senderUserId) || (type == ConversationType.PRIVATE && !me.equals(targetId)))
			return;
		synchronized (all) {
			Integer n = unread.get(me + "|" + k);
			unread.put(me + "|" + k, n == null ? 1 : n + 1);
		}
		if (started > 0) {
			final OnReceiveMessageListener l = receiveListener;
			if (l != null)
				post(new Runnable() {
					public void run() {
						l.onReceived(view(m), 0);
					}
				});
		} else if (pushListener != null) {
			final OnReceivePushMessageListener l = pushListener;
			final PushNotificationMessage push = new PushNotificationMessage(type, senderName,
					content instanceof TextMessage ? ((TextMessage) content).getContent()
							: content instanceof ImageMessage ? "图片" : "语音");
			post(new Runnable() {
				public void run() {
					l.onReceivePushMessage(push);
				}
			});
		}
	}

	/** Cloud side: the connected user's unread count in a conversation. */
	public static int unreadCount(ConversationType type, String targetId) {
		synchronized (all) {
			Integer n = userId == null ? null : unread.get(userId + "|" + key(type, targetId, userId));
			return n == null ? 0 : n;
		}
	}

	private static String key(ConversationType type, String targetId, String user) {
		if (type == ConversationType.GROUP)
			return "GROUP/" + targetId;
		return user.compareTo(targetId) < 0 ? "PRIVATE/" + user + "/" + targetId
				: "PRIVATE/" + targetId + "/" + user;
	}

	private static Message store(ConversationType type, String targetId, String sender, MessageContent content) {
		String key = key(type, targetId, sender);
		synchronized (all) {
			Message m = new Message(all.size() + 1, sender, System.currentTimeMillis(), content, null,
					type, targetId);
			all.add(m);
			List<Message> list = conversations.get(key);
			if (list == null)
				conversations.put(key, list = new ArrayList<Message>());
			list.add(m);
			return m;
		}
	}

	/** Newest first, only ids below before (all when before <= 0), at most count. */
	private static List<Message> read(String key, int before, int count) {
		List<Message> out = new ArrayList<Message>();
		synchronized (all) {
			List<Message> list = conversations.get(key);
			for (int i = list == null ? -1 : list.size() - 1; i >= 0 && out.size() < count; i--)
				if (before <= 0 || list.get(i).getMessageId() < before)
					out.add(view(list.get(i)));
		}
		return out;
	}

	/** The stored message as the connected user sees it. */
	private static Message view(Message m) {
		boolean mine = m.getSenderUserId().equals(userId);
		return new Message(m.getMessageId(), m.getSenderUserId(), m.getSentTime(), m.getContent(),
				mine ? MessageDirection.SEND : MessageDirection.RECEIVE, m.getConversationType(),
				mine || m.getConversationType() == ConversationType.GROUP ? m.getTargetId() : m.getSenderUserId());
	}

	private static <T> void result(final ResultCallback<T> callback, final T value) {
		post(new Runnable() {
			public void run() {
				callback.onSuccess(value);
			}
		});
	}

	private static void error(final ResultCallback<?> callback) {
		post(new Runnable() {
			public void run() {
				callback.onError(ErrorCode.NOT_CONNECTED);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
