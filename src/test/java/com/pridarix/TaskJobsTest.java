/*
 * Robolectric tests of the task centre and the ticket workflow log in with four phones. Each
 * phone's last digit is the ROLE_TYPE it plays. The expected rows are fetched from the backend
 * through api, which posts form fields as the app does and URL-decodes the JSON answer, so screens
 * are compared with live server data. assertStep checks each action by reading the ticket's newest
 * history row. Tickets move through CLZT 1 to 5 by dispatch, assign, handle and close. lastPop
 * lets pop wait for a popup newer than the one last handled.
 */
package com.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import tab1.ComplaintsxqActivity;
import tab1.TaskActivity;
import tab1.YgchuliActivity;

/** Task centre, ticket workflow, staff handling, discount review; the ROLE_TYPE/CLZT branches. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest extends AppTestBase {
	/**
	 * Each phone's last digit is the role that needsYouMarkFollowsRoleAndState reads with
	 * substring(10): KF 1, BM 2, YG 3, YH 4.
	 */
	static final String KF = "13800000001", BM = "13800000002", YG = "13800000003", YH = "13800000004";
	/**
	 * pop waits for a popup different from this one, so a stale popup that is still showing is not
	 * returned again.
	 */
	private PopupWindow lastPop;

	@Test
	public void taskCentreListsEachTypeAndOpensATicket() throws Exception {
		TaskActivity t = task(KF);
		// Tabs bg4, bg1 and bg2 list SJLX 3, 1 and 2. bg3 is discount review, which role 1 is
		// refused.
		tab(R.id.bg4, "3", t);
		tab(R.id.bg1, "1", t);
		t.findViewById(R.id.bg3).performClick();
		waitFor(() -> texts(t.findViewById(R.id.order_frame)).contains("您没有优惠审核权限"));
		JSONArray repairs = tab(R.id.bg2, "2", t);
		int i = index(repairs, "GD2004");
		ListView l = list(t);
		// The list has a header row, so item position i + 1 selects data row i.
		l.performItemClick(rows(l).get(i), i + 1, 0);
		Intent next = nextStarted(t);
		// The detail receives the ticket number, its state, its type and the complainant's phone.
		assertEquals(Arrays.asList("GD2004", "5", "2", "13700000204"), Arrays.asList(next.getStringExtra("GDH"),
				next.getStringExtra("CLZT"), next.getStringExtra("type"), next.getStringExtra("FYRSJH")));
		ComplaintsxqActivity d = launch(next);
		waitFor(() -> texts(d.getWindow().getDecorView()).containsAll(Arrays.asList("报修详情", "谢女士",
				"门禁卡无法使用", "2025-03-05  10:30", "陈刚", "赵磊")));
		d.findViewById(R.id.tv_bodadianhua).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The call button asks for confirmation first, and only the positive button starts
		// ACTION_CALL with the complainant's phone.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent call = nextStarted(d);
		assertEquals(Intent.ACTION_CALL + " tel:13700000204", call.getAction() + " " + call.getData());
		offline();
		taskScreen();
		assertEquals("请连接网络", toast());
	}

	@Test
	public void needsYouMarkFollowsRoleAndState() throws Exception {
		for (String phone : new String[] { KF, BM, YG, YH }) {
			TaskActivity t = task(phone);
			// For example, "13800000002".substring(10) is "2".
			String role = phone.substring(10);
			for (Object[] tab : new Object[][] { { R.id.bg2, "2" }, { R.id.bg4, "3" }, { R.id.bg1, "1" } }) {
				JSONArray data = tab((Integer) tab[0], (String) tab[1], t);
				List<View> rows = rows(list(t));
				for (int i = 0; i < rows.size(); i++) {
					String clzt = data.getJSONObject(i).getString("CLZT");
					// marked for the role that takes the next step from this CLZT (1 dispatch, 2 assign, 3 handle, 4 close)
					boolean mine = role.equals("x1231x".substring(Integer.parseInt(clzt)).substring(0, 1));
					assertEquals("role " + role + " CLZT " + clzt, mine,
							rows.get(i).findViewById(R.id.tv_remind).getVisibility() == View.VISIBLE);
				}
			}
		}
	}

	@Test
	public void detailButtonsFollowRoleAndState() throws Exception {
		// JDRSJH is the comma-separated list of assigned staff phones. YG sees the confirm button
		// only when its own phone is in the list, as the last case shows.
		String all = "13800000003,13900000011";
		String[][] cases = { // phone, CLZT, type, JDRSJH, the handling buttons shown
				{ KF, "1", "2", "", "分派任务" }, { KF, "2", "2", "", "" }, { KF, "3", "2", all, "" },
				{ KF, "4", "2", all, "重新分派 确认关单" }, { KF, "5", "2", all, "" }, { BM, "1", "2", "", "" },
				{ BM, "2", "1", "", "直接完成" }, { BM, "2", "2", "", "直接完成 任务分派" }, { BM, "4", "2", all, "" },
				{ YG, "3", "2", all, "确认完成" }, { YG, "3", "2", "13900000012", "" } };
		String user = "";
		for (String[] c : cases) {
			// Logs in again only when the phone changes. The assignment inside the call records
			// the current user.
			if (!c[0].equals(user)) login(user = c[0]);
			// detailIntent sets CLZT, type and JDRSJH directly, so each case reaches a state
			// without going through the list.
			Intent in = detailIntent("GD2004", c[1], c[2], c[3]);
			ComplaintsxqActivity d = launch(in);
			// The buttons are read only once the detail's history list has loaded its row.
			waitFor(() -> ((ListView) d.findViewById(R.id.kefulist)).getAdapter().getCount() == 1);
			// The buttons' texts are joined by spaces, and an empty string means no handling
			// button is shown.
			assertEquals(Arrays.toString(c), c[4], String.join(" ", texts(d.findViewById(R.id.advicekejian))));
		}
	}

	@Test
	public void roleOneDispatchesAndRoleTwoAssigns() throws Exception {
		TaskActivity t = task(KF);
		ComplaintsxqActivity d = open(t, R.id.bg1, "1", "GD1001", "分派任务");
		d.findViewById(R.id.advice).performClick();
		View pop = pop(R.id.bumenlistview);
		// Confirming without a choice gives the choose-department toast.
		pop.findViewById(R.id.tsok).performClick();
		assertEquals("请选择部门", ShadowToast.getTextOfLatestToast());
		pick(pop, "工程部");
		pop.findViewById(R.id.tsok).performClick();
		done(d);
		assertStep("GD1001", "2", "JDBMMC", "工程部", "CLR", "王丽");
		// Result code 2 is handed back to the task centre. The centre must then reload so that the
		// first row's mark disappears.
		shadowOf(t).receiveResult(d.getIntent(), 2, shadowOf(d).getResultIntent());
		waitFor(() -> rows(list(t)).get(0).findViewById(R.id.tv_remind).getVisibility() == View.GONE);

		d = open(task(BM), R.id.bg2, "2", "GD2002", "任务分派");
		d.findViewById(R.id.advice).performClick();
		pop = pop(R.id.bumenlistview);
		pop.findViewById(R.id.tsok).performClick();
		assertEquals("请选择员工", ShadowToast.getTextOfLatestToast());
		pick(pop, "李强");
		pick(pop, "赵磊");
		// Both staff are recorded in the order picked, as names in JDRY and phones in JDRSJH.
		pop.findViewById(R.id.tsok).performClick();
		done(d);
		assertStep("GD2002", "3", "JDRY", "李强,赵磊", "JDRSJH", "13800000003,13900000012");
	}

	@Test
	public void roleTwoFinishesRoleOneClosesOrRedispatches() throws Exception {
		ComplaintsxqActivity d = open(task(BM), R.id.bg1, "1", "GD1002", "处理");
		waitFor(() -> d.findViewById(R.id.advicekejian).getVisibility() == View.VISIBLE);
		// advice1 opens the text popup for finishing. Its text is saved as CLJGMS.
		d.findViewById(R.id.advice1).performClick();
		View pop = pop(R.id.zgpl);
		((TextView) pop.findViewById(R.id.zgpl)).setText("已加派夜班巡逻");
		pop.findViewById(R.id.zgok).performClick();
		done(d);
		assertStep("GD1002", "4", "CLJGMS", "已加派夜班巡逻", "CLR", "陈刚");

		ComplaintsxqActivity c = open(task(KF), R.id.bg4, "3", "GD3003", "确认关单");
		c.findViewById(R.id.advice1).performClick(); // re-dispatch opened and cancelled, then closed
		pop(R.id.bumenlistview).findViewById(R.id.tsquxiao).performClick();
		c.findViewById(R.id.advice).performClick();
		done(c);
		assertStep("GD3003", "5", "CLR", "王丽");

		// In state 4, advice closes the ticket and advice1 re-dispatches it.
		ComplaintsxqActivity r = open(task(KF), R.id.bg1, "1", "GD1003", "确认关单");
		assertEquals("重新分派", ((TextView) r.findViewById(R.id.advice1)).getText().toString());
		r.findViewById(R.id.advice1).performClick();
		pick(pop(R.id.bumenlistview), "保洁部");
		// The department popup was kept in lastPop by pop, which is how its OK button is reached
		// here.
		lastPop.getContentView().findViewById(R.id.tsok).performClick();
		done(r);
		assertStep("GD1003", "2", "JDBMMC", "保洁部");
	}

	@Test
	public void staffHandlesWithTwoPhotos() throws Exception {
		// Adding photos needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ComplaintsxqActivity d = open(task(YG), R.id.bg2, "2", "GD2003", "确认完成");
		d.findViewById(R.id.advice).performClick();
		Intent ygIntent = nextStarted(d);
		YgchuliActivity y = launch(ygIntent);
		((TextView) y.findViewById(R.id.photocontent)).setText("已疏通下水管道");
		byte[] png = Files.readAllBytes(new File(System.getProperty("project.root", "."), "stubs/server/files/red.png").toPath());
		File picked = new File(y.getFilesDir(), "picked.png");
		Files.write(picked.toPath(), png);
		// Cancel in the source popup must close it without starting anything.
		addPhoto(y, R.id.mydataquxiao);
		assertFalse(lastPop.isShowing());
		addPhoto(y, R.id.mydataitem2);
		Intent gallery = nextStarted(y);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The picked file is returned as the gallery's result.
		shadowOf(y).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		addPhoto(y, R.id.mydataitem1);
		Intent camera = nextStarted(y);
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// As a camera would, the image is written where EXTRA_OUTPUT points before RESULT_OK is
		// returned.
		Files.write(new File(out.getPath()).toPath(), png);
		shadowOf(y).receiveResult(camera, Activity.RESULT_OK, new Intent());
		GridView grid = (GridView) y.findViewById(R.id.gridView1);
		// Two photos plus the add cell make 3. Tapping the add cell at index 2 is now refused with
		// the two-picture limit toast.
		assertEquals(3, grid.getAdapter().getCount());
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.image).performClick();
		assertEquals("只能上传两张图片", ShadowToast.getTextOfLatestToast());
		y.findViewById(R.id.tsok).performClick();
		done(y);
		assertEquals(Activity.RESULT_OK, shadowOf(y).getResultCode());
		shadowOf(d).receiveResult(ygIntent, Activity.RESULT_OK, new Intent());
		// The detail passes the handling screen's RESULT_OK on as its own result code 2.
		assertEquals(2, shadowOf(d).getResultCode());
		assertEquals("4", ticket("2", "GD2003").getString("CLZT"));
		JSONObject step = assertStep("GD2003", "4", "CLJGMS", "已疏通下水管道", "CLR", "李强");
		// TP1 and TP2 hold the uploaded file names, and each file must be served with content.
		for (String tp : new String[] { "TP1", "TP2" }) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://www.property.example:8080/property/"
					+ "uploadFiles/uploadImgs/XM001/" + step.getString(tp)).openConnection();
			assertEquals(200, c.getResponseCode());
			assertTrue(read(c.getInputStream()).length > 0);
		}
	}

	@Test
	public void reviewerApprovesAndRejectsDiscounts() throws Exception {
		TaskActivity t = task(KF);
		t.findViewById(R.id.bg3).performClick();
		waitFor(() -> texts(t.findViewById(R.id.order_frame)).contains("您没有优惠审核权限"));
		// Role 1 gets the no-permission message and an empty list.
		assertEquals(0, ((ListView) t.findViewById(R.id.listView1)).getCount());

		TaskActivity r = task(YH);
		r.findViewById(R.id.bg3).performClick();
		// Role 4 sees three applications. Approving or rejecting one removes its row.
		waitFor(() -> names(r).equals(Arrays.asList("唐女士", "马女士", "黄先生")));
		review(r, "黄先生", R.id.yhok);
		waitFor(() -> names(r).equals(Arrays.asList("唐女士", "马女士")));
		review(r, "马女士", R.id.yhno);
		waitFor(() -> names(r).equals(Arrays.asList("唐女士")));
		assertEquals(1, api("app_yhsqlist.do").getJSONArray("DATA").length());
		// The last application is reviewed directly on the backend, so the screen's later reject
		// must be refused as already reviewed.
		api("app_yhsh.do", "SQBH", "YH003", "DJBH", "DJ2025003", "SHZT", "1");
		ShadowToast.reset();
		review(r, "唐女士", R.id.yhno);
		assertEquals("该申请已审核", toast());
		offline();
		// Offline, the approve tap must give only the connect-network toast.
		review(r, "唐女士", R.id.yhok);
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
	}

	private static TaskActivity task(String phone) throws Exception {
		login(phone);
		return taskScreen();
	}

	/** The task centre as the Home screen's Task button starts it. */
	private static TaskActivity taskScreen() throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class).putExtra("type", "1")
				.putExtra("laiyuan", ""));
	}

	/** Taps a task tab and waits until it lists what the backend holds for SJLX; that list. */
	private static JSONArray tab(int tabId, String sjlx, Activity t) throws Exception {
		// The expected titles come from the backend's own list for this SJLX, in its order. The
		// wait succeeds only when the screen's row titles match exactly, including order.
		JSONArray data = api("app_tsbxlist_wy.do", "SJLX", sjlx, "QSTS", "0", "JZTS", "9").getJSONArray("DATA");
		List<String> want = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) want.add(data.getJSONObject(i).getString("SJMS"));
		t.findViewById(tabId).performClick();
		waitFor(() -> {
			List<String> have = new ArrayList<String>();
			// Appending "" turns the CharSequence into a String for the list comparison.
			for (View row : rows(list(t))) have.add(((TextView) row.findViewById(R.id.uprepairtitle)).getText() + "");
			return have.equals(want);
		});
		return data;
	}

	/** Opens a ticket from its tab of the task centre and waits for the detail's handling button text. */
	private static ComplaintsxqActivity open(TaskActivity t, int tabId, String sjlx, String gdh, String button)
			throws Exception {
		int i = index(tab(tabId, sjlx, t), gdh);
		ListView l = list(t);
		l.performItemClick(rows(l).get(i), i + 1, 0);
		ComplaintsxqActivity d = launch(nextStarted(t));
		waitFor(() -> ((TextView) d.findViewById(R.id.advice)).getText().toString().equals(button));
		return d;
	}

	private static Intent detailIntent(String gdh, String clzt, String type, String jdrsjh) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ComplaintsxqActivity.class);
		for (String k : new String[] { "FYR", "TP", "SJMS", "TJSJ", "FWBH", "FYRSJH", "TP1", "TP2", "TP3", "TP4",
				"TP5", "TP6", "TP7", "TP8" }) in.putExtra(k, "");
		return in.putExtra("GDH", gdh).putExtra("CLZT", clzt).putExtra("type", type).putExtra("JDRSJH", jdrsjh);
	}

	private static ListView list(Activity t) {
		return (ListView) t.findViewById(R.id.xListView1);
	}

	private static List<View> rows(ListView l) {
		List<View> out = new ArrayList<View>();
		// A null list gives no rows. Unwrapping the header adapter makes index 0 the first data
		// row. Building each row with getView includes rows not currently on screen.
		if (l == null) return out;
		ListAdapter a = l.getAdapter();
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++) out.add(a.getView(i, null, l));
		return out;
	}

	private static int index(JSONArray data, String gdh) throws Exception {
		for (int i = 0; i < data.length(); i++) if (data.getJSONObject(i).getString("GDH").equals(gdh)) return i;
		// An absent ticket fails the test instead of returning -1.
		throw new AssertionError(gdh + " not listed");
	}

	/** Waits for a new popup holding the view id; its content. */
	private View pop(int id) throws Exception {
		waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// The popup must be new, showing and hold the wanted view, so an earlier popup cannot
			// be mistaken for this one.
			return p != null && p != lastPop && p.isShowing() && p.getContentView().findViewById(id) != null;
		});
		lastPop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return lastPop.getContentView();
	}

	/** Taps the department or staff row with that name in the choice popup. */
	private static void pick(View pop, String name) {
		ListView l = (ListView) pop.findViewById(R.id.bumenlistview);
		List<View> rows = rows(l);
		for (int i = 0; i < rows.size(); i++) {
			if (((TextView) rows.get(i).findViewById(R.id.bumentitle)).getText().toString().equals(name)) {
				// Positions are passed as they are, unlike the task list's i + 1.
				l.performItemClick(rows.get(i), i, 0);
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	private void addPhoto(YgchuliActivity y, int item) throws Exception {
		GridView grid = (GridView) y.findViewById(R.id.gridView1);
		// The last grid cell is the add cell. Tapping its image opens the source popup, which is
		// recognised by its mydataitem1 view.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.image).performClick();
		pop(R.id.mydataitem1).findViewById(item).performClick();
	}

	private static void done(Activity a) throws Exception {
		// The done toast must appear first, and the screen must be finishing by then.
		waitFor(() -> "处理完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
	}

	private static List<String> names(Activity t) {
		List<String> out = new ArrayList<String>();
		for (View row : rows((ListView) t.findViewById(R.id.listView1))) out.add(((TextView) row.findViewById(R.id.yhname)).getText() + "");
		return out;
	}

	private static void review(Activity t, String name, int button) {
		ListView l = (ListView) t.findViewById(R.id.listView1);
		// A name that is not listed gives index -1, and get then throws.
		rows(l).get(names(t).indexOf(name)).findViewById(button).performClick();
	}

	private static void offline() {
		Context ctx = RuntimeEnvironment.getApplication();
		// A null active network is how the app is made to see itself as offline.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The ticket's newest history row, checked for its state and the given field values. */
	private static JSONObject assertStep(String gdh, String clzt, String... kv) throws Exception {
		JSONArray h = api("app_tsbxmx_wy.do", "GDH", gdh).getJSONArray("DATA");
		// The newest history row is the last element of the array.
		JSONObject row = h.getJSONObject(h.length() - 1);
		assertEquals(clzt, row.getString("CLZT"));
		// kv alternates key and value, and an odd length throws on the missing value.
		for (int i = 0; i < kv.length; i += 2) assertEquals(kv[i + 1], row.getString(kv[i]));
		return row;
	}

	private static JSONObject ticket(String sjlx, String gdh) throws Exception {
		JSONArray data = api("app_tsbxlist_wy.do", "SJLX", sjlx, "QSTS", "0", "JZTS", "9").getJSONArray("DATA");
		return data.getJSONObject(index(data, gdh));
	}

	/** A direct request to the backend as the app makes it; the first object of its answer. */
	private static JSONObject api(String name, String... kv) throws Exception {
		StringBuilder q = new StringBuilder();
		// Each pair is appended as &key=value with the value URL-encoded. The first pair also gets
		// a leading "&".
		for (int i = 0; i < kv.length; i += 2) q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.property.example:8099/property/app/" + name).openConnection();
		// Writing output makes HttpURLConnection send a POST, as the app's form requests are sent.
		c.setDoOutput(true);
		c.getOutputStream().write(q.toString().getBytes("UTF-8"));
		// The whole answer is URL-decoded before it is parsed as a JSON array. Only its first
		// object is returned.
		return new JSONArray(URLDecoder.decode(new String(read(c.getInputStream()), "UTF-8"), "UTF-8")).getJSONObject(0);
	}

	private static byte[] read(InputStream in) throws Exception {
		try {
			return in.readAllBytes();
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}
}
