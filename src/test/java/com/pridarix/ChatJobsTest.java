/*
 * Drives the chat screens as a user would. Each test logs a seed account in through the login
 * screen, injects incoming messages with RongIMClient.deliver, launches ChatActivity or
 * PersonChatActivity, and runs the main looper until the list shows the expected row. rows() reads
 * rows back by rendering every adapter item afresh and reducing each to its side, its visible
 * texts and a picture flag, so assertions compare plain strings. The IM store lasts for the whole
 * JVM, so picture tests count matching rows before acting and check that the count grew, rather
 * than expecting an exact list.
 */
package com.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Group chat (G002) and private chat (im0002 with im0012); the IM store is shared per JVM. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends AppTestBase {

	@Test
	public void groupChatShowsHistoryNamesSendsReceivesAndClearsUnread() throws Exception {
		// The returned MainActivity intent is ignored; logging in only sets the current user,
		// whose messages then show as mine.
		login("13800000002");
		RongIMClient.deliver(ConversationType.GROUP, "G002", "im0011", "张涛", TextMessage.obtain("水泵房明早停水检修"));
		// The unread count must be positive after delivery, fall to 0 once the chat opens, and
		// stay 0 for messages that arrive while it is open.
		assertTrue(RongIMClient.unreadCount(ConversationType.GROUP, "G002") > 0);
		final Activity chat = launch(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("groupId", "G002").putExtra("groupname", "工程部群"));
		assertEquals("工程部群", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		// A message delivered before the screen opened must appear; waitRow polls because rows can
		// show up after launch.
		waitRow(chat, "theirs [张涛, 水泵房明早停水检修]");
		assertEquals(0, RongIMClient.unreadCount(ConversationType.GROUP, "G002"));
		emptyTextCannotBeSent(chat);
		sendText(chat, "收到，今晚八点到场");
		waitRow(chat, "mine [陈刚, 收到，今晚八点到场]");
		RongIMClient.deliver(ConversationType.GROUP, "G002", "im0012", "赵磊", TextMessage.obtain("我带上备用电机"));
		waitRow(chat, "theirs [赵磊, 我带上备用电机]");
		// Still 0, because a message arriving while the chat is open counts as read at once.
		assertEquals(0, RongIMClient.unreadCount(ConversationType.GROUP, "G002"));
		othersNotShown(chat);
	}

	@Test
	public void privateChatShowsHistorySendsAndReceives() throws Exception {
		login("13800000002");
		// Delivered into the logged-in user's private conversation. The unread count is keyed by
		// the sender's id, which is also the peer the screen opens.
		RongIMClient.deliver(ConversationType.PRIVATE, "im0002", "im0012", "赵磊", TextMessage.obtain("陈工，3号楼电梯异响"));
		assertTrue(RongIMClient.unreadCount(ConversationType.PRIVATE, "im0012") > 0);
		Activity chat = openPrivate();
		assertEquals("赵磊", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		waitRow(chat, "theirs [赵磊, 陈工，3号楼电梯异响]");
		assertEquals(0, RongIMClient.unreadCount(ConversationType.PRIVATE, "im0012"));
		emptyTextCannotBeSent(chat);
		sendText(chat, "马上安排人过去");
		waitRow(chat, "mine [陈刚, 马上安排人过去]");
		RongIMClient.deliver(ConversationType.PRIVATE, "im0002", "im0012", "赵磊", TextMessage.obtain("好的，谢谢"));
		waitRow(chat, "theirs [赵磊, 好的，谢谢]");
		othersNotShown(chat);
	}

	/** The gallery provider the strip reads (MediaStore's images, DATA column). */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * MediaStore image queries resolve to this provider under the "media" authority. It
		 * ignores projection, selection and order, and always returns the same two picture paths
		 * in the _data column.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { picture("blue.png").getPath() });
			c.addRow(new Object[] { picture("green.png").getPath() });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void groupChatSendsPicturesFromStripAndAlbum() throws Exception {
		// The screen reads the gallery only when external storage reports as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(Gallery.class).create("media");
		login("13800000002");
		final Activity chat = launch(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("groupId", "G002").putExtra("groupname", "工程部群"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(chat) != null;
			}
		});
		// Counted first, because earlier tests in this JVM may already have left picture rows.
		final int before = count(rows(chat), "mine [陈刚] img");
		// The first tap opens the picture panel and fills the strip from the gallery.
		chat.findViewById(R.id.img_Send).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_img).getVisibility());
		// Child 0 of the HorizontalListView is its LinearLayout row, whose children are the
		// gallery pictures.
		final ViewGroup strip = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.img_HorizontalListView)).getChildAt(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return strip.getChildCount() == 2;
			}
		});
		final View shown = strip.getChildAt(0);
		// A second tap must rebuild the strip: its first child becomes a new view object, while
		// the count stays at two.
		chat.findViewById(R.id.img_Send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return strip.getChildAt(0) != shown;
			}
		});
		assertEquals(2, strip.getChildCount());
		View send = chat.findViewById(R.id.tv_imgSend);
		View pick = strip.getChildAt(1).findViewById(R.id.img_choose);
		// Selecting, deselecting and reselecting one picture: the send button is clickable only
		// while a picture is selected.
		pick.performClick();
		assertTrue(send.isClickable());
		pick.performClick();
		assertFalse(send.isClickable());
		pick.performClick();
		// Sending hides the panel; a success toast must follow, along with exactly one more
		// picture row of mine.
		send.performClick();
		assertEquals(View.GONE, chat.findViewById(R.id.ll_img).getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("发送成功") && count(rows(chat), "mine [陈刚] img") == before + 1;
			}
		});
		chat.findViewById(R.id.img_Send).performClick();
		// The album goes through ACTION_GET_CONTENT for images; the test feeds back a file URI as
		// if one had been picked.
		chat.findViewById(R.id.tv_xiangce).performClick();
		ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		assertEquals("image/*", album.intent.getType());
		shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("red.png"))));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(rows(chat), "mine [陈刚] img") == before + 2;
			}
		});
	}

	@Test
	public void bothChatsSendACameraPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(Gallery.class).create("media");
		login("13800000002");
		// The same camera flow runs once in the private chat and once in the group chat.
		for (Intent open : new Intent[] { privateChat(), new Intent(RuntimeEnvironment.getApplication(),
				ChatActivity.class).putExtra("groupId", "G002").putExtra("groupname", "工程部群") }) {
			final Activity chat = launch(open);
			final int before = count(rows(chat), "mine [陈刚] img");
			chat.findViewById(R.id.img_Send).performClick();
			chat.findViewById(R.id.img_Send).performClick(); // two gallery scans at once
			// The camera button closes the panel and asks for a capture into a file the screen
			// chose (EXTRA_OUTPUT); the test writes a picture there before returning RESULT_OK.
			chat.findViewById(R.id.tv_paizhao).performClick();
			assertEquals(View.GONE, chat.findViewById(R.id.ll_img).getVisibility());
			ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(picture("blue.png").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			// The result intent is null, so the screen has to send the file it named in
			// EXTRA_OUTPUT.
			shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return count(rows(chat), "mine [陈刚] img") == before + 1;
				}
			});
			// The sleep lets the two scans' background work finish, and the pause runs what they
			// posted. The strip must then hold exactly two pictures, not a doubled set.
			Thread.sleep(300);
			pause(50);
			assertEquals(2, ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.img_HorizontalListView)).getChildAt(0)).getChildCount());
		}
	}

	@Test
	public void privateChatRecordsAndPlaysVoice() throws Exception {
		final MediaPlayer[] player = new MediaPlayer[1];
		// Captures the player the screen creates, so its state can be checked later.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer p, ShadowMediaPlayer s) {
				player[0] = p;
			}
		});
		// Every data source reports a 1000 ms duration, so playback ends after one second of
		// looper time.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		login("13800000002");
		// A 3-second voice message must show as 3''.
		RongIMClient.deliver(ConversationType.PRIVATE, "im0002", "im0012", "赵磊", VoiceMessage.obtain(Uri.parse("file:///v.amr"), 3));
		final Activity chat = openPrivate();
		waitRow(chat, "theirs [赵磊, 3'']");
		chat.findViewById(R.id.img_sendVoice).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_voice).getVisibility());
		View talk = chat.findViewById(R.id.img_talk);
		// A 0 ms press must be refused with the too-short toast.
		press(talk, 0);
		assertEquals("录制时间太短,请重录制", toast());
		final int before = rows(chat).size();
		// 1100 ms passes the minimum. The new row must be mine, with a number as its content.
		press(talk, 1100);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<String> rows = rows(chat);
				return ShadowToast.showedToast("语音发送成功") && rows.size() == before + 1
						&& rows.get(before).matches("mine \\[陈刚, \\d+\\]");
			}
		});
		List<View> views = rowViews(chat);
		View row = views.get(views.size() - 1);
		// Tapping the bubble starts the player and turns the icon into an animation. After 1100 ms
		// of looper time, past the 1000 ms duration, the animation is gone.
		row.findViewById(R.id.ll_voicesendcontent).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		View icon = row.findViewById(R.id.imgvoice_sendcontent);
		assertTrue(icon.getBackground() instanceof AnimationDrawable);
		pause(1100);
		assertFalse(icon.getBackground() instanceof AnimationDrawable);
	}

	/** Direction rule: the same stored message is on my side for its sender, on the other side for everyone else. */
	@Test
	public void messageShowsAsMineForSenderAndTheirsForOthers() throws Exception {
		login("13800000002");
		Activity chat = launch(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("groupId", "G002").putExtra("groupname", "工程部群"));
		sendText(chat, "配电房钥匙在我这");
		waitRow(chat, "mine [陈刚, 配电房钥匙在我这]");
		// A second seed account logs in within the same JVM, so the stored message now belongs to
		// someone else and must show on the other side with the sender's name.
		login("13800000003");
		Activity other = launch(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("groupId", "G002").putExtra("groupname", "工程部群"));
		waitRow(other, "theirs [陈刚, 配电房钥匙在我这]");
	}

	/** A message for another group and one from another private chat reach the screen but are never listed. */
	private static void othersNotShown(final Activity chat) {
		final List<String> seen = new ArrayList<String>();
		// Records every list state the adapter reports after the two foreign deliveries, so a row
		// shown even briefly is caught.
		adapter(chat).registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				seen.addAll(rows(chat));
			}
		});
		RongIMClient.deliver(ConversationType.GROUP, "G001", "im0012", "赵磊", TextMessage.obtain("保安部今晚消防演练"));
		RongIMClient.deliver(ConversationType.PRIVATE, "im0002", "im0011", "张涛", TextMessage.obtain("明早交接班"));
		// Lets the looper run the posted updates before checking.
		pause(100);
		assertFalse(seen.toString(), seen.toString().contains("消防演练") || seen.toString().contains("明早交接班"));
	}

	private static Activity openPrivate() throws Exception {
		return launch(privateChat());
	}

	private static Intent privateChat() {
		// The extras give the peer's id and name, used for the title, and the user's own name for
		// rows of mine.
		return new Intent(RuntimeEnvironment.getApplication(), PersonChatActivity.class)
				.putExtra("imuserid", "im0012").putExtra("imusername", "赵磊").putExtra("sendname", "陈刚");
	}

	/** The send button is offered only while the field holds text; the add-picture button otherwise. */
	private static void emptyTextCannotBeSent(Activity chat) {
		EditText field = (EditText) chat.findViewById(R.id.et_sentContent);
		assertEquals(View.GONE, chat.findViewById(R.id.tv_textSend).getVisibility());
		field.setText("x");
		assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_textSend).getVisibility());
		// Clearing the field swaps the send button back for the add-picture button.
		field.setText("");
		assertEquals(View.GONE, chat.findViewById(R.id.tv_textSend).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.img_Send).getVisibility());
	}

	private static void sendText(Activity chat, String text) throws Exception {
		// Reset, so toast() waits for this send's toast rather than an earlier one.
		ShadowToast.reset();
		EditText field = (EditText) chat.findViewById(R.id.et_sentContent);
		field.setText(text);
		chat.findViewById(R.id.tv_textSend).performClick();
		assertEquals("发送成功", toast());
		// The field must be cleared after a successful send.
		assertEquals("", field.getText().toString());
	}

	/** Holds the button down for at least the given time; the screen times the press by the wall clock. */
	private static void press(View button, final long millis) throws Exception {
		// The down event is dispatched to the button directly; waiting advances the looper, so the
		// recording's posted work runs during the press.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		final long down = System.currentTimeMillis();
		if (millis > 0) waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() - down >= millis;
			}
		});
		// Event times are irrelevant here, because the screen times the press by the wall clock;
		// that is why the press waits in real time.
		button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static File picture(String name) {
		// Made absolute so the path stays valid whatever the working directory.
		return new File(System.getProperty("project.root", "."), "stubs/server/files/" + name).getAbsoluteFile();
	}

	private static ListAdapter adapter(Activity chat) {
		ListAdapter a = ((ListView) chat.findViewById(R.id.lv_ChatContent)).getAdapter();
		// XListView adds its own header, so ListView wraps the chat adapter in a
		// HeaderViewListAdapter; unwrapping leaves chat rows only. Null until the screen sets an
		// adapter.
		return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	/** The chat rows as the list draws them, top to bottom (below XListView's own header). */
	private static List<View> rowViews(Activity chat) {
		List<View> out = new ArrayList<View>();
		ListAdapter a = adapter(chat);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each row is built anew with no convertView, so the views reflect the adapter's
			// current data rather than what is on screen.
			out.add(a.getView(i, null, (ViewGroup) chat.findViewById(R.id.lv_ChatContent)));
		}
		return out;
	}

	/** Each row as "mine|theirs [name, content]", plus " img" for a picture. */
	private static List<String> rows(Activity chat) {
		List<String> out = new ArrayList<String>();
		for (View v : rowViews(chat)) {
			// A row is mine when its send layout is visible. Only that side's texts are read, so
			// the hidden side adds nothing.
			boolean mine = v.findViewById(R.id.rl_send).getVisibility() == View.VISIBLE;
			String s = (mine ? "mine " : "theirs ") + texts(v.findViewById(mine ? R.id.rl_send : R.id.rl_receive));
			// The picture flag comes from whether that side's image view is visible.
			boolean img = v.findViewById(mine ? R.id.img_sendcontent : R.id.img_receivecontent).getVisibility() == View.VISIBLE;
			out.add(img ? s + " img" : s);
		}
		return out;
	}

	private static int count(List<String> rows, String row) {
		int n = 0;
		for (String r : rows) n += r.equals(row) ? 1 : 0;
		return n;
	}

	private static void waitRow(final Activity chat, final String row) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return rows(chat).contains(row);
				}
			});
		} catch (AssertionError e) {
			// Rethrown with the rows present at timeout, so a failure shows what the list held.
			throw new AssertionError(row + " not in " + rows(chat));
		}
	}
}
