/*
 * Shows a paged, pull-to-refresh list of merchant promotions for the user's project and opens
 * ShopxqActivity for a tapped row. huoqudata posts a signed range request, and its callback parses
 * the JSON array and merges the returned page into collectionlist, replacing it on refresh. It
 * then saves the first entry's FBSJ under the user's phone in shared preferences and notifies
 * MyAdapter, which draws collectionlist. The XListView's onRefresh and onLoadMore drive the two
 * load modes, and onLoad ends the loading indicators.
 */
package tab2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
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

import data.shaoppromotedata;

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
import util.listview.XListView;

/**
 * 商家促销
 * 
 *
 */
public class ShoppromoteActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private XListView mListView;
	private MyAdapter adapter;
	/**
	 * collection holds the page parsed last; collectionlist is the accumulated list that the
	 * adapter and item clicks read.
	 */
	private ArrayList<shaoppromotedata> collection=new ArrayList<shaoppromotedata>();
	private ArrayList<shaoppromotedata> collectionlist=new ArrayList<shaoppromotedata>();
	/**
	 * Project number read from shared preferences at start; sent with every request and used in
	 * image URLs.
	 */
	private String xmbh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppromote);
		initTitleBar();
		initView();
		
	}

	private void initView() {
		HashMap<String, String> bySp = SharePerefenceUtils.getBySp(ShoppromoteActivity.this,
				"userdata", "XMBH");
		xmbh = bySp.get("XMBH");
		findViewById(R.id.back).setOnClickListener(this);
		mListView = (XListView)findViewById(R.id.xListView1);
		mListView.setPullLoadEnable(true);
		adapter=new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions run one ahead of collectionlist indexes here, so position 1 opens
				// the first entry.
				shaoppromotedata data=collectionlist.get(arg2-1);
				Intent intent=new Intent(ShoppromoteActivity.this,ShopxqActivity.class);
				intent.putExtra("CXBH", data.getCXBH());
				startActivity(intent);
			}
		});
		// The first load uses refresh mode, starting from index 0.
		huoqudata(1);
		
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title)).setText("商家促销");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shoppromote, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	/** 获取商家促销列表
	 * @param loadType		1 刷新，其他 加载更多
	 */
	private void huoqudata(final int loadType){
		boolean connected = NetUtils.isNetConnected(ShoppromoteActivity.this);
		if (connected) {
			SimpleDateFormat  strTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime=strTime.format(new Date());
			Map<String, String> map = new HashMap<String, String>();
			// Refresh starts at 0, load-more at the number of items already held, and the end is
			// start plus 9; with 10 items held, load-more asks for 10 to 19.
			int size=collectionlist.size();
			if(loadType==1){
				size=0;
			}
			String QSTS=String.valueOf(size);
			String JZTS=String.valueOf(size+9);
			map.put("XMBH", xmbh);
			map.put("QSTS", QSTS);//起始条数
			map.put("JZTS", JZTS);//结束条数
			map.put("DQSJ", longtime);//当前时间
			map.put("WYSJH", phone);//物业电话
			// Same signature scheme as the other requests: MD5 of phone, dlmm and the timestamp
			// sent as DQSJ.
			map.put("MD5", MD5.getMessageDigest((phone + dlmm+ longtime).getBytes()));
			HTTPUtils.postVolley("http://api.example:8099/server/app/app_sjcx_list_wy",map,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							onLoad();
						}
						@Override
						public void onResponse(String arg0) {
						try {
							String decode = URLDecoder.decode(arg0, "utf-8");
							Log.e("1111111", decode);
							JSONArray jsonArray = new JSONArray(decode);
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String string=jsonObject.getString("STATUS");
							if(string.equals("1")){
                                String data=jsonObject.getString("DATA");
                                Log.e("DATA", data);
                                Gson gson=new Gson();
                                // Gson replaces collection with a new list of this page's entries.
                                collection=gson.fromJson(data, new TypeToken<List<shaoppromotedata>>(){}.getType()); 
                                if(loadType==1){
                                	collectionlist.clear();
								}
                                int kai=0;
                            	//判断之前是否有数据    
                                if(collectionlist.size()!=0){
                                	String cxbh=collectionlist.get(collectionlist.size()-1).getCXBH();

                                	for(int j = 0; j < collection.size(); j++) {
                                		String cxbh2 =collection.get(j).getCXBH();
                                		if (cxbh.equals(cxbh2)) {
                                			kai = j + 1;
                                			Log.e("111111", kai+"00");
                                			break ;
                                		}
                                	}
                                	for (int j = kai; j < collection.size(); j++) {
                                		collectionlist.add(collection.get(j));
									}
                                }else{
                                	collectionlist.addAll(collection);
                                }
                                // The first entry's FBSJ is saved as cxfbsj in the preferences
                                // file named by the user's phone.
                                if(collectionlist.size()!=0){
                                	String fbsj=collectionlist.get(0).getFBSJ();
                                	Map<String,String> userdata=new HashMap<String,String>();
                                	userdata.put("cxfbsj", fbsj);
                                	SharePerefenceUtils.saveBySp(ShoppromoteActivity.this, phone, userdata);
                                }
                                adapter.notifyDataSetChanged();
							}else{
								ToastUtils.show(ShoppromoteActivity.this, jsonObject.getString("ERROR"));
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
		} else {
			ToastUtils.show(ShoppromoteActivity.this, "请连接网络");
			onLoad();
		}
	}
	 /**
	  * Stops both the refresh and load-more indicators, whichever started the request, and sets
	  * the refresh time label.
	  */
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
	
	/**
	 * Draws collectionlist directly; the item click reads collectionlist itself rather than
	 * getItem or getItemId.
	 */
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
			ViewHolder holder;
			// Rows are recycled: a new row inflates shopitem and caches its child views in a
			// ViewHolder stored as its tag, and a reused row takes that holder back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.shopitem,null);
				holder.shoptitle=(TextView)convertView.findViewById(R.id.shoptitle);
				holder.shopcontent=(TextView)convertView.findViewById(R.id.shopcontent);
				holder.shoppinglun=(TextView)convertView.findViewById(R.id.shoppinglun);
				holder.shopdata=(TextView)convertView.findViewById(R.id.shopdata);
				holder.shopimage=(ImageView)convertView.findViewById(R.id.shopimage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			shaoppromotedata data=collectionlist.get(arg0);
			// The image URL is built from the project number and the entry's TP file name; CXNR is
			// rendered as HTML.
			UILUtils.displayImage("http://api.example:8080/server/uploadFiles/uploadImgs/"+xmbh+"/"+data.getTP(), holder.shopimage);
			holder.shoptitle.setText(data.getCXBT());
			holder.shopcontent.setText(Html.fromHtml(data.getCXNR()));
			String cxkssj=data.getCXKSSJ();
			// CXKSSJ must begin with eight digits in yyyyMMdd form, shown as yyyy.MM.dd; a string
			// shorter than eight characters makes substring throw.
			String timestart=cxkssj.substring(0, 4)+"."+cxkssj.substring(4, 6)+"."+cxkssj.substring(6, 8);
			holder.shopdata.setText(timestart);
			return convertView;
		}
	}

	// 商家促销列表适配器中的item控件
	public class ViewHolder {
		TextView shoptitle;// 标题
		TextView shopcontent;
		TextView shoppinglun;// 评论
		TextView shopdata;// 时间
		ImageView shopimage;// 图片
	}
}
