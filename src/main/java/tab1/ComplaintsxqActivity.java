/*
 * Shows one complaint, repair or suggestion ticket from the Intent extras it was opened with,
 * loads that ticket's processing history, and moves the ticket to its next status. initView binds
 * views and adapters and then calls huoqudata, whose callback splits the returned records into the
 * two history lists and always ends in chulidata. chulidata uses cLZT and rOLE_TYPE to set
 * jieduan, the step markers and which action buttons show. The buttons either open a picker popup
 * (bumen or yuangong fetches a list, then showpopwindiw shows it), open a comment popup, or call
 * clrw directly. clrw posts the chosen status and, on success, returns result code 2 and finishes.
 * The fields jieduan, bumen, xzyg and can carry state between these callbacks.
 */
package tab1;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridarix.ImagexqActivity;
import com.pridarix.R;

import data.bumendata;
import data.uprepairxqdata;
import data.yuangongdata;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DialogUtils;
import util.HTTPUtils;
import util.ListViewForScrollView;
import util.MD5;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.emojiUtils;

/**
 * 投诉、报修、建议详情
 */
public class ComplaintsxqActivity extends BaseActivity implements View.OnClickListener {
	private String zHSJH;
	private String xmbh;
	private String gdh;
	private TextView madvice;
	private FrameLayout advicekejian;
	private TextView madvice1;
	private PopupWindow pop;
	private PopupWindow pop1;
	private String fyrsjh;
	private EditText zgpl;
	/**
	 * Every history record from huoqudata; the reference is replaced by the list Gson builds
	 * rather than filled in place.
	 */
	private ArrayList<uprepairxqdata> collection = new ArrayList<uprepairxqdata>();
	/**
	 * Holds at most one record: the first one in collection whose CLZT is "2".
	 */
	private ArrayList<uprepairxqdata> collectionkefu = new ArrayList<uprepairxqdata>();
	/**
	 * Records that come after that first CLZT "2" record and whose own CLZT is not "1".
	 */
	private ArrayList<uprepairxqdata> collectionyg = new ArrayList<uprepairxqdata>();
	/**
	 * Department list filled by bumen(); MyAdapter reads it only when rOLE_TYPE is "1".
	 */
	private ArrayList<bumendata> collectionbumen = new ArrayList<bumendata>();
	/**
	 * Staff list filled by yuangong(); MyAdapter reads it for every role other than "1".
	 */
	private ArrayList<yuangongdata> collectionbumen1 = new ArrayList<yuangongdata>();
	/**
	 * Positions in collectionbumen1 the user has ticked, kept in tap order, so clrw joins names
	 * and phones in that order.
	 */
	private ArrayList<Integer> xzyg = new ArrayList<Integer>();
	private String type;
	/**
	 * Holds the TP5..TP8 extras, which the grid click forwards to the image viewer as TP0..TP3.
	 */
	private String[] datP = new String[4];
	/**
	 * Status code that clrw sends when the picker's confirm button is tapped; chulidata overwrites
	 * it after the first load.
	 */
	private String jieduan = "1";
	private ListView bumenlistview;
	/**
	 * Index of the chosen department in collectionbumen; -1 means none has been chosen.
	 */
	private int bumen = -1;
	private MyAdapter myAdapter;
	private String rOLE_TYPE;
	private String jDRSJH;
	private String cLZT;
	private TextView t1;
	private TextView t2;
	private TextView t3;
	private TextView t4;
	private TextView t5;
	private TextView t6;
	private TextView t7;
	private TextView t8;
	private TextView name2;
	private LinearLayout type3;
	private TextView time1;
	private TextView time2;
	private listMyAdapter listadapter;
	private kflistMyAdapter kflistadapter;
	private GridView baoxiugrid;
	/**
	 * Non-empty TP1..TP4 file names. This list is the grid's data and sets the grid height.
	 */
	private ArrayList<String> tP = new ArrayList<String>();
	/**
	 * True while a clrw request is running, so repeated taps do not post twice; the response
	 * callbacks reset it.
	 */
	private boolean can;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaintsxq);
		initView();
		initTitleBar();
	}

	/**
	 * Reads the user's project, phone and role from the "userdata" preferences and the ticket
	 * fields from the Intent, then wires every view. huoqudata is called last because its callback
	 * notifies listadapter and kflistadapter, which must already exist.
	 */
	private void initView() {
		HashMap<String, String> bySp = SharePerefenceUtils.getBySp(this,
				"userdata", "XMBH", "ZHSJH", "ROLE_TYPE");
		Log.i("collectionbumen+xxxxxxxxxxxxxxxxxxxxxxx",
				collectionbumen.toString());
		zHSJH = bySp.get("ZHSJH");

		xmbh = bySp.get("XMBH");
		rOLE_TYPE = bySp.get("ROLE_TYPE");

		Intent intent = getIntent();
		this.gdh = intent.getStringExtra("GDH");
		String fyr = intent.getStringExtra("FYR");
		String sjms = intent.getStringExtra("SJMS");
		String tjsj = intent.getStringExtra("TJSJ");
		String fwbh = intent.getStringExtra("FWBH");
		this.fyrsjh = intent.getStringExtra("FYRSJH");
		String tp1 = intent.getStringExtra("TP1");
		String tp2 = intent.getStringExtra("TP2");
		String tp3 = intent.getStringExtra("TP3");
		String tp4 = intent.getStringExtra("TP4");
		String tp5 = intent.getStringExtra("TP5");
		String tp6 = intent.getStringExtra("TP6");
		String tp7 = intent.getStringExtra("TP7");
		String tp8 = intent.getStringExtra("TP8");
		this.cLZT = intent.getStringExtra("CLZT");
		this.jDRSJH = intent.getStringExtra("JDRSJH");

		datP[0] = tp5;
		datP[1] = tp6;
		datP[2] = tp7;
		datP[3] = tp8;
		this.type = intent.getStringExtra("type");
		Log.e("55555555", tp1);

		// Empty names are skipped so positions match the images that exist. For example, TP1 "a",
		// TP2 "" and TP3 "b" give tP = [a, b].
		if (!tp1.equals("")) {
			tP.add(tp1);
		}
		if (!tp2.equals("")) {
			tP.add(tp2);
		}
		if (!tp3.equals("")) {
			tP.add(tp3);
		}
		if (!tp4.equals("")) {
			tP.add(tp4);
		}
		TextView iscall = (TextView) findViewById(R.id.tv_bodadianhua);
		iscall.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		
		baoxiugrid = (GridView) findViewById(R.id.baoxiugrid);

		GridAdapter adapter = new GridAdapter();
		baoxiugrid.setAdapter(adapter);

		baoxiugrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ComplaintsxqActivity.this,
						ImagexqActivity.class);
				// Sends all four datP entries as TP0..TP3, plus the tapped grid position as
				// TPtype.
				for (int i = 0; i < datP.length; i++) {
					intent.putExtra("TP" + i, datP[i]);
				}

				intent.putExtra("TPtype", position);
				startActivity(intent);
			}
		});

		// Runs after 500 ms so the grid has been laid out and getWidth returns its real width.
		// More than three images gets two rows of height: width 900 gives 600. Otherwise it gets
		// one row: 300.
		baoxiugrid.postDelayed(new Runnable() {

			@Override
			public void run() {
				int width = baoxiugrid.getWidth();
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) baoxiugrid
						.getLayoutParams();

				if (tP.size() > 3) {
					param.height = width * 2 / 3;
				} else {
					param.height = width / 3;
				}
				baoxiugrid.setLayoutParams(param);
			}

		}, 500);
		TextView tvname = (TextView) findViewById(R.id.bgrname);
		tvname.setText(fyr);
		TextView tv_fangwubianhao = (TextView) findViewById(R.id.tv_fangwubianhao);
		tv_fangwubianhao.setText(fwbh);

		TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(fyrsjh);

		TextView bgrtime = (TextView) findViewById(R.id.bgrtime);
		bgrtime.setText(tjsj);
		TextView bgrnr = (TextView) findViewById(R.id.bgrnr);
		// The description passes through emojiUtils.UnfilterEmoji before display; comments typed
		// here go through filterEmoji before clrw sends them.
		String unfilterEmoji = emojiUtils.UnfilterEmoji(sjms);
		bgrnr.setText(unfilterEmoji);

		advicekejian = (FrameLayout) findViewById(R.id.advicekejian);
		madvice = (TextView) findViewById(R.id.advice);
		madvice1 = (TextView) findViewById(R.id.advice1);
		madvice.setOnClickListener(this);
		madvice1.setOnClickListener(this);

		t1 = (TextView) findViewById(R.id.t1);
		t2 = (TextView) findViewById(R.id.t2);
		t3 = (TextView) findViewById(R.id.t3);
		t4 = (TextView) findViewById(R.id.t4);
		t5 = (TextView) findViewById(R.id.t5);
		t6 = (TextView) findViewById(R.id.t6);
		t7 = (TextView) findViewById(R.id.t7);
		t8 = (TextView) findViewById(R.id.t8);
		time1 = (TextView) findViewById(R.id.time1);

		ListViewForScrollView mListView = (ListViewForScrollView) findViewById(R.id.listView1);
		// 将适配器与listview绑定

		listadapter = new listMyAdapter();
		mListView.setAdapter(listadapter);

		ListView mkefulist = (ListView) findViewById(R.id.kefulist);
		// 将适配器与listview绑定
		kflistadapter = new kflistMyAdapter();
		mkefulist.setAdapter(kflistadapter);
		// The first step marker (t1 to t3) is always highlighted; chulidata highlights the later
		// markers according to cLZT.
		t1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.chenground));
		t2.setBackgroundColor(getResources().getColor(R.color.cheng));
		t3.setTextColor(getResources().getColor(R.color.cheng));
		huoqudata();
	}

	/**
	 * Must run after initView, because type is only assigned there. Any type other than "1" or "2"
	 * gets the suggestion title.
	 */
	private void initTitleBar() {
		TextView zhu_title = (TextView) findViewById(R.id.title);
		if (type.equals("1")) {
			zhu_title.setText("投诉详情");
		} else if (type.equals("2")) {
			zhu_title.setText("报修详情");
		} else {
			zhu_title.setText("建议详情");
		}

	}

	/**
	 * Sets the alpha of the whole window: 0.6 while the call dialog is open, and 1 to restore it.
	 * FLAG_BLUR_BEHIND is added on every call and is not cleared in this class.
	 */
	private void setDimAmount(float dim) {
		// 设置透明度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = dim;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	/**
	 * Back closes the picker popup first and sets pop to null, so a second Back finishes the
	 * activity. Returning true without calling super consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pop != null) {
				pop.dismiss();
				pop = null;
			} else {
				finish();
			}

			// 会拦截事件，不写super
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Dims the window, then asks for confirmation before starting ACTION_CALL to fyrsjh; both
		// the confirm and cancel paths restore full opacity.
		case R.id.tv_bodadianhua:
			setDimAmount(0.6f);
			DialogUtils.showDialog(ComplaintsxqActivity.this, "联系业主",
					"是否拨打业主电话?", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + fyrsjh));
							startActivity(intent);
							setDimAmount(1f);
						}
					}, new DialogUtils.quxiaoListener() {
						@Override
						public void quxiao() {
							setDimAmount(1f);
						}
					});
			break;
		// Role "3" on a ticket with cLZT "3" opens YgchuliActivity only when the user's phone
		// appears in jDRSJH. The break sits inside that if, so when it fails control falls through
		// to the checks for roles "1" and "2".
		case R.id.advice:
			if (rOLE_TYPE.equals("3") && cLZT.equals("3")) {
				// indexOf matches when zHSJH appears anywhere in the comma-joined string. For
				// example, "111,222" contains "222".
				if (jDRSJH.indexOf(zHSJH) != -1) {
					Intent intent = new Intent(this, YgchuliActivity.class);
					intent.putExtra("CLZT", jieduan);
					intent.putExtra("GDH", gdh);
					startActivityForResult(intent, 1);
					break;
				}
			}
			// Role "1" opens the department picker at cLZT "1" and sends status "5" directly at
			// cLZT "4". Role "2" opens the staff picker only at cLZT "2".
			if (rOLE_TYPE.equals("1")) {

				if (cLZT.equals("1")) {
					popwindow();
				} else if (cLZT.equals("4")) {
					clrw("5", "");
				}

			} else if (rOLE_TYPE.equals("2")) {
				if (cLZT.equals("2")) {
					popwindow();
				}
			}

			break;
		// At cLZT "4", role "1" gets the department picker again with jieduan "2". Any other cLZT
		// opens the comment popup, which popwindow1 only builds, so it is shown here.
		case R.id.advice1:
			if (cLZT.equals("4")) {
				if (rOLE_TYPE.equals("1")) {
					popwindow();
					// Setting jieduan after popwindow() still takes effect before confirm, because
					// popwindow only starts an asynchronous fetch and the picker appears later.
					jieduan = "2";
				}
			} else {
				popwindow1();
				pop1.showAtLocation(madvice, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.back:
			finish();

			break;
		case R.id.tsok:

			// Blocks the send only when nothing at all is selected. Role "1" is prompted for a
			// department, and every other role is prompted for staff.
			if (bumen == -1 && xzyg.size() == 0) {
				if (rOLE_TYPE.equals("1")) {
					if (bumen == -1) {
						ToastUtils.show(this, "请选择部门");
					}
				} else {
					if (xzyg.size() == 0) {
						ToastUtils.show(this, "请选择员工");
					}
				}
				return;
			}
			clrw(jieduan, "");
			break;
		case R.id.tsquxiao:
			pop.dismiss();
			pop = null;
			break;
		// zgpl is the EditText that popwindow1 created; its text is emoji-filtered and sent with
		// status "4".
		case R.id.zgok:
			String nr = zgpl.getText().toString();

			String filterEmoji = emojiUtils.filterEmoji(nr);
			clrw("4", filterEmoji);
			break;

		}
	}

	/**
	 * Any non-null result from request 1 (YgchuliActivity) is passed up as result code 2 and
	 * closes this screen, whatever resultCode was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && requestCode == 1) {
			Intent data1 = new Intent();
			setResult(2, data1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the comment popup but does not show it. It is focusable so the EditText can take the
	 * keyboard, and ADJUST_RESIZE lets the layout shrink above the keyboard.
	 */
	private void popwindow1() {
		View contentView = getLayoutInflater().inflate(R.layout.popzgpj, null);
		zgpl = (EditText) contentView.findViewById(R.id.zgpl);
		contentView.findViewById(R.id.zgok).setOnClickListener(this);

		pop1 = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		pop1.setBackgroundDrawable(new BitmapDrawable());
		pop1.setFocusable(true);
		pop1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	/**
	 * Only starts the matching list fetch; the popup is shown later from that request's success
	 * callback. Roles other than "1" and "2" get nothing.
	 */
	private void popwindow() {
		if (rOLE_TYPE.equals("1")) {
			bumen();

		} else if (rOLE_TYPE.equals("2")) {
			yuangong();
		}

	}

	/**
	 * dx is the number of entries the picker will list. Above 10 entries, the list height is fixed
	 * at 800 px so the popup keeps its confirm and cancel buttons on screen.
	 */
	private void showpopwindiw() {
		int dx = 0;
		if (rOLE_TYPE.equals("1")) {
			dx = collectionbumen.size();
		} else if (rOLE_TYPE.equals("2")) {
			dx = collectionbumen1.size();
		}

		View contentView = getLayoutInflater().inflate(R.layout.poptousu, null);
		contentView.findViewById(R.id.tsok).setOnClickListener(this);
		contentView.findViewById(R.id.tsquxiao).setOnClickListener(this);
		bumenlistview = (ListView) contentView
				.findViewById(R.id.bumenlistview);
		if (dx > 10) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bumenlistview.getLayoutParams();
			params.height = 800;
			bumenlistview.setLayoutParams(params);
		}
		myAdapter = new MyAdapter();
		bumenlistview.setAdapter(myAdapter);
		bumenlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Role "1" selects one department. Other roles toggle staff in and out of xzyg.
				// remove(int) removes by index, so the index found by indexOf is passed rather
				// than the position itself.
				if (rOLE_TYPE.equals("1")) {
					bumen = position;
				} else {
					int indexOf = xzyg.indexOf(position);
					if (indexOf != -1) {
						xzyg.remove(indexOf);
					} else {
						xzyg.add(position);
					}

				}

				myAdapter.notifyDataSetChanged();
			}
		});

		// A new popup is created on each call, replacing the previous pop reference.
		pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.showAtLocation(madvice, Gravity.CENTER, 0, 0);
	}

	/**
	 * 获取数据
	 */
	private void huoqudata() {
		// Every request in this class carries DQSJ, the current time as yyyyMMddHHmmss, and MD5,
		// the digest of phone + dlmm + that same timestamp, so both values must come from one
		// formatted time.
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {
			HashMap<String, String> bySp = SharePerefenceUtils.getBySp(this,
					"userdata", "ZHSJH", "XMBH");

			SimpleDateFormat strTime = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			String longtime = strTime.format(new Date());
			Map<String, String> map = new HashMap<String, String>();
			map.put("XMBH", bySp.get("XMBH"));
			map.put("GDH", gdh);
			map.put("DQSJ", longtime);
			map.put("WYSJH", phone);
			map.put("MD5",
					MD5.getMessageDigest((phone + dlmm + longtime).getBytes()));
			HTTPUtils.postVolley("http://www.property.example:8099/property/app/app_tsbxmx_wy.do", map,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							chulidata();
						}
						@Override
						public void onResponse(String response) {

							try {
								// The response body is URL-encoded. Once decoded it is a JSON
								// array whose first object holds STATUS and, on success, a DATA
								// string.
								String decode = URLDecoder.decode(response,
										"utf-8");
								Log.e("1111111", decode);
								JSONObject jsonObject = new JSONArray(decode)
										.getJSONObject(0);
								if (jsonObject.getString("STATUS").equals("1")) {
									String data1 = jsonObject
											.getString("DATA");

									Log.e("DATA", data1);
									Gson gson = new Gson();
									collection = gson.fromJson(
											data1,
											new TypeToken<List<uprepairxqdata>>() {
											}.getType());
									// j ends at the index of the first CLZT "2" record, or stays 0
									// if there is none. CLZTs [1,2,3,3] give kefu = index 1 and yg
									// = indices 2 and 3. CLZTs [1,3] give j = 0, and the second
									// loop starts at 1, so yg = [3].
									int j = 0;
									for (int i = 0; i < collection.size(); i++) {

										uprepairxqdata uprepairxqdata = collection
												.get(i);

										if (uprepairxqdata.getCLZT()
												.equals("2")) {

											collectionkefu
													.add(uprepairxqdata);
											j = i;
											break;
										}

									}

									for (int i = j + 1; i < collection
											.size(); i++) {

										uprepairxqdata uprepairxqdata = collection
												.get(i);
										if (!uprepairxqdata.getCLZT().equals(
												"1")) {
											collectionyg.add(uprepairxqdata);
										}
									}

									Log.e("111111111collection",

									collectionyg.size() + "");

									// Both history lists are appended to and never cleared;
									// huoqudata runs only once, from initView.
									kflistadapter.notifyDataSetChanged();
									listadapter.notifyDataSetChanged();
								}
								// chulidata also runs on a non-"1" STATUS, a network error and a
								// JSON failure, so the buttons are set from the Intent's cLZT even
								// when the history cannot be loaded.
								chulidata();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
								chulidata();
							}

						}
					});
		} else {
			ToastUtils.show(ComplaintsxqActivity.this, "请连接网络");
		}
	}

	/**
	 * 
	 * 处理任务
	 */
	@SuppressWarnings("deprecation")
	private void clrw(String type, String nr) {

		// Inside this method, type is the status-code parameter, which hides the ticket-type field
		// of the same name.
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {
			if (!can) {
				can = true;
				ToastUtils.show(this, "处理中...");
				HashMap<String, String> bySp = SharePerefenceUtils.getBySp(this,
						"userdata", "ZHSJH", "NAME", "XMBH");
				SimpleDateFormat strTime = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String longtime = strTime.format(new Date());
				Map<String, String> map = new HashMap<String, String>();
				map.put("XMBH", bySp.get("XMBH"));
				map.put("GDH", gdh);
				map.put("CLR", bySp.get("NAME"));
				map.put("CLZT", type);
				map.put("CLJGMS", nr);
				map.put("DQSJ", longtime);
				map.put("WYSJH", phone);
				map.put("MD5", MD5.getMessageDigest((phone + dlmm + longtime)
						.getBytes()));

				// JDBMMC is the URL-encoded name of the chosen department, sent only by role "1"
				// when a department is selected; in every other case it is empty.
				if (rOLE_TYPE.equals("1")) {
					if (bumen != -1) {
						Log.e("collectionbumensssssssssss", collectionbumen
								.toString()
								+ bumen + "dddddddddd");
						String bMMC = "";
						try {
							bMMC = collectionbumen.get(bumen).getBM_MC();
							String bmmc = URLEncoder.encode(bMMC, "UTF-8");
							map.put("JDBMMC", bmmc);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						map.put("JDBMMC", "");
					}
				} else {
					map.put("JDBMMC", "");

				}
				// Role "1" sends no staff. Other roles send the ticked staff unless the status is
				// "4". For example, xzyg [2,0] gives JDRY "name2,name0" (URL-encoded) and JDRSJH
				// "phone2,phone0" (not encoded).
				if (rOLE_TYPE.equals("1")) {
					map.put("JDRY", "");
					map.put("JDRSJH", "");
				} else {
					try {
						if (!(xzyg.size() <= 0)) {
							if (!type.equals("4")) {
								StringBuffer jdry = new StringBuffer();
								StringBuffer jdrsjh = new StringBuffer();
								for (int i = 0; i < xzyg.size(); i++) {
									yuangongdata yuangongdata = collectionbumen1
											.get(xzyg.get(i));
									jdry.append(yuangongdata.getRYMC());
									jdrsjh.append(yuangongdata.getRYSJH());
									if (i != xzyg.size() - 1) {
										jdry.append(",");
										jdrsjh.append(",");
									}
								}
								String rymc = URLEncoder.encode(
										jdry.toString(), "UTF-8");
								map.put("JDRY", rymc);
								String string = jdrsjh.toString();
								map.put("JDRSJH", string);

							} else {
								map.put("JDRY", "");
								map.put("JDRSJH", "");
							}
						} else {
							map.put("JDRY", "");
							map.put("JDRSJH", "");
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// Pictures are sent empty; DQSJ is put again with the value already used for the
				// MD5.
				map.put("TP1", "");
				map.put("TP2", "");
				map.put("DQSJ", longtime);
				HTTPUtils.postVolley("http://www.property.example:8099/property/app/app_kf_service_tj", map,
						new VolleyListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								can = false;
							}

							@Override
							public void onResponse(String response) {
								try {
									String decode = URLDecoder.decode(response,
											"utf-8");
									Log.e("1111111", decode);
									JSONObject jsonObject = new JSONArray(decode)
											.getJSONObject(0);
									// On STATUS "1" the caller gets result code 2 and the screen
									// closes; otherwise the server's ERROR text is shown. can is
									// reset except when decoding throws
									// UnsupportedEncodingException.
									if (jsonObject.getString("STATUS").equals(
											"1")) {
										ToastUtils.show(
												ComplaintsxqActivity.this, "处理完成");
										Intent data1 = new Intent();
										setResult(2, data1);
										finish();
									} else {
										ToastUtils.show(ComplaintsxqActivity.this,
												jsonObject.getString("ERROR"));
									}
									can = false;
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
									can = false;
								}
							}
						});
			}
		} else {
			ToastUtils.show(ComplaintsxqActivity.this, "请连接网络");
		}
	}

	/**
	 * 
	 * 根据状态改变界面显示
	 */
	@SuppressWarnings("deprecation")
	private void chulidata() {
		if (cLZT.equals("1")) {
			jieduan = "2";
			madvice.setText("分派任务");
			if (rOLE_TYPE.equals("1")) {
				advicekejian.setVisibility(View.VISIBLE);
			}

		} else if (cLZT.equals("2")) {
			jieduan = "3";
			if (type.equals("1")) {
				// This is the ticket-type field here: for type "1" the main button is hidden at
				// cLZT "2".
				madvice.setVisibility(View.GONE);
			} else {
				madvice.setText("任务分派");
			}

			if (rOLE_TYPE.equals("2")) {
				advicekejian.setVisibility(View.VISIBLE);
				madvice1.setVisibility(View.VISIBLE);
			} else {
				advicekejian.setVisibility(View.GONE);
			}
		} else if (cLZT.equals("3") || cLZT.equals("4")) {
			t4.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chenground));
			t5.setBackgroundColor(getResources().getColor(R.color.cheng));
			t6.setTextColor(getResources().getColor(R.color.cheng));
			if (cLZT.equals("3")) {
				jieduan = "4";
				madvice.setText("确认完成");
				madvice1.setVisibility(View.GONE);
				if (rOLE_TYPE.equals("3")) {

					// Uses the same substring test on jDRSJH as onClick, so only staff whose phone
					// appears in the list see the confirm button.
					if (jDRSJH.indexOf(zHSJH) != -1) {
						advicekejian.setVisibility(View.VISIBLE);
					} else {
						advicekejian.setVisibility(View.GONE);
					}

				} else {
					advicekejian.setVisibility(View.GONE);
				}

			}

			if (cLZT.equals("4")) {
				jieduan = "5";
				madvice.setText("确认关单");
				advicekejian.setVisibility(View.GONE);
				// Role "1" sees both "确认关单" (status "5") and "重新分派", which reopens the department
				// picker.
				if (rOLE_TYPE.equals("1")) {
					madvice1.setText("重新分派");
					madvice1.setVisibility(View.VISIBLE);
					advicekejian.setVisibility(View.VISIBLE);
				} else {
					advicekejian.setVisibility(View.GONE);
				}
			}
		} else {
			t4.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chenground));
			t5.setBackgroundColor(getResources().getColor(R.color.cheng));
			t6.setTextColor(getResources().getColor(R.color.cheng));
			advicekejian.setVisibility(View.GONE);
			t7.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chenground));
			t8.setTextColor(getResources().getColor(R.color.cheng));
			jieduan = "6";

			madvice1.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取部门数据
	 */
	private void bumen() {
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {
			SimpleDateFormat strTime = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			String longtime = strTime.format(new Date());
			Map<String, String> map = new HashMap<String, String>();
			map.put("DQSJ", longtime);
			map.put("WYSJH", phone);
			map.put("MD5",
					MD5.getMessageDigest((phone + dlmm + longtime).getBytes()));
			HTTPUtils.postVolley("http://www.property.example:8099/property/app/app_select_bm.do", map,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (pop != null) {
								pop.dismiss();
							}
						}
						@Override
						public void onResponse(String response) {
							try {
								String decode = URLDecoder.decode(response,
										"utf-8");
								Log.e("1111111", decode);
								JSONObject jsonObject = new JSONArray(decode)
										.getJSONObject(0);
								if (jsonObject.getString("STATUS").equals("1")) {
									String data1 = jsonObject
											.getString("DATA");

									Log.e("DATA", data1);
									Gson gson = new Gson();
									collectionbumen = gson.fromJson(
											data1,
											new TypeToken<List<bumendata>>() {
											}.getType());
									showpopwindiw();
								} else {
									ToastUtils.show(ComplaintsxqActivity.this,
											jsonObject.getString("ERROR"));
									if (pop != null) {
										pop.dismiss();
									}
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			if (pop != null) {
				pop.dismiss();
			}
			ToastUtils.show(ComplaintsxqActivity.this, "请连接网络");
		}
	}

	/**
	 * 获取部门员工数据
	 */
	private void yuangong() {
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {
			SimpleDateFormat strTime = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			String longtime = strTime.format(new Date());
			HashMap<String, String> bySp = SharePerefenceUtils.getBySp(this,
					"userdata", "XMBH", "BM_MC");
			Map<String, String> map = new HashMap<String, String>();
			map.put("XMBH", bySp.get("XMBH"));
			map.put("BM_MC", bySp.get("BM_MC"));
			map.put("DQSJ", longtime);
			map.put("WYSJH", phone);
			map.put("MD5",
					MD5.getMessageDigest((phone + dlmm + longtime).getBytes()));
			HTTPUtils.postVolley("http://www.property.example:8099/property/app/app_select_ry.do", map,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (pop != null) {
								pop.dismiss();
							}
						}

						@Override
						public void onResponse(String response) {
							try {
								String decode = URLDecoder.decode(response,
										"utf-8");
								Log.e("1111111", decode);
								JSONObject jsonObject = new JSONArray(decode)
										.getJSONObject(0);
								if (jsonObject.getString("STATUS").equals("1")) {
									String data1 = jsonObject
											.getString("DATA");
									Log.e("DATA", data1);
									Gson gson = new Gson();
									collectionbumen1 = gson.fromJson(
											data1,
											new TypeToken<List<yuangongdata>>() {
											}.getType());

									showpopwindiw();
								} else {
									ToastUtils.show(ComplaintsxqActivity.this,
											jsonObject.getString("ERROR"));
									if (pop != null) {
										pop.dismiss();
									}
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			if (pop != null) {
				pop.dismiss();
			}
			ToastUtils.show(ComplaintsxqActivity.this, "请连接网络");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.complaintsxq, menu);
		return true;
	}

	/**
	 * Each row is inflated fresh without reuse, and its selected state is recomputed from bumen or
	 * xzyg, so notifyDataSetChanged redraws every tick.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (rOLE_TYPE.equals("1")) {
				return collectionbumen.size();
			} else {
				return collectionbumen1.size();
			}

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.bumenitem, null);
			TextView bumentitle = (TextView) convertView
					.findViewById(R.id.bumentitle);
			ImageView bumenselect = (ImageView) convertView
					.findViewById(R.id.bumenselect);
			if (rOLE_TYPE.equals("1")) {
				bumendata bumendata = collectionbumen.get(position);
				String bM_MC = bumendata.getBM_MC();
				bumentitle.setText(bM_MC);
				if (bumen == position) {
					bumenselect.setSelected(true);
				} else {
					bumenselect.setSelected(false);
				}
			} else {
				yuangongdata yuangongdata = collectionbumen1.get(position);
				String rYMC = yuangongdata.getRYMC();
				bumentitle.setText(rYMC);
				if (xzyg.contains(position)) {
					bumenselect.setSelected(true);
				} else {
					bumenselect.setSelected(false);
				}
			}

			return convertView;
		}
	}

	/**
	 * Caches the name and time views of one bxxq_item row for kflistMyAdapter.
	 */
	public class ViewHolderkefu {
		public TextView bxxqname;
		public TextView bxxqtime;
	}

	/**
	 * Renders collectionkefu. CLSJ must have at least 12 characters: "abcdefghijkl" is shown as
	 * "abcd-ef-gh  ij:kl".
	 */
	class kflistMyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return collectionkefu.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderkefu viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolderkefu();
				convertView = getLayoutInflater().inflate(R.layout.bxxq_item,
						null);
				viewHolder.bxxqtime = (TextView) convertView
						.findViewById(R.id.bxxq_time);
				viewHolder.bxxqname = (TextView) convertView
						.findViewById(R.id.bxxq_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderkefu) convertView.getTag();
			}

			uprepairxqdata uprepairxqdata = collectionkefu.get(position);
			String clsj = uprepairxqdata.getCLSJ();
			String time = clsj.substring(0, 4) + "-"
					+ clsj.substring(4, 6) + "-"
					+ clsj.substring(6, 8) + "  "
					+ clsj.substring(8, 10) + ":"
					+ clsj.substring(10, 12);
			viewHolder.bxxqtime.setText(time);
			String clr = uprepairxqdata.getCLR();

			viewHolder.bxxqname.setText(clr);

			return convertView;
		}

	}

	/**
	 * Caches the name and time views of one bxxq_item row for listMyAdapter.
	 */
	public class ViewHolderlsit {
		public TextView bxxqname;
		public TextView bxxqtime;
	}

	/**
	 * Renders collectionyg with the same CLSJ formatting and row layout as kflistMyAdapter.
	 */
	class listMyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collectionyg.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderlsit viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolderlsit();
				convertView = getLayoutInflater().inflate(R.layout.bxxq_item,
						null);
				viewHolder.bxxqtime = (TextView) convertView
						.findViewById(R.id.bxxq_time);
				viewHolder.bxxqname = (TextView) convertView
						.findViewById(R.id.bxxq_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderlsit) convertView.getTag();
			}

			uprepairxqdata uprepairxqdata = collectionyg.get(position);
			String clsj = uprepairxqdata.getCLSJ();
			String time = clsj.substring(0, 4) + "-"
					+ clsj.substring(4, 6) + "-"
					+ clsj.substring(6, 8) + "  "
					+ clsj.substring(8, 10) + ":"
					+ clsj.substring(10, 12);
			viewHolder.bxxqtime.setText(time);
			String clr = uprepairxqdata.getCLR();

			viewHolder.bxxqname.setText(clr);
			return convertView;
		}

	}

	/**
	 * Caches the ImageView of one grid cell so recycled cells skip findViewById.
	 */
	public class ViewHolder {
		ImageView sspxqimage;
	}

	/**
	 * One cell per tP entry. Each image address is the upload folder followed by xmbh and the
	 * stored file name, loaded through UILUtils.
	 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tP.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.sspxqimageitem, null);
				holder.sspxqimage = (ImageView) convertView
						.findViewById(R.id.sspxqimage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UILUtils.displayImage("http://www.property.example:8080/property/uploadFiles/uploadImgs/" + xmbh + "/"
					+ tP.get(position),
					holder.sspxqimage);

			return convertView;
		}

	}

}
