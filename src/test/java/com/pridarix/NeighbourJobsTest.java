/*
 * Robolectric tests for the Neighbour tab's staggered post waterfall, the post and activity detail
 * screens with their comments, activity publishing, promotions and the image viewer. They reach
 * the backend through base-class helpers such as login, launch, waitFor, everyAnswer and toast.
 * The @Before step logs in before every test and clears the login toast, so each toast() check
 * sees only what the test caused. Private helpers read XListView rows through the wrapped adapter
 * and bind RecyclerView holders by hand. They also replay touch gestures, pick dates in dialogs
 * and post forms straight to the backend to check what it stored.
 */
package com.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import tab2.HelpActivity;
import tab2.PartyActivity;
import tab2.PartyxiangqingActivity;
import tab2.ReleaseActivity;
import tab2.ShoppromoteActivity;
import tab2.ShopxqActivity;
import util.SharePerefenceUtils;
import util.listview.RecycleViewStageredAdapter;

/** The Neighbour tab, posts and their comments, activities, promotions, the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class NeighbourJobsTest extends AppTestBase {

	/**
	 * The login intent; openNeighbourTab launches it to get the main screen.
	 */
	private Intent main;

	@Before
	public void logIn() throws Exception {
		main = login("13800000001");
		// Logging in must toast "连接成功". The reset keeps that toast from answering later toast()
		// calls.
		assertEquals("连接成功", toast());
		ShadowToast.reset();
	}

	/** The main screen, its Neighbour tab tapped and the first 10 posts shown. */
	private Activity openNeighbourTab() throws Exception {
		Activity activity = launch(main);
		pause(1000);
		activity.findViewById(R.id.tab_neighbor).performClick();
		final RecyclerView rcv = (RecyclerView) activity.findViewById(R.id.recycler);
		// posts() counts only post cards, so 10 means the first page is in, without the header or
		// footer.
		waitFor(() -> posts(rcv).size() == 10);
		return activity;
	}

	@Test
	public void neighbourTab() throws Exception {
		Activity activity = openNeighbourTab();
		final RecyclerView rcv = (RecyclerView) activity.findViewById(R.id.recycler);
		List<String> first = posts(rcv);
		assertEquals("夜景随手拍，欢迎邻居们留言交流。", first.get(0));
		final RecycleViewStageredAdapter adapter = (RecycleViewStageredAdapter) rcv.getAdapter();
		// The header holds the banner and the party and shop buttons; the footer holds the
		// load-more card footcv.
		View header = adapter.getheandview();
		// Banner pictures are saved under "lltpN" keys in "userdata". Waiting for lltp1 makes sure
		// they are written before lltp0 and the indicator are checked.
		waitFor(() -> SharePerefenceUtils.getBySp(activity, "userdata", "lltp1").get("lltp1").equals("cyan.png"));
		assertEquals(70, header.findViewById(R.id.indicatior2).getLayoutParams().width);
		assertEquals("purple.png", SharePerefenceUtils.getBySp(activity, "userdata", "lltp0").get("lltp0"));
		// load more: the two older posts, none twice
		adapter.getfootview().findViewById(R.id.footcv).performClick();
		waitFor(() -> posts(rcv).size() == 12);
		assertEquals(12, new HashSet<String>(posts(rcv)).size());
		assertEquals("求借梯子，欢迎邻居们留言交流。", posts(rcv).get(11));
		// swipe refresh: back to the newest page
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_widget);
		swipe(swipe);
		// A refresh both replaces the list and stops the spinner, so the test waits for both
		// conditions.
		waitFor(() -> posts(rcv).size() == 10 && !swipe.isRefreshing());
		assertEquals(first, posts(rcv));
		header.findViewById(R.id.party).performClick();
		assertEquals(PartyActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		header.findViewById(R.id.shop).performClick();
		assertEquals(ShoppromoteActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		// holder returns null for any view type but 1, so position 1 has to be a card. Clicking it
		// opens HelpActivity with that post's SSPBH and SSPLB.
		holder(rcv, 1).itemView.performClick();
		Intent help = nextStarted(activity);
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("SSP012", help.getStringExtra("SSPBH"));
		assertEquals("1", help.getStringExtra("SSPLB"));
		// no network: a swipe only stops the spinner, the list stays
		offline();
		swipe(swipe);
		waitFor(() -> !swipe.isRefreshing());
		assertEquals(first, posts(rcv));
	}

	@Test
	public void badListReplyStopsTheSpinnerAndLoadingGoesOn() throws Exception {
		Activity activity = openNeighbourTab();
		final RecyclerView rcv = (RecyclerView) activity.findViewById(R.id.recycler);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_widget);
		// Inside the block every request gets a reply with STATUS but no DATA, and the refresh
		// must still stop its spinner. Once the block closes, load more must still add the two
		// older posts.
		try (Closeable server = everyAnswer("[{\"STATUS\":\"1\"}]")) { // no DATA
			swipe(swipe);
			waitFor(() -> !swipe.isRefreshing());
		}
		((RecycleViewStageredAdapter) rcv.getAdapter()).getfootview().findViewById(R.id.footcv).performClick();
		waitFor(() -> posts(rcv).size() == 12);
	}

	@Test
	public void postDetail() throws Exception {
		final HelpActivity activity = help("SSP012", "1");
		assertEquals("帮帮忙", text(activity, R.id.title));
		assertEquals("夜景随手拍，欢迎邻居们留言交流。", text(activity, R.id.yonghuneirong));
		assertEquals("小唐", text(activity, R.id.yonghunichen));
		assertEquals("03-12  09:30", text(activity, R.id.yonghutime));
		// At least 12 comments means a second page exists beyond the first 10.
		int plzs = Integer.parseInt(text(activity, R.id.pinglunshu));
		assertTrue(plzs >= 12);
		assertEquals(10, rows(list(activity)).size());
		// load more: older comments up to all of them, none twice
		loadMore(activity);
		// One load shows min(plzs, 20) rows: with 12 comments all 12, with 25 only 20.
		assertEquals(Math.min(plzs, 20), rows(list(activity)).size());
		// As many distinct contents as rows means no comment came twice.
		assertEquals(rows(list(activity)).size(), new HashSet<String>(contents(activity)).size());
		GridView grid = (GridView) activity.findViewById(R.id.helpgrid);
		assertEquals(3, grid.getAdapter().getCount());
		// Tapping grid image 1 passes every picture as TP0, TP1, … and the tapped index as TPtype.
		grid.performItemClick(null, 1, 0);
		Intent image = nextStarted(activity);
		assertEquals(ImagexqActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("yellow.png", image.getStringExtra("TP0"));
		assertEquals("purple.png", image.getStringExtra("TP2"));
		assertEquals(1, image.getIntExtra("TPtype", -1));
		activity.findViewById(R.id.fenx).performClick();
		Intent share = nextStarted(activity);
		assertEquals(FenxActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("夜景随手拍", share.getStringExtra("SSPBT"));
		assertEquals("夜景随手拍，欢迎邻居们留言交流。", share.getStringExtra("SSPNR"));
		assertEquals("yellow.png", share.getStringExtra("TP"));
		assertEquals("SSP012", share.getStringExtra("sspbh"));
		assertEquals("2", share.getStringExtra("type"));
		// An empty comment is refused with a toast and not sent.
		activity.findViewById(R.id.partyplok).performClick();
		assertEquals("请输入评论内容", toast());
	}

	@Test
	public void postCommentAndReply() throws Exception {
		HelpActivity activity = help("SSP007", "2");
		assertEquals("社区分享", text(activity, R.id.title));
		commentAndReply(activity, "邻居好", "黄先生", "谢谢");
	}

	@Test
	public void activities() throws Exception {
		final PartyActivity activity = Robolectric.buildActivity(PartyActivity.class).setup().get();
		assertEquals("社区活动", text(activity, R.id.title));
		waitFor(() -> rows(list(activity)).size() >= 4);
		List<View> rows = rows(list(activity));
		int at = -1;
		// at ends on the last row whose texts contain the activity's title. If no row does, it
		// stays -1 and rows.get throws.
		for (int i = 0; i < rows.size(); i++) {
			if (texts(rows.get(i)).contains("社区亲子运动会")) at = i;
		}
		assertTrue(texts(rows.get(at)).toString(), texts(rows.get(at)).contains("2025.03.10"));
		// The position is at + 1 because the list has one header row before the data rows.
		list(activity).performItemClick(rows.get(at), at + 1, 0);
		Intent detail = nextStarted(activity);
		assertEquals(PartyxiangqingActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("HD001", detail.getStringExtra("HDBH"));
		activity.findViewById(R.id.fabu).performClick();
		assertEquals(ReleaseActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		offline();
		// Without a network a pull only toasts.
		drag(list(activity));
		assertEquals("请连接网络", toast());
	}

	@Test
	public void activityDetail() throws Exception {
		// Opening the same detail twice must raise the read count by one, so each open counts as a
		// read.
		final PartyxiangqingActivity first = party("HD003");
		int read = Integer.parseInt(text(first, R.id.yuedushu));
		final PartyxiangqingActivity activity = party("HD003");
		assertEquals(read + 1, Integer.parseInt(text(activity, R.id.yuedushu)));
		assertEquals("活动详情", text(activity, R.id.title));
		assertEquals("春季植树活动", text(activity, R.id.partytitle1));
		assertEquals("春季植树活动，欢迎业主踊跃参加。", text(activity, R.id.partycontent1).trim());
		assertEquals("2025-03-06  08:00", text(activity, R.id.time1));
		assertTrue(contents(activity).contains("报名参加！"));
		commentAndReply(activity, "我也想去", "黄先生", "同去");
		// The backend's own comment list for HD003 must now hold the expected BPLRSJH value.
		assertTrue(post("app_hdpl_list_wy", "HDBH=HD003&TS=1").contains("\"BPLRSJH\":\"13700000101\""));
		activity.findViewById(R.id.fenx).performClick();
		Intent share = nextStarted(activity);
		assertEquals("春季植树活动，欢迎业主踊跃参加。", share.getStringExtra("SSPNR"));
		assertEquals("HD003", share.getStringExtra("sspbh"));
		assertEquals("1", share.getStringExtra("type"));
		assertEquals("春季植树活动", share.getStringExtra("SSPBT"));
	}

	@Test
	public void publishActivity() throws Exception {
		ReleaseActivity activity = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
		// The form is checked in order: the title first, then the time.
		activity.findViewById(R.id.ok).performClick();
		assertEquals("请填写活动标题", toast());
		ShadowToast.reset();
		// The emoji in the title checks that it survives the round trip to the list below.
		type(activity, R.id.partytitle, "烧烤夜🍖");
		type(activity, R.id.partycontent, "周六晚上在中心花园");
		activity.findViewById(R.id.ok).performClick();
		assertEquals("请输入活动时间", toast());
		// DatePicker months count from 0, so month 5 is June and the field reads "2031.06.06".
		pick(activity, R.id.startdata, 2031, 5, 6);
		pick(activity, R.id.stopdata, 2031, 5, 7);
		assertEquals("2031.06.06", text(activity, R.id.startdata));
		assertEquals("2031.06.07", text(activity, R.id.stopdata));
		activity.findViewById(R.id.imageparty).performClick();
		// mydataitem2 in the picture popup asks for an image through ACTION_GET_CONTENT.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.mydataitem2).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A real png stands behind the picked content URI, read from the project.root property or
		// the working directory.
		shadowOf(activity.getContentResolver()).registerInputStream(picked,
				new FileInputStream(System.getProperty("project.root", ".") + "/stubs/server/files/green.png"));
		// Storage is reported as mounted before the result comes in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// Clears the earlier toasts, so toast() returns only the publish answer.
		ShadowToast.reset();
		activity.findViewById(R.id.ok).performClick();
		assertEquals("发布成功", toast());
		// A successful publish clears the form.
		assertEquals("", text(activity, R.id.partytitle));
		// the new activity heads the list, with its picture saved by the backend
		final PartyActivity list = Robolectric.buildActivity(PartyActivity.class).setup().get();
		waitFor(() -> rows(list(list)).size() > 0);
		assertEquals("烧烤夜🍖", texts(rows(list(list)).get(0)).get(0));
		String answer = post("app_hd_list_wy", "QSTS=0&JZTS=0");
		// The greedy leading .* makes this match the last "TP" value in the answer. If nothing
		// matches, the whole answer is returned and the startsWith check fails.
		String tp = answer.replaceAll(".*\"TP\":\"([^\"]*)\".*", "$1");
		assertTrue(answer, answer.contains("烧烤夜🍖") && tp.startsWith("hd"));
		// The picture must be downloadable under the backend's upload path.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8080/server/uploadFiles/uploadImgs/XM001/" + tp)
				.openConnection();
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void promotions() throws Exception {
		final ShoppromoteActivity activity = Robolectric.buildActivity(ShoppromoteActivity.class).setup().get();
		waitFor(() -> rows(list(activity)).size() == 4);
		// Texts 0 and 2 of a promotion row are its title and its date.
		assertEquals(Arrays.asList("健身房季卡特惠", "2025.03.10"), Arrays.asList(texts(rows(list(activity)).get(0)).get(0),
				texts(rows(list(activity)).get(0)).get(2)));
		list(activity).performItemClick(null, 2, 0);
		Intent detail = nextStarted(activity);
		assertEquals("CX003", detail.getStringExtra("CXBH"));
		final ShopxqActivity shop = launch(detail);
		waitFor(() -> text(shop, R.id.shopxqtitle).length() > 0);
		assertEquals("水果店新品上市", text(shop, R.id.shopxqtitle));
		assertEquals("水果店新品上市，欢迎业主光临。", text(shop, R.id.shopxqcontent).trim());
		assertEquals("2025.03.07", text(shop, R.id.shopxqtime));
		// Without a network a relaunch of the detail only toasts.
		offline();
		launch(detail);
		assertEquals("请连接网络", toast());
	}

	@Test
	public void imageViewer() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagexqActivity.class)
				.putExtra("TP0", "red.png").putExtra("TP1", "green.png").putExtra("TP2", "").putExtra("TP3", "blue.png")
				.putExtra("TPtype", 2);
		ImagexqActivity activity = launch(intent);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// the empty TP2 is no page: red, green, blue
		assertEquals(3, pager.getAdapter().getCount());
		// TPtype 2 opens at page 2, which is blue once the empty TP2 is dropped.
		assertEquals(2, pager.getCurrentItem());
	}

	/** Rule: comment paging boundaries. */
	@Test
	public void commentPaging() throws Exception {
		// A fresh comment goes to the top first; the count is read only after it shows, so it
		// includes that comment.
		final HelpActivity activity = help("SSP012", "1");
		type(activity, R.id.partypl, "刚刚发的评论");
		activity.findViewById(R.id.partyplok).performClick();
		waitFor(() -> contents(activity).size() > 0 && contents(activity).get(0).equals("刚刚发的评论"));
		final int plzs = Integer.parseInt(text(activity, R.id.pinglunshu));
		// load more until past the end: nothing twice, nothing lost, the oldest last
		for (int i = 0; i < 3; i++) loadMore(activity);
		List<String> all = contents(activity);
		assertEquals(plzs, all.size());
		assertEquals(plzs, new HashSet<String>(all).size());
		// The oldest comment must be the last row.
		assertEquals("第1条留言", all.get(plzs - 1));
	}

	/** Rule: an emoji typed into a comment comes back as the same emoji. */
	@Test
	public void emojiComment() throws Exception {
		final HelpActivity activity = help("SSP010", "1");
		type(activity, R.id.partypl, "赞👍[e1f44d]");
		activity.findViewById(R.id.partyplok).performClick();
		// The emoji and the bracketed text must come back exactly as typed.
		waitFor(() -> contents(activity).contains("赞👍[e1f44d]"));
	}

	// helpers

	private static HelpActivity help(String sspbh, String ssplb) throws Exception {
		final HelpActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
				.putExtra("SSPBH", sspbh).putExtra("SSPLB", ssplb));
		// The wait ends once the comment count and the post text are filled, so callers can read
		// both at once.
		waitFor(() -> text(a, R.id.pinglunshu).length() > 0 && text(a, R.id.yonghuneirong).length() > 0);
		return a;
	}

	private static PartyxiangqingActivity party(String hdbh) throws Exception {
		final PartyxiangqingActivity a = launch(new Intent(RuntimeEnvironment.getApplication(),
				PartyxiangqingActivity.class).putExtra("HDBH", hdbh));
		// The wait ends once the comment count and the title are filled.
		waitFor(() -> text(a, R.id.pinglunshu).length() > 0 && text(a, R.id.partytitle1).length() > 0);
		return a;
	}

	/** Comments, then a reply to the first row by the given name: each shows at the top, PLZS one more. */
	private static void commentAndReply(final Activity a, String comment, String to, String reply) throws Exception {
		final int plzs = Integer.parseInt(text(a, R.id.pinglunshu));
		type(a, R.id.partypl, comment);
		a.findViewById(R.id.partyplok).performClick();
		// Each comment posted must toast "评论成功" and raise the count by exactly one.
		assertEquals("评论成功", toast());
		waitFor(() -> Integer.parseInt(text(a, R.id.pinglunshu)) == plzs + 1);
		// The newest comment heads the list under the logged-in user's name.
		assertEquals(Arrays.asList("王丽", comment), texts(rows(list(a)).get(0)).subList(0, 2));
		View row = null;
		// row is the first row written by `to`. If none is found it stays null and the click
		// throws.
		for (View r : rows(list(a))) {
			if (row == null && texts(r).get(0).equals(to)) row = r;
		}
		row.findViewById(R.id.helppinglun).performClick();
		// The reply button fills the input with "回复:" followed by the name and two spaces. append
		// keeps that prefix in front of the reply.
		assertEquals("回复:" + to + "  ", text(a, R.id.partypl));
		((EditText) a.findViewById(R.id.partypl)).append(reply);
		ShadowToast.reset();
		a.findViewById(R.id.partyplok).performClick();
		assertEquals("评论成功", toast());
		waitFor(() -> Integer.parseInt(text(a, R.id.pinglunshu)) == plzs + 2);
		// The reply heads the list as the user, a reply marker, the name replied to, then the
		// text.
		assertEquals(Arrays.asList("王丽", "回复", to, reply), texts(rows(list(a)).get(0)).subList(0, 4));
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.xListView1);
	}

	/** The rows of a list's own adapter, as the list would show them (without its headers and footers). */
	private static List<View> rows(ListView list) {
		List<View> out = new ArrayList<View>();
		// A list with no adapter yet gives an empty list rather than a crash.
		ListAdapter adapter = list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) out.add(adapter.getView(i, null, list));
		return out;
	}

	private static List<String> contents(Activity a) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(list(a))) out.add(((TextView) row.findViewById(R.id.hfcontent)).getText().toString());
		return out;
	}

	/** Taps the list's "加载更多" footer and waits until it says so again (the answer is in). */
	private static void loadMore(Activity a) throws Exception {
		ListAdapter adapter = list(a).getAdapter();
		// The outer adapter's last position is the footer, and its getView hands back the list's
		// own footer view.
		final TextView footer = (TextView) adapter.getView(adapter.getCount() - 1, null, list(a));
		footer.performClick();
		waitFor(() -> footer.getText().toString().equals("加载更多"));
	}

	/** The waterfall's post texts, as its cards show them. */
	private static List<String> posts(RecyclerView rcv) {
		List<String> out = new ArrayList<String>();
		// Positions that are not cards get a null holder and are skipped, so out holds only the
		// cards' first texts.
		for (int i = 0; i < rcv.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder h = holder(rcv, i);
			if (h != null) out.add(texts(h.itemView).get(0));
		}
		return out;
	}

	private static RecyclerView.ViewHolder holder(RecyclerView rcv, int position) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rcv.getAdapter();
		int type = adapter.getItemViewType(position);
		if (type != 1) return null;
		// The adapter's own create and bind run here, apart from the RecyclerView's layout, so
		// positions off screen can be read too.
		RecyclerView.ViewHolder h = adapter.createViewHolder(rcv, type);
		adapter.bindViewHolder(h, position);
		return h;
	}

	/**
	 * Pulls the waterfall down and lets go; the layout then shows its spinner and, at the end of the
	 * spinner's move (an animation end that only a real draw pass reports), calls its refresh listener.
	 */
	private static void swipe(SwipeRefreshLayout layout) throws Exception {
		drag(layout);
		// The drag alone must have started the spinner.
		assertTrue(layout.isRefreshing());
		// The listener sits in the support library's private field mListener. If that field is
		// renamed, getDeclaredField throws NoSuchFieldException.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/** A finger pulling the view down from its top by 600 px and letting go. */
	private static void drag(View view) {
		long t = SystemClock.uptimeMillis();
		// below the banner: a touch on a banner still settling counts as dragging it, which turns the swipe off
		float[] ys = { 300, 350, 490, 690, 900, 900 };
		for (int i = 0; i < ys.length; i++) {
			// The first event is a down, the last an up and the rest moves: 300 to 900 is the 600
			// px pull. The last two share y 900, so the finger rests before letting go.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The events are 20 ms apart. Each is recycled after dispatch, because obtain takes
			// them from a pool.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static void pick(Activity a, int id, int year, int month, int day) {
		a.findViewById(id).performClick();
		// The date field opens an alert dialog. Its DatePicker is found by searching the dialog's
		// decor view, and OK applies the date.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) find(dialog.getWindow().getDecorView(), DatePicker.class)).updateDate(year, month, day);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pause(100);
	}

	private static View find(View v, Class<?> type) {
		// The search is depth-first and v itself counts; the first match wins, and null means no
		// view of that type.
		if (type.isInstance(v)) return v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void offline() {
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** A direct call to the backend, as the app makes it; the decoded answer. */
	private static String post(String name, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8099/server/app/" + name).openConnection();
		// setDoOutput makes the connection send a POST. The body is the form with XMBH=XM001 in
		// front, in UTF-8.
		c.setDoOutput(true);
		c.getOutputStream().write(("XMBH=XM001&" + form).getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		String s = new String(in.readAllBytes(), "UTF-8");
		in.close();
		// The answer is URL-decoded before it is returned, so callers can search it for plain text
		// and emoji.
		return java.net.URLDecoder.decode(s, "UTF-8");
	}

	/** Publishing: the camera answers OK but left no readable photo: the screen stays up and the chooser closes. */
	@Test
	public void publishCameraWithoutPhoto() throws Exception {
		ReleaseActivity activity = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
		activity.findViewById(R.id.imageparty).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// mydataitem1 starts the camera with EXTRA_OUTPUT set to a file URI.
		pop.getContentView().findViewById(R.id.mydataitem1).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The target file is deleted, so the OK result brings no photo.
		new java.io.File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no file, no bitmap
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The popup must close and the screen must stay open.
		assertTrue(!pop.isShowing() && !activity.isFinishing());
	}

	/** Activity detail: a pull to refresh whose request fails (the network drops) keeps the comments shown. */
	@Test
	public void activityRefreshFails() throws Exception {
		PartyxiangqingActivity activity = party("HD002");
		int shown = rows(list(activity)).size();
		// Position 0 of the outer adapter is the list's pull header view.
		View header = list(activity).getAdapter().getView(0, null, list(activity));
		// Inside the block every request fails.
		try (Closeable server = everyAnswer(null)) {
			drag(list(activity));
			// The pull shows the refreshing text; the header goes empty once the failed request
			// has ended.
			assertTrue(texts(header).get(0).startsWith("正在刷新..."));
			waitFor(() -> texts(header).isEmpty());
		}
		assertTrue(shown > 0);
		// The comment rows from before the pull must all still be shown.
		assertEquals(shown, rows(list(activity)).size());
	}
}
