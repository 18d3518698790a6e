/*
 * Lists notices in a pull-to-refresh XListView, fetched page by page from the notice-list endpoint
 * and drawn by MyAdapter from collectionlist. httpdata(1) replaces the list on first load and on
 * refresh, while httpdata(2) appends the next page, skipping entries already shown. Each reply's
 * DATA is parsed with Gson into collection before being merged. A failed request, a missing
 * connection and most replies end in onLoad, which stops the list's spinners; after a merge, the
 * first item's FBSJ is saved under the user's phone. Tapping a row opens NoticexqActivity with
 * that row's GGBH, and back either finishes or returns to MainActivity, depending on the laiyuan
 * extra.
 */
package tab1;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridarix.MainActivity;
import com.pridarix.R;

import dbdata.propertynnoticedata;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.MD5;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.listview.XListView;

public class NoticeActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	
	private XListView mListView;
	private MyAdapter adapter;
	
	public class ViewHolder {
		TextView noticenr, noticetime, noticename;
	}
	/**
	 * collection holds only the page just parsed, while collectionlist is the accumulated list
	 * that the adapter and the click listener both index into.
	 */
	private ArrayList<propertynnoticedata> collection = new ArrayList<propertynnoticedata>();
	private ArrayList<propertynnoticedata> collectionlist = new ArrayList<propertynnoticedata>();
	
	/**
	 * An empty value makes back simply finish; any other value routes back to MainActivity. Both
	 * back paths call equals on it, so the extra is expected to be set.
	 */
	private String laiyuan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initTitleBar();
		initView();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		
		laiyuan = getIntent().getStringExtra("laiyuan");
		findViewById(R.id.back).setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView1);
		// Enabling pull-load lets the list call onLoadMore, which fetches the next page.
		mListView.setPullLoadEnable(true);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's positions are shifted by one against collectionlist, so position 1
				// maps to index 0.
				propertynnoticedata notice = collectionlist.get(position - 1);
				Intent intent = new Intent(NoticeActivity.this, NoticexqActivity.class);
				intent.putExtra("GGBH", notice.getGGBH());
				startActivity(intent);
			}
		});
		// The first load goes through the refresh path, starting at offset 0 with an empty list.
		httpdata(1);
	}
	
	private void httpdata(final int ss) {
		boolean isnet = NetUtils.isNetConnected(NoticeActivity.this);
		if (isnet) {
			
			HashMap<String, String> data = SharePerefenceUtils.getBySp(NoticeActivity.this, "userdata", "ZHSJH", "XMBH");
			
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime = sf.format(new Date());
			
			// A refresh starts at 0, and load-more starts at the count already shown; JZTS is the
			// start plus 9, so with 10 items shown the request sends QSTS 10 and JZTS 19.
			int size = collectionlist.size();
			if (ss == 1) {
				size = 0;
			}
			
			String sizestr = String.valueOf(size);
			String size2str = String.valueOf(size + 9);
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("XMBH", data.get("XMBH"));
			maps.put("GGLX", "2");
			maps.put("QSTS", sizestr);
			maps.put("JZTS", size2str);
 			maps.put("DQSJ", longtime);
			maps.put("WYSJH", phone);
			// The digest covers phone, dlmm and the same timestamp sent as DQSJ, with phone also
			// sent as WYSJH, so all three come from one request.
			maps.put("MD5", MD5.getMessageDigest((phone + dlmm + longtime).getBytes()));
			HTTPUtils.postVolley("http://www.service.example:8099/portal/app/app_tzgglist_wy.do", maps, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onLoad();
				}
				
				@Override
				public void onResponse(String response) {
					try {
						String result = URLDecoder.decode(response,"utf-8");
						Log.e("1111111", result);
						JSONArray data = new JSONArray(result);
						JSONObject obj = data.getJSONObject(0);
						String status = obj.getString("STATUS");
						if (status.equals("1")) {
							String datas = obj.getString("DATA");
							Log.e("DATA", datas);
							Gson gsson = new Gson();
							// Each reply replaces collection entirely; only collectionlist keeps
							// earlier pages.
							collection = gsson.fromJson(datas, new TypeToken<List<propertynnoticedata>>(){}.getType());
							if (ss == 1) {
								collectionlist.clear();
							}
							// kkk becomes the index just past the page item whose FBSJ equals the
							// last shown item's FBSJ, so an overlap is not shown twice. If the
							// last shown FBSJ matches page index 2, for example, items from index
							// 3 onward are appended. With no match, kkk stays 0 and the whole page
							// is appended.
							int kkk = 0;
							if (collectionlist.size() != 0) {
								
								String timestr = collectionlist.get(collectionlist.size() - 1).getFBSJ();
								for (int i = 0; i < collection.size(); i++) {
									String timetr = collection.get(i).getFBSJ();
									if (timestr.equals(timetr)) {
										kkk = i + 1;
										Log.e("111111", kkk+"00");
										break;
									}
								}
								
								for (int i = kkk; i < collection.size(); i++) {
									collectionlist.add(collection.get(i));
								}
							} else {
								collectionlist.addAll(collection);
							}
							// Stores the first listed notice's FBSJ as tzfbsj in a preferences
							// file named by phone; nothing is written when the list is empty.
							if (collectionlist.size() != 0) {
								String timestr = collectionlist.get(0).getFBSJ();
								Map<String, String> map = new HashMap<String, String>();
								map.put("tzfbsj", timestr);
								SharePerefenceUtils.saveBySp(NoticeActivity.this, phone, map);
							}
							adapter.notifyDataSetChanged();
						} else {
							ToastUtils.show(NoticeActivity.this, obj.getString("ERROR"));
						}
						// Runs for both a success and a non-1 STATUS, so the pull spinners stop
						// either way.
						onLoad();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
						onLoad();
					}
					
				}
			});
		}else {
			ToastUtils.show(this, "请连接网络");
			onLoad();
		}
		
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (laiyuan.equals("")) {
				
				finish();
			} else {
				Intent intent = new Intent(NoticeActivity.this, MainActivity.class);
				// CLEAR_TOP removes any activities stacked above an existing MainActivity instead
				// of adding another one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", "");
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same laiyuan rule as the back button and is consumed
        // by returning true.
        if((keyCode == KeyEvent.KEYCODE_BACK)){
        	if (laiyuan.equals("")) {
				
				finish();
			} else {
				Intent intent = new Intent(NoticeActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", "");
				startActivity(intent);
			}
            return true;
        }else {
        	return super.onKeyDown(keyCode, event);
        }
    }
	
	/**
	 * Stops both the refresh and the load-more indicators, because the same callback ends either
	 * kind of request.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		httpdata(1);
	}
	
	@Override
	public void onLoadMore() {
		httpdata(2);
	}
	
	class MyAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return collectionlist.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from collectionlist in getView and in the click listener, so
			// getItem and getItemId are not relied on.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row and caches its three TextViews in a ViewHolder tag only when no
			// recycled view is given; recycled rows reuse the cached views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.noticeitem, null);
				holder.noticenr = (TextView) convertView.findViewById(R.id.noticenr);
				holder.noticetime = (TextView) convertView.findViewById(R.id.noticetime);
				holder.noticename = (TextView) convertView.findViewById(R.id.noticename);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			propertynnoticedata notice = collectionlist.get(position);
			String nrstr = notice.getFBNR();
			String sjstr = notice.getFBSJ();
			String fbrstr = notice.getFBR();
			// FBNR is rendered as HTML, so any markup in the notice body is interpreted rather
			// than shown as text.
			holder.noticenr.setText(Html.fromHtml(nrstr));
			// Takes the first eight characters of FBSJ as year, month and day joined with dashes,
			// so FBSJ needs at least eight characters; a value shaped yyyyMMddHHmmss becomes
			// yyyy-MM-dd.
			String yearstr = sjstr.substring(0, 4);
			String monrhstr = sjstr.substring(4, 6);
			String daystr = sjstr.substring(6, 8);
			String dd = yearstr + "-" + monrhstr + "-" + daystr;
			holder.noticetime.setText(dd);
			holder.noticename.setText(fbrstr);
			
			return convertView;
		}
	}
	
	//初始化标题
	private void initTitleBar() {
		TextView title =(TextView) findViewById(R.id.title);
		title.setText("公司通知");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notice, menu);
		return true;
	}

}
