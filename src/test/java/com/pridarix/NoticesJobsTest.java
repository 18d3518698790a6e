/*
 * Robolectric tests run the company-notice and property-announcement screens against the backend
 * that the test base serves. They check list rows, the detail screens those rows open, and the
 * toast shown when there is no network. Row counting, row reading, load-more and going offline
 * come from the home tests. open, loaded and text set up the launch intent, wait for a detail
 * screen's data, and read fields. The last test captures each Volley request body and recomputes
 * the MD5 signature from the phone, the stored key and the sent DQSJ field.
 */
package com.pridarix;

import static com.pridarix.HomeJobsTest.count;
import static com.pridarix.HomeJobsTest.loadMore;
import static com.pridarix.HomeJobsTest.offline;
import static com.pridarix.HomeJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tab1.NoticeActivity;
import tab1.NoticexqActivity;
import tab1.PropertymessageActivity;
import tab1.PropertynoticeActivity;
import tab1.WuyenewsActivity;
import util.MD5;
import util.MyVolley;
import util.SHA;

/** Company notices, property announcements (two a row). */
@RunWith(RobolectricTestRunner.class)
public class NoticesJobsTest extends AppTestBase {

	/**
	 * The notice screens are launched with an empty "laiyuan" extra, as their caller starts them.
	 */
	static Intent open(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("laiyuan", "");
	}

	/**
	 * Trims the text, so stray whitespace in a layout cannot break the comparisons. The view must
	 * be a TextView, or the cast throws.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/**
	 * A detail screen shows this view only once its data has arrived. Waiting for VISIBLE
	 * therefore means the text fields are filled before they are read.
	 */
	static void loaded(final View v) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void companyNotices() throws Exception {
		login("13800000002");
		NoticeActivity notices = launch(open(NoticeActivity.class));
		ListView list = (ListView) notices.findViewById(R.id.xListView1);
		// The first page must show exactly four notices, newest first, as the two assertions below
		// check.
		waitFor(count(list, 4));
		assertEquals("[综合办公室, 综合办公室, 综合办公室, 综合办公室]", rows(list, R.id.noticename).toString());
		assertEquals("[2025-05-10, 2025-04-10, 2025-03-10, 2025-02-10]", rows(list, R.id.noticetime).toString());
		// The backend holds no further notices, so loading more must leave the list at four rows
		// and must not duplicate them.
		loadMore(list, true);
		assertTrue(count(list, 4).call());
		// Item positions are one higher than row indexes because of the list's header. Position 4
		// is the fourth row (2025-02-10, GG2001), and position 1 is the first row (GG2004).
		list.performItemClick(null, 4, 0);
		assertEquals("GG2001", nextStarted(notices).getStringExtra("GGBH"));
		list.performItemClick(null, 1, 0);
		Intent detail = nextStarted(notices);
		assertEquals("GG2004", detail.getStringExtra("GGBH"));
		NoticexqActivity xq = launch(detail);
		loaded(xq.findViewById(R.id.noticekj));
		assertEquals("年度考核工作通知", text(xq, R.id.gstztitle));
		assertEquals("综合办公室", text(xq, R.id.gstzfbr));
		// The detail screen shows the date with dots, while the list row shows it with dashes.
		assertEquals("2025.05.10", text(xq, R.id.gstztime));
		assertEquals("年度考核工作通知，请各部门遵照执行。", text(xq, R.id.gstznr));

		// With the network gone, reopening the list must give the connect-network toast.
		offline(xq);
		launch(open(NoticeActivity.class));
		assertEquals("请连接网络", toast());
	}

	@Test
	public void propertyAnnouncementsTwoARow() throws Exception {
		login("13800000003");
		PropertynoticeActivity notices = launch(open(PropertynoticeActivity.class));
		ListView list = (ListView) notices.findViewById(R.id.xListView1);
		// Two announcements share a row, so five announcements make three rows. The third row's
		// second cell is left empty, as the next two assertions show.
		waitFor(count(list, 3));
		assertEquals("[春节安全提示, 物业费缴纳提醒, 停水通知]", rows(list, R.id.notictext1).toString());
		assertEquals("[小区道路施工公告, 电梯维保公告, ]", rows(list, R.id.notictext2).toString());
		// The adapter counts the header, so position 3 is the third data row. Its missing second
		// cell must be INVISIBLE.
		View last = list.getAdapter().getView(3, null, list);
		assertEquals(View.INVISIBLE, last.findViewById(R.id.noticebg2).getVisibility());
		// a recycled row (ListView hands back a scrolled-off row as convertView) must not keep a stale second cell
		View reused = list.getAdapter().getView(3, list.getAdapter().getView(1, null, list), list);
		assertEquals(View.INVISIBLE, reused.findViewById(R.id.noticebg2).getVisibility());

		// Position 1 is the first data row, and its second cell holds GG1004.
		list.getAdapter().getView(1, null, list).findViewById(R.id.noticebg2).performClick();
		Intent detail = nextStarted(notices);
		assertEquals("GG1004", detail.getStringExtra("GGBH"));
		PropertymessageActivity message = launch(detail);
		loaded(message.findViewById(R.id.scrollView1));
		assertEquals("小区道路施工公告", text(message, R.id.fbtitle));
		assertEquals("2025.04.15", text(message, R.id.fbtime));
		assertEquals("物业服务中心", text(message, R.id.fbr));
		assertEquals("小区道路施工公告：请各位业主相互转告。", text(message, R.id.fbneirong));

		offline(message);
		// Reopens the same detail while offline, so the toast must come from the detail screen and
		// not from the list.
		launch(new Intent(message, PropertymessageActivity.class).putExtra("GGBH", "GG1004"));
		assertEquals("请连接网络", toast());
	}

	/** The announcement and news detail screens sign as the others do: MD5(phone + stored JIAMI + DQSJ). */
	@Test
	public void detailsSignWithTheStoredKey() throws Exception {
		login("13800000003");
		final Map<String, String> sent = new HashMap<String, String>();
		// Runs after each request finishes. It splits the form body on "&" and on the first "=",
		// and URL-decodes each value into sent. A body that cannot be read fails the test through
		// the AssertionError.
		MyVolley.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			public void onRequestFinished(Request<Object> request) {
				try {
					for (String f : new String(request.getBody(), "UTF-8").split("&")) {
						sent.put(f.split("=", 2)[0], URLDecoder.decode(f.split("=", 2)[1], "UTF-8"));
					}
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		});
		// The stored JIAMI key is SHA1 of the phone followed by the password, the value that login
		// saved.
		String key = SHA.SHA1("13800000003" + PASSWORD);
		for (Class<?> screen : new Class<?>[] {PropertymessageActivity.class, WuyenewsActivity.class}) {
			// Cleared on each pass, so the MD5 that is awaited belongs to this screen's own
			// request.
			sent.clear();
			launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("GGBH", "GG1004"));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return sent.containsKey("MD5");
				}
			});
			// The expected signature uses the DQSJ that the app actually sent, so the test needs
			// no clock of its own.
			assertEquals(MD5.getMessageDigest(("13800000003" + key + sent.get("DQSJ")).getBytes()), sent.get("MD5"));
		}
	}
}
