/*
 * Robolectric tests drive the main screen, its tabs, the home news list and the news detail
 * screen, then check views, started intents, saved preferences and toasts. The login, launch,
 * waitFor, nextStarted and toast helpers come from AppTestBase. Static helpers read an XListView's
 * data rows through its wrapped adapter, so header and footer are skipped. Others build waitFor
 * conditions and replay footer taps, pull-up and pull-down drags and row taps. Each test calls
 * login first; offline() clears the network so that the next launch takes its no-network path.
 */
package com.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import tab1.NoticeActivity;
import tab1.PropertynoticeActivity;
import tab1.TaskActivity;
import tab1.WuyenewsActivity;
import util.SharePerefenceUtils;

/** Main, Home, news detail; rules: XListView header offset, news paging, the "new" badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestBase {

	/**
	 * A null active network makes the shadow ConnectivityManager report no connection. Tests call
	 * this before launching a screen again, to get its "请连接网络" toast or its cached rows.
	 */
	static void offline(Context ctx) {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Rows of an XListView, rendered as the list renders them, read at one text view. */
	static List<String> rows(ListView list, int textId) {
		// The list's own adapter is a HeaderViewListAdapter that adds the pull header and the
		// footer. Unwrapping it makes index 0 the first data row rather than the header.
		ListAdapter inner = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < inner.getCount(); i++) {
			// Each row is built fresh with a null convertView, so the text read is what the
			// adapter binds for that position now, not what a recycled on-screen view shows.
			out.add(((TextView) inner.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/**
	 * The count must match exactly. Waiting for 10 after a refresh therefore also fails while 12
	 * rows remain.
	 */
	static Callable<Boolean> count(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == n;
			}
		};
	}

	static Callable<Boolean> shown(final View v, final int visibility) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == visibility;
			}
		};
	}

	/**
	 * Taps the footer; it does not pull.
	 */
	static void loadMore(ListView list) throws Exception {
		loadMore(list, false);
	}

	/** Taps "加载更多" (or scrolls to it and pulls the list up) and waits until the list has its answer. */
	static void loadMore(ListView list, boolean pullUp) throws Exception {
		// The last position of the outer adapter is the footer. HeaderViewListAdapter hands back
		// the footer view itself there, so later text changes show on this same TextView.
		final TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		if (pullUp) {
			// a layout (a picture or the banner arriving) brings the selected banner back into view: scroll until at the footer
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Each check scrolls 100 px further. It stops once the last visible position
					// is the footer, the outer adapter's last position.
					list.scrollListBy(100);
					return list.getLastVisiblePosition() == list.getCount() - 1;
				}
			});
			// An upward drag from y 300 to y 100 with the footer in view is the pull-up that
			// starts loading.
			drag(list, 300, 100);
		} else {
			footer.performClick();
		}
		// The footer must read the loading text straight after the trigger, which shows that a
		// request really started before the wait below.
		assertEquals("正在加载...", footer.getText().toString());
		// The footer returns to "加载更多" once the answer has been applied, so callers can read the
		// rows right after this returns.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return footer.getText().toString().equals("加载更多");
			}
		});
	}

	static void drag(ListView list, int fromY, int toY) {
		// All three events share down time t. The move and the up come 100 ms and 200 ms later at
		// the same x, so the list sees one gesture.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	static void tapRow(ListView list, int position) {
		// The position includes the list's header row, as performItemClick passes it to the
		// listener unchanged. The view is null, so the listener must work from the position alone.
		list.performItemClick(null, position, 0);
	}

	@Test
	public void mainTabsMessagesAndSettings() throws Exception {
		MainActivity main = launch(login("13800000003"));
		View home = main.findViewById(R.id.main_frame);
		ListView messages = (ListView) main.findViewById(R.id.messagelist);
		// The message tab hides the home frame at once; its list fills only when the backend
		// answers, hence the wait.
		main.findViewById(R.id.tab_message).performClick();
		assertEquals(View.GONE, home.getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages.getAdapter().getCount() > 0;
			}
		});
		List<String> names = new ArrayList<String>();
		// Each item's toString, trimmed, is the shown name; the expected order is the order the
		// backend returns.
		for (int i = 0; i < messages.getAdapter().getCount(); i++) names.add(messages.getAdapter().getItem(i).toString().trim());
		assertEquals("[物业工作群, 王丽, 陈刚, 刘芳, 张涛, 工程部群, 陈刚, 张涛, 赵磊]", names.toString());
		// Position 5 is a group row and opens ChatActivity with the group's id and name. Position
		// 8 is a person row and opens PersonChatActivity with the peer's id and name, plus the
		// logged-in user's name as sendname.
		messages.performItemClick(null, 5, 0);
		Intent chat = nextStarted(main);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("G002", chat.getStringExtra("groupId"));
		assertEquals("工程部群", chat.getStringExtra("groupname"));
		messages.performItemClick(null, 8, 0);
		Intent person = nextStarted(main);
		assertEquals(PersonChatActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("im0012", person.getStringExtra("imuserid"));
		assertEquals("赵磊", person.getStringExtra("imusername"));
		assertEquals("李强", person.getStringExtra("sendname"));
		main.findViewById(R.id.tab_home).performClick();
		assertEquals(View.VISIBLE, home.getVisibility());
		assertEquals(View.GONE, messages.getVisibility());

		main.findViewById(R.id.tab_setting).performClick();
		ShadowActivity.IntentForResult setting = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), setting.intent.getComponent().getClassName());
		// The setting tab starts SettingActivity for a result. The same intent is also the next
		// plain start, so this is the only start.
		assertEquals(setting.intent, nextStarted(main));
		// A cancelled result with no extras starts nothing and leaves the screen running. The same
		// result with extra "result" = 1 starts LoginActivity and finishes main.
		shadowOf(main).receiveResult(setting.intent, Activity.RESULT_CANCELED, new Intent());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
		shadowOf(main).receiveResult(setting.intent, Activity.RESULT_CANCELED, new Intent().putExtra("result", 1));
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());

		offline(main);
		MainActivity again = launch(new Intent(main, MainActivity.class));
		again.findViewById(R.id.tab_message).performClick();
		assertEquals("请连接网络", toast());
	}

	/** The badge shows while the newest time differs from the one saved when the list was last opened. */
	@Test
	public void newBadgeGoesWhenTheNewestWasSeen() throws Exception {
		Intent intent = login("13800000001");
		// setup() runs create, start and resume; the controller is kept so that main can be
		// stopped and brought back by hand.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		View tz = main.findViewById(R.id.wytz), gg = main.findViewById(R.id.wyxw);
		// Both badges must first show, because the newest times differ from the saved ones.
		waitFor(shown(tz, View.VISIBLE));
		waitFor(shown(gg, View.VISIBLE));
		main.findViewById(R.id.notice).performClick();
		Intent notice = nextStarted(main);
		assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
		// Main is paused and stopped as if the notice screen covered it. Loading that notice list
		// saves its newest time.
		controller.pause().stop();
		final ListView list = (ListView) launch(notice).findViewById(R.id.xListView1);
		waitFor(count(list, 4));
		// Coming back, main checks the badges again. Only the notice badge goes, since only that
		// list was opened.
		controller.restart().resume();
		waitFor(shown(tz, View.GONE));
		assertEquals(View.VISIBLE, gg.getVisibility());
	}

	@Test
	public void homeNewsPagingRefreshAndButtons() throws Exception {
		MainActivity main = launch(login("13800000002"));
		final ListView list = (ListView) main.findViewById(R.id.xListView1);
		waitFor(count(list, 10));
		List<String> first = rows(list, R.id.newstitle);
		assertEquals("冬季供暖准备就绪", first.get(0));
		// The banner's pictures are saved under "sytpN" keys in "userdata". Waiting for sytp2
		// makes sure they have been written before sytp0 is read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharePerefenceUtils.getBySp(list.getContext(), "userdata", "sytp2").get("sytp2").equals("orange.png");
			}
		});
		assertEquals("red.png", SharePerefenceUtils.getBySp(main, "userdata", "sytp0").get("sytp0"));

		// The pull-up adds the two older rows after the first ten, which stay unchanged; 12
		// distinct titles means no row came twice.
		loadMore(list, true);
		List<String> all = rows(list, R.id.newstitle);
		assertEquals(first, all.subList(0, 10));
		assertEquals("[电梯年检顺利通过, 小区绿化改造完成]", all.subList(10, 12).toString());
		assertEquals(12, new HashSet<String>(all).size());
		// A further load past the end adds nothing.
		loadMore(list);
		assertEquals(all, rows(list, R.id.newstitle));

		// setSelection(0) and a short pause bring the top into view. The downward drag from 100 to
		// 300 then is a pull-to-refresh, which goes back to the first page of 10.
		list.setSelection(0);
		pause(100);
		drag(list, 100, 300);
		waitFor(count(list, 10));
		assertEquals(first, rows(list, R.id.newstitle));

		tapRow(list, 2);
		Intent news = nextStarted(main);
		assertEquals(WuyenewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("GG3012", news.getStringExtra("GGBH"));
		// Position 11 is the last data row, as position 0 is the list's header.
		tapRow(list, 11);
		assertEquals("GG3003", nextStarted(main).getStringExtra("GGBH"));

		main.findViewById(R.id.notice).performClick();
		Intent i = nextStarted(main);
		assertEquals(NoticeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("", i.getStringExtra("laiyuan"));
		main.findViewById(R.id.gonggao).performClick();
		assertEquals(PropertynoticeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.taskzx).performClick();
		i = nextStarted(main);
		assertEquals(TaskActivity.class.getName(), i.getComponent().getClassName());
		// The task button opens TaskActivity with type "1".
		assertEquals("1", i.getStringExtra("type"));
	}

	/** Offline, the list shows the newest news that were loaded, whatever pages came after them. */
	@Test
	public void offlineCacheKeepsTheNewestNewsAfterLoadMore() throws Exception {
		MainActivity main = launch(login("13800000003"));
		ListView list = (ListView) main.findViewById(R.id.xListView1);
		waitFor(count(list, 10));
		List<String> first = rows(list, R.id.newstitle);
		// The second load reaches the end and adds nothing, so 12 rows remain.
		loadMore(list);
		loadMore(list);
		// call() checks once, without waiting, since loadMore has already waited for the answer.
		assertTrue(count(list, 12).call());

		offline(main);
		// Offline, the relaunch toasts but still shows the first ten titles from its cache, not
		// all 12.
		MainActivity cached = launch(new Intent(main, MainActivity.class));
		assertEquals("请连接网络", toast());
		ListView list2 = (ListView) cached.findViewById(R.id.xListView1);
		waitFor(count(list2, 10));
		assertEquals(first, rows(list2, R.id.newstitle));
	}

	@Test
	public void newsDetail() throws Exception {
		login("13800000004");
		WuyenewsActivity news = launch(new Intent(RuntimeEnvironment.getApplication(), WuyenewsActivity.class).putExtra("GGBH", "GG3005"));
		final TextView title = (TextView) news.findViewById(R.id.newstitle);
		// The detail views fill only when the answer arrives, so the test waits for a non-empty
		// title.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().length() > 0;
			}
		});
		assertEquals("垃圾分类宣传周", title.getText().toString());
		assertEquals("2025.03.07", ((TextView) news.findViewById(R.id.newstime)).getText().toString());
		assertEquals("垃圾分类宣传周，详情请咨询物业服务中心。",
				((TextView) news.findViewById(R.id.newsnr)).getText().toString().trim());
		assertEquals(View.VISIBLE, news.findViewById(R.id.newsjz).getVisibility());

		offline(news);
		// A relaunch without a network only toasts.
		launch(new Intent(news, WuyenewsActivity.class).putExtra("GGBH", "GG3005"));
		assertEquals("请连接网络", toast());
	}
}
