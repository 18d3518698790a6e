/*
 * Shows a paged list of community activities. onCreate and XListView's refresh and load-more
 * callbacks all go through huoqudata, which signs the request, replaces or extends collectionlist
 * and redraws MyAdapter. Every path through huoqudata ends in onLoad, so the list's loading
 * indicators always stop. After each successful load, the first entry's publish time is stored in
 * preferences named by the inherited phone field.
 */
package tab2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridarix.R;

import data.partydata;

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
import util.UILUtils;
import util.VolleyListener;
import util.emojiUtils;
import util.listview.XListView;

/**
 * 社区活动列表
 */
public class PartyActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private XListView mListView;
	private MyAdapter adapter;
	/**
	 * This is the backing list for MyAdapter and for the click handler. It changes only inside the
	 * response callback on the main thread.
	 */
	private ArrayList<partydata> collectionlist = new ArrayList<partydata>();
	private String xmbh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party);
		((TextView) findViewById(R.id.title)).setText("社区活动");
		xmbh = SharePerefenceUtils.getBySp(this, "userdata", "XMBH").get("XMBH");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.fabu).setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView1);
		mListView.setPullLoadEnable(true);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(PartyActivity.this, PartyxiangqingActivity.class);
				// The clicked position is shifted down by one, so position 1 opens collectionlist
				// entry 0.
				intent.putExtra("HDBH", collectionlist.get(arg2 - 1).getHDBH());
				startActivity(intent);
			}
		});
		// The first page loads as a refresh, which clears any existing entries.
		huoqudata(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.fabu:
			startActivity(new Intent(this, ReleaseActivity.class));
			break;
		}
	}

	/** 获取活动列表
	 * @param loadType		1 刷新，其他 加载更多
	 */
	private void huoqudata(final int loadType) {
		// Offline, onLoad still runs, so a pull that triggered this call does not keep spinning.
		if (!NetUtils.isNetConnected(this)) {
			ToastUtils.show(this, "请连接网络");
			onLoad();
			return;
		}
		SimpleDateFormat strTime = new SimpleDateFormat("yyyyMMddHHmmss");
		String longtime = strTime.format(new Date());
		// A refresh asks from 0, while load more starts at the number of entries already held.
		// Example: with 10 entries loaded, QSTS is 10 and JZTS is 19.
		int size = loadType == 1 ? 0 : collectionlist.size();
		Map<String, String> map = new HashMap<String, String>();
		map.put("XMBH", xmbh);
		map.put("QSTS", String.valueOf(size));// 起始条数
		map.put("JZTS", String.valueOf(size + 9));// 结束条数
		map.put("DQSJ", longtime);
		map.put("WYSJH", phone);
		// The signature hashes the inherited phone and dlmm values followed by the timestamp, the
		// same scheme the main screen uses.
		map.put("MD5", MD5.getMessageDigest((phone + dlmm + longtime).getBytes()));
		HTTPUtils.postVolley("http://www.partyapp.example:8099/portal/app/app_hd_list_wy", map,
				new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A failed request only stops the indicators and leaves the list as it
						// was.
						onLoad();
					}

					@Override
					public void onResponse(String arg0) {
						try {
							String decode = URLDecoder.decode(arg0, "utf-8");
							Log.e("1111111", decode);
							JSONObject jsonObject = new JSONArray(decode).getJSONObject(0);
							if (jsonObject.getString("STATUS").equals("1")) {
								List<partydata> collection = new Gson().fromJson(jsonObject.getString("DATA"),
										new TypeToken<List<partydata>>() {}.getType());
								// A refresh replaces the list and load more appends to it.
								// Clearing happens only after DATA parsed, so a bad answer keeps
								// the old entries.
								if (loadType == 1) {
									collectionlist.clear();
								}
								collectionlist.addAll(collection);
								// 保存最新发布时间，邻里页据此清除“新”标记
								if (collectionlist.size() != 0) {
									Map<String, String> userdata = new HashMap<String, String>();
									// The first entry is saved after both a refresh and a load
									// more, so the stored time is that of the top of the list.
									userdata.put("hdfbsj", collectionlist.get(0).getFBSJ());
									SharePerefenceUtils.saveBySp(PartyActivity.this, phone, userdata);
								}
								adapter.notifyDataSetChanged();
							} else {
								ToastUtils.show(PartyActivity.this, jsonObject.getString("ERROR"));
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after success and after caught failures alike, so the
						// indicators stop either way.
						onLoad();
					}
				});
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		huoqudata(1);
	}

	@Override
	public void onLoadMore() {
		huoqudata(2);
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return collectionlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			// 行布局与商家促销相同
			if (convertView == null) {
				// Rows are inflated once and reused. Every field is set again below, so a recycled
				// row shows no content from its earlier item.
				convertView = getLayoutInflater().inflate(R.layout.shopitem, null);
			}
			partydata data = collectionlist.get(arg0);
			// The picture address joins the server's upload folder, the project code xmbh and the
			// file name TP.
			UILUtils.displayImage("http://www.partyapp.example:8080/portal/uploadFiles/uploadImgs/" + xmbh + "/"
					+ data.getTP(), (ImageView) convertView.findViewById(R.id.shopimage));
			((TextView) convertView.findViewById(R.id.shoptitle)).setText(emojiUtils.UnfilterEmoji(data.getHDBT()));
			((TextView) convertView.findViewById(R.id.shopcontent)).setText(Html.fromHtml(emojiUtils
					.UnfilterEmoji(data.getHDNR())));
			// The first eight characters of FBSJ are read as year, month and day: a value starting
			// 12345678 shows as 1234.56.78.
			String fbsj = data.getFBSJ();
			((TextView) convertView.findViewById(R.id.shopdata)).setText(fbsj.substring(0, 4) + "."
					+ fbsj.substring(4, 6) + "." + fbsj.substring(6, 8));
			return convertView;
		}
	}
}
