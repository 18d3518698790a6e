/*
 * Runs the app's main screen, where a home fragment and a neighbour fragment share one frame and a
 * message list takes the frame's place on the third tab. The user record read in onCreate feeds
 * params(), which signs every request. zxsj() runs on each resume and hands the latest post times
 * to both fragments. imulist() rebuilds the group and member list each time the message tab is
 * chosen, filling names and rows together so a tapped position finds its group or member.
 */
package com.pridarix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import data.IMGroup;
import data.IMUserList;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.MD5;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.VolleyListener;

/**
 * 主界面：首页、邻里、消息、设置
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private HomepageFragment homepage = new HomepageFragment();
	private NeighborFragment neighbor = new NeighborFragment();
	private TextView[] tabs = new TextView[4];
	private View mframe;
	private ListView mxiaoxi;
	/**
	 * names and rows are parallel lists: the adapter shows names, and the click handler reads rows
	 * at the same position, so both must always be cleared and filled in step.
	 */
	private ArrayList<String> names = new ArrayList<String>();// 消息列表显示的名称
	private ArrayList<Object> rows = new ArrayList<Object>();// IMGroup 或 IMUserList
	private ArrayAdapter<String> adapter;
	private HashMap<String, String> bySp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Keys that were never saved read back as empty strings, so later lookups such as NAME or
		// USERID give "" rather than null.
		bySp = SharePerefenceUtils.getBySp(this, "userdata", "XMBH", "ZHSJH", "JIAMI", "NAME", "USERID");
		int[] ids = { R.id.tab_home, R.id.tab_neighbor, R.id.tab_message, R.id.tab_setting };
		for (int i = 0; i < 4; i++) {
			tabs[i] = (TextView) findViewById(ids[i]);
			tabs[i].setOnClickListener(this);
		}
		mframe = findViewById(R.id.main_frame);
		mxiaoxi = (ListView) findViewById(R.id.messagelist);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		mxiaoxi.setAdapter(adapter);
		mxiaoxi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object row = rows.get(position);
				Intent intent;
				// A row that is not an IMGroup is cast to IMUserList; this holds because imulist
				// only ever adds those two types to rows.
				if (row instanceof IMGroup) {
					intent = new Intent(MainActivity.this, ChatActivity.class);
					intent.putExtra("groupId", ((IMGroup) row).getIMQID());
					intent.putExtra("groupname", ((IMGroup) row).getIMQNC());
				} else {
					intent = new Intent(MainActivity.this, PersonChatActivity.class);
					intent.putExtra("imuserid", ((IMUserList) row).getIMUID());
					intent.putExtra("imusername", ((IMUserList) row).getIMUNC());
					intent.putExtra("sendname", bySp.get("NAME"));
				}
				startActivity(intent);
			}
		});
		// Both fragments are added once and afterwards only shown or hidden, so each keeps its
		// views across tab switches. setTab(0) then sets the home tab's colour and visibility to
		// match.
		getSupportFragmentManager().beginTransaction().add(R.id.main_frame, homepage).add(R.id.main_frame, neighbor)
				.hide(neighbor).commit();
		setTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, not only the first start, so the latest post
		// times are fetched again each time.
		zxsj();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			setTab(0);
			break;
		case R.id.tab_neighbor:
			setTab(1);
			break;
		case R.id.tab_message:
			setTab(2);
			// The group list is fetched again on every tap of the message tab, and the previous
			// list stays visible until the answer arrives.
			imulist();
			break;
		case R.id.tab_setting:
			// Settings opens as a new screen instead of switching tabs, which is why setTab
			// recolours only the first three tabs.
			startActivityForResult(new Intent(this, SettingActivity.class), 1);
			break;
		}
	}

	/** 0 首页，1 邻里，2 消息 */
	private void setTab(int index) {
		// Only indexes 0 to 2 are coloured, and the first colour marks the chosen tab. The fourth
		// text view keeps its layout colour.
		for (int i = 0; i < 3; i++) {
			tabs[i].setTextColor(i == index ? 0xffee6911 : 0xff666666);
		}
		mframe.setVisibility(index == 2 ? View.GONE : View.VISIBLE);
		mxiaoxi.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
		// For the message tab the fragment transaction is skipped: the frame is already gone, and
		// whichever fragment was showing stays marked as shown inside it.
		if (index == 2) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(index == 0 ? homepage : neighbor);
		ft.hide(index == 0 ? neighbor : homepage);
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 设置页退出登录时带回 result=1
		if (data != null && data.getIntExtra("result", 0) == 1) {
			// Login is started before finish(), so after logout the main screen is no longer
			// reachable with back.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * Builds the signed parameters shared by both requests on this screen. A fresh yyyyMMddHHmmss
	 * timestamp per call makes each signature differ, and the phone number also goes out as WYSJH.
	 */
	private Map<String, String> params() {
		SimpleDateFormat strTime = new SimpleDateFormat("yyyyMMddHHmmss");
		String longtime = strTime.format(new Date());
		Map<String, String> map = new HashMap<String, String>();
		map.put("XMBH", bySp.get("XMBH"));
		map.put("WYSJH", bySp.get("ZHSJH"));
		map.put("DQSJ", longtime);
		// The hashed string is ZHSJH, JIAMI and the timestamp joined with no separator: ZHSJH "p"
		// and JIAMI "k" give "pk" followed by the time. getBytes uses the platform default
		// charset.
		map.put("MD5", MD5.getMessageDigest((bySp.get("ZHSJH") + bySp.get("JIAMI") + longtime).getBytes()));
		return map;
	}

	/** 最新发布时间，用于首页和邻里的“新”标记 */
	private void zxsj() {
		// When offline this refresh is skipped without a message, unlike imulist, which shows a
		// toast.
		if (!NetUtils.isNetConnected(this)) {
			return;
		}
		HTTPUtils.postVolley("http://www.property-service.example:8099/property/app/app_zxsj_wy", params(),
				new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(String response) {
						try {
							// The body arrives URL-encoded. It is decoded as UTF-8, and the first
							// object of the JSON array carries STATUS and the fields.
							JSONObject obj = new JSONArray(URLDecoder.decode(response, "utf-8")).getJSONObject(0);
							if (obj.getString("STATUS").equals("1")) {
								homepage.settext(obj.getString("TZZXSJ"), obj.getString("GGZXSJ"));
								neighbor.settext(obj.getString("HDZJZXSJ"), obj.getString("SJCXZXSJ"));
							} else {
								ToastUtils.show(MainActivity.this, obj.getString("ERROR"));
							}
						} catch (UnsupportedEncodingException e) {
							// Decoding or parse failures are only logged, and the fragments keep
							// their earlier text.
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/** 消息：群组（去重）及其成员 */
	private void imulist() {
		if (!NetUtils.isNetConnected(this)) {
			ToastUtils.show(this, "请连接网络");
			return;
		}
		HTTPUtils.postVolley("http://app.example:8099/server/app/app_getimulist", params(), new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				try {
					String decode = URLDecoder.decode(response, "utf-8");
					Log.e("1111111", decode);
					JSONObject obj = new JSONArray(decode).getJSONObject(0);
					if (obj.getString("STATUS").equals("1")) {
						JSONArray data = obj.getJSONArray("DATA");
						// The set keeps groups in first-seen order and drops any group equal to
						// one already added, so a group with several members is listed once.
						LinkedHashSet<IMGroup> groups = new LinkedHashSet<IMGroup>();
						ArrayList<IMUserList> users = new ArrayList<IMUserList>();
						// Each DATA row pairs one group with one member, so the same group arrives
						// once per member.
						for (int i = 0; i < data.length(); i++) {
							JSONObject o = data.getJSONObject(i);
							groups.add(new IMGroup(o.getString("IMQID"), o.getString("IMQNC")));
							users.add(new IMUserList(o.getString("IMQID"), o.getString("IMQNC"),
									o.getString("IMUID"), o.getString("IMUNC")));
						}
						// The lists are cleared only after the whole array has parsed, so a
						// malformed row leaves the earlier list on screen.
						names.clear();
						rows.clear();
						for (IMGroup group : groups) {
							names.add(group.getIMQNC());
							rows.add(group);
							for (IMUserList user : users) {
								// Each group's members are listed under it, indented by eight
								// spaces, and the signed-in user is skipped. Example: rows (A,u1),
								// (A,u2), (B,u1) with USERID u2 give A, u1, B, u1.
								if (user.getIMQID().equals(group.getIMQID())
										&& !user.getIMUID().equals(bySp.get("USERID"))) {
									names.add("        " + user.getIMUNC());
									rows.add(user);
								}
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						ToastUtils.show(MainActivity.this, obj.getString("ERROR"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
