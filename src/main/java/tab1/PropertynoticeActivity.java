/*
 * Shows a paged, pull-to-refresh list of notices with two notices per row, loaded from a server
 * endpoint. The first load, each pull-to-refresh and each load-more all go through httpdata:
 * refresh rebuilds the list from offset zero, and load-more requests the next window and appends
 * only entries newer than the last one held. After every successful parse, the first entry's FBSJ
 * is saved to preferences. Tapping a notice opens PropertymessageActivity with its GGBH, and back
 * either finishes or returns to MainActivity, depending on the "laiyuan" extra.
 */
package tab1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class PropertynoticeActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	/**
	 * Source extra: an empty string makes back simply finish, while any other value sends the user
	 * back to MainActivity.
	 */
	private String laiyuan;
	private XListView mListView;
	/**
	 * Holds only the page parsed from the most recent response and is replaced on each success.
	 */
	private ArrayList<propertynnoticedata> collection = new ArrayList<propertynnoticedata>();
	/**
	 * Accumulated list across pages, and the only list the adapter reads.
	 */
	private ArrayList<propertynnoticedata> collectionlist = new ArrayList<propertynnoticedata>();
	private MyAdapter adapter;
	/**
	 * Screen width in pixels, read once in initView and used to size both cells of every row.
	 */
	private int w;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propertynotice);
		
		initTitleBar();
		
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		laiyuan = intent.getStringExtra("laiyuan");
		findViewById(R.id.back).setOnClickListener(this);
		
		WindowManager wm=(WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		// The width is read before the first request, so rows never size themselves from an unset
		// w.
		w=display.getWidth();

		mListView  = (XListView) findViewById(R.id.xListView1);
		mListView.setPullLoadEnable(true);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);

		// The first load uses mode 1, the same as a pull-to-refresh, so it starts at offset zero
		// with an empty list.
		httpdata(1);
	}
		
	private void initTitleBar() {
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("物业公告");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The same branch is repeated in onKeyDown so that the hardware back key and the
			// title-bar back button behave alike.
			if (laiyuan.equals("")) {
				finish();
			}else {
	            Intent intent = new Intent(PropertynoticeActivity.this,MainActivity.class);  
	            // CLEAR_TOP brings an existing MainActivity to the front and finishes the
	            // activities above it, including this one.
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
	            intent.putExtra("type", "");  
	            startActivity(intent); 
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	         switch (keyCode) {  
	         case KeyEvent.KEYCODE_BACK:  
	 			if (laiyuan.equals("")) {
					finish();
				}else {
		            Intent intent = new Intent(PropertynoticeActivity.this,MainActivity.class);  
		            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		            intent.putExtra("type", "");  
		            startActivity(intent); 
				}
				return true;  
	         default:  
	             return super.onKeyDown(keyCode, event);  
	         }
	 }
	
	/**
	 * Mode 1 means refresh (offset 0, list cleared on success), and any other value means load
	 * more (offset equals current list size, results appended).
	 */
	private void httpdata(final int i){
		boolean netstate = NetUtils.isNetConnected(this);
		if (netstate) {
			HashMap<String, String> data1 = SharePerefenceUtils.getBySp(this, "userdata", "ZHSJH", "XMBH");
			
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");       
	    	String longtime = formatter.format(new Date());   	
	    	// The window runs from p to p+9. A refresh requests 0..9, and a load-more with 10
	    	// items held requests 10..19.
	    	int p = collectionlist.size();
			if (i == 1) {
				p=0;
			}
			
	    	String QSTS=String.valueOf(p);
	    	String JZTS = String.valueOf(p+9);
			Map<String, String> params = new HashMap<String, String>();
			params.put("XMBH", data1.get("XMBH"));
			params.put("GGLX", "1");
			params.put("QSTS", QSTS);
			params.put("JZTS", JZTS);
			params.put("DQSJ", longtime);
			params.put("WYSJH", phone);
			// The request signature is the MD5 of phone, dlmm and the same timestamp sent as DQSJ,
			// concatenated in that order.
			String md5 = MD5.getMessageDigest((phone+dlmm+longtime).getBytes());
			params.put("MD5", md5);

			HTTPUtils.postVolley("http://server.example:8099/portal/app/app_tzgglist_wy.do", params, new VolleyListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network failure only stops the refresh and load-more indicators, leaving
					// the list unchanged.
					onLoad();
				}
				
				@Override
				public void onResponse(String response) {
					try {
						// The body is URL-decoded first, then read as a JSON array whose first
						// object carries STATUS and either DATA or ERROR.
						String data = URLDecoder.decode(response,"utf-8");
						Log.e("1111111", data);
						JSONArray js = new JSONArray(data);
						JSONObject jo1 = js.getJSONObject(0);
						String status = jo1.getString("STATUS");
						if (status.equals("1")) {
							String data2 = jo1.getString("DATA");
							Log.e("DATA", data2);
							Gson gson = new Gson();
							collection = gson.fromJson(data2, new TypeToken<List<propertynnoticedata>>(){}.getType());
							int qishi =0;
							if (i==1) {
								// Clearing happens only after a successful response, so a failed
								// refresh keeps the old rows visible.
								collectionlist.clear();
							}
							// Overlap removal: find the last held entry's FBSJ in the new page and
							// append only what follows. For example, if it matches at index 3,
							// entries 4 onward are added, and if there is no match, qishi stays 0
							// and the whole page is appended.
							if (collectionlist.size()!=0) {
								String	tjsj = collectionlist.get(collectionlist.size()-1).getFBSJ();
								for (int j = 0; j < collection.size(); j++) {
									String t = collection.get(j).getFBSJ();
									if (tjsj.equals(t)) {
										qishi = j + 1;
										Log.e("111111", qishi+"00");
										break;
									}
								}
								for (int j = qishi; j < collection.size(); j++) {
									collectionlist.add(collection.get(j));
								}
							}else {
								collectionlist.addAll(collection);
							}
							// The first entry's FBSJ is stored under "ggfbsj" in a preference file
							// named after the phone value.
							if (collectionlist.size() != 0) {
								String shijian = collectionlist.get(0).getFBSJ();
								Map<String, String> data1 = new HashMap<String, String>();
								data1.put("ggfbsj", shijian);
								SharePerefenceUtils.saveBySp(PropertynoticeActivity.this, phone, data1);
							}
							// The UI is refreshed only on STATUS "1". Other statuses show the
							// server's ERROR text instead.
							adapter.notifyDataSetChanged();
						}else {
							String error = jo1.getString("ERROR");
							ToastUtils.show(PropertynoticeActivity.this, error);
						}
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
	 * Stops both indicators whichever action started the request, then stamps the refresh time
	 * label.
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.propertynotice, menu);
		return true;
	}
	
	// Each row shows two notices side by side
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is the item count divided by two, rounded up. For example, 5 notices
			// give 3 rows, with the last row half filled.
			int s = collectionlist.size() % 2;
			return s == 0 ? collectionlist.size() / 2 : collectionlist.size() / 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; getView indexes collectionlist directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.notice, null);
				holder.notictext1 = (TextView)convertView.findViewById(R.id.notictext1);
				holder.notictime1 = (TextView)convertView.findViewById(R.id.notictime1);
				holder.notictext2 = (TextView)convertView.findViewById(R.id.notictext2);
				holder.notictime2 = (TextView)convertView.findViewById(R.id.notictime2);
				holder.noticebg1 = (RelativeLayout)convertView.findViewById(R.id.noticebg1);
				holder.noticebg2 = (RelativeLayout)convertView.findViewById(R.id.noticebg2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)holder.noticebg1.getLayoutParams();
			// Each cell's height is width*122/370 in integer math. For example, w=1080 gives
			// 131760/370 = 356 pixels.
			p.height = w*122/370;
			holder.noticebg1.setLayoutParams(p);
			LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams)holder.noticebg2.getLayoutParams();
			p2.height = w*122/370;
			holder.noticebg2.setLayoutParams(p2);
			
			// Row n shows items 2n on the left and 2n+1 on the right.
			propertynnoticedata notice = collectionlist.get(position*2);
			holder.notictext1.setText(notice.getFBBT());
			
			String s = notice.getFBSJ();
			// FBSJ must have at least eight characters. They are shown as the first four, the next
			// two and the next two, joined by dots.
			String time = s.substring(0,4)+"."+s.substring(4,6)+"."+s.substring(6,8);
			holder.notictime1.setText(time);
			
			holder.noticebg1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The entry is looked up again from the list at click time using the captured
					// position, not taken from the variable bound when the row was drawn.
					propertynnoticedata notice = collectionlist.get(position*2);
					Intent intent = new Intent(PropertynoticeActivity.this,PropertymessageActivity.class);
					intent.putExtra("GGBH", notice.getGGBH());
					intent.putExtra("type", "3");
					startActivity(intent);
				}
			});
			
			// This is true when 2n <= size-2, meaning a right-hand item exists. With 5 items, row
			// 2 has 4 <= 3 false, so only the left cell is shown.
			if (position*2 == collectionlist.size()-2 ||position*2 < collectionlist.size()-2) {
				propertynnoticedata notice2 = collectionlist.get(position*2+1);
				holder.notictext2.setText(notice2.getFBBT());
				String s2 = notice2.getFBSJ();
				String time2 = s2.substring(0,4)+"."+s2.substring(4,6)+"."+s2.substring(6,8);
				holder.notictime2.setText(time2);
				holder.noticebg2.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						propertynnoticedata notice2 = collectionlist.get(position*2+1);
						Intent intent = new Intent(PropertynoticeActivity.this,PropertymessageActivity.class);
						intent.putExtra("GGBH", notice2.getGGBH());
						intent.putExtra("type", "3");
						startActivity(intent);
					}
				});
				holder.noticebg2.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the empty right cell's space, so a lone left
				// cell keeps the same width as in full rows.
				holder.noticebg2.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the views of one inflated row so that recycled rows skip findViewById.
	 */
	public class ViewHolder{
		TextView notictext1;
		TextView notictext2;
		TextView notictime1;
		TextView notictime2;
		RelativeLayout noticebg1;
		RelativeLayout noticebg2;
	}
	
}
