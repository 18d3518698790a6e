/*
 * Builds the home screen: a list of notices fetched page by page from a server, with a header
 * above it that holds an auto-advancing image banner and three buttons that open other screens.
 * initView wires everything once. After that, httpdata fills collectionlist, which MyAdapter
 * renders and which is also stored locally, and httpimage fills hash_help, which the banner pager
 * and indicator read by taking the page position modulo the image count. Both requests sign the
 * call with an MD5 over stored values and a fresh timestamp, and both fall back to locally cached
 * data when there is no network. The inflated root view is cached in inflate and reused each time
 * the view is created again.
 */
package com.pridarix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import dbdata.DBUtilsnews;
import dbdata.propertynnoticedata;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tab1.NoticeActivity;
import tab1.PropertynoticeActivity;
import tab1.TaskActivity;
import tab1.WuyenewsActivity;

import util.HTTPUtils;
import util.MD5;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;
import util.view.Indicatior;

public class HomepageFragment extends Fragment implements XListView.IXListViewListener,ViewPager.OnPageChangeListener,View.OnClickListener{
	
	
	/**
	 * Maps a banner slot index to an image file name. httpimage fills it, and the pager adapter
	 * and onPageScrolled read it; while it is empty they fall back to three slots.
	 */
	HashMap<Integer, String> hash_help = new HashMap<Integer, String>();
	
	
	private View inflate;
	private Indicatior mIndicatior;
	private ViewPager mlifeviewpager;
	private XListView mListView;
	private LayoutInflater inflater;
	private Context context;
	private HashMap<String, String> bySp;
	/**
	 * Scratch list holding only the items of the latest response until they are merged into
	 * collectionlist.
	 */
	private ArrayList<propertynnoticedata> collection = new ArrayList<propertynnoticedata>();
	private MyAdapter adapter;
	
	/**
	 * Items actually shown by MyAdapter and saved to local storage; its size is the start offset
	 * for the next load-more request.
	 */
	private ArrayList<propertynnoticedata> collectionlist  = new   ArrayList<propertynnoticedata>();
	private TextView wyxw;
	private TextView wytz;
	private TextView rwzx;
	private String imageurl;
	
	
	/**
	 * The cached root view is detached from its old container because onCreateView returns the
	 * same instance again, and Android will not add a view that already has a parent. The banner
	 * timer is also cancelled so it stops posting to a view that is no longer shown.
	 */
	public void onDestroyView() {  
	    super.onDestroyView();  
	    mlifeviewpager.removeCallbacks(lunbo);
	    ViewGroup parent = (ViewGroup) inflate.getParent();  
	    parent.removeView(inflate);  
	} 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflates and wires up only on the first call; later calls return the cached view with
		// its list and banner state intact.
		if(inflate==null){
			inflate = inflater.inflate(R.layout.fragment_homepage, container, false);
			this.inflater = inflater;
			context = getActivity();
			initView();
		}
		return inflate;
	}
	/**
	 * yeshu holds the banner page index last read or set; misauto is true while the user drags the
	 * banner, which pauses auto-advance.
	 */
	private int yeshu;
	private boolean misauto;
	private Runnable lunbo;
	private void initView() {
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);  
		Display display = windowManager.getDefaultDisplay();  
		int w = display.getWidth();
	
		
		
		// Read once here and reused by onStart, by the banner and row image URLs and by settext,
		// so later changes to these stored values are not seen.
		bySp = SharePerefenceUtils.getBySp(getActivity(), "userdata", "XMBH","ZHSJH","rwzx");
		mListView = (XListView) inflate.findViewById(R.id.xListView1);
		mListView.setPullLoadEnable(true);
		View headview = inflater.inflate(R.layout.headhomepage, null);
		headview.findViewById(R.id.notice).setOnClickListener(this);
		headview.findViewById(R.id.gonggao).setOnClickListener(this);
		headview.findViewById(R.id.taskzx).setOnClickListener(this);
		 wyxw = (TextView) headview.findViewById(R.id.wyxw);
		 wytz = (TextView) headview.findViewById(R.id.wytz);
		 rwzx = (TextView) headview.findViewById(R.id.rwzx);
		mListView.addHeaderView(headview);
		
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				// The clicked position is offset by two to get the collectionlist index, so this
				// assumes two rows come before the data items; changing the header setup changes
				// this mapping.
				propertynnoticedata p = collectionlist.get(position-2);
				
				Intent i = new Intent(context,WuyenewsActivity.class);
				i.putExtra("GGBH", p.getGGBH());
				startActivity(i);
			}
		});
		
		mIndicatior =  (Indicatior) headview.findViewById(R.id.indicatior1);
		mlifeviewpager = (ViewPager) headview.findViewById(R.id.lifeitem);
		
		
		
		RelativeLayout pager = (RelativeLayout) headview.findViewById(R.id.pager);
		LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams) pager.getLayoutParams();
		// Keeps the banner at a 768:349 ratio of the screen width; for a display 1080 pixels wide,
		// 1080*349/768 gives 490 after integer division.
		layoutParams.height=w*349/768;
		pager.setLayoutParams(layoutParams);
		
		mlifeviewpager.setOnPageChangeListener(this);
		mlifeviewpager.setOffscreenPageLimit(0);
		mlifeviewpager.setAdapter(new PagerAdapter() {
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				View view = (View) object;
				mlifeviewpager.removeView(view);
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
			
				// Folds the virtual page position onto a real image slot, using three slots while
				// no names are loaded; for example, position 999 with four images gives slot 3.
				int i = position%3;
				if(hash_help.size()!=0){
					 i = position%hash_help.size();
				}
				View view = inflater.inflate(R.layout.lifeyue, null);
				
				ImageView image1 = (ImageView) view.findViewById(R.id.imageView1);
				UILUtils.displayImage("http://www.server.example:8080/portal/uploadFiles/uploadImgs/"+bySp.get("XMBH")+"/"+hash_help.get(i), image1);
				
					
					mlifeviewpager.addView(view);
				
				
				return view;
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			
			@Override
			public int getCount() {
				// A large fixed count makes the banner seem endless, and the modulo in
				// instantiateItem maps each position to a real image.
				return 5000;
			}
		});
		
		// auto-advance the banner every 3 seconds unless the user is dragging it
		mlifeviewpager.postDelayed(lunbo = new Runnable() {
			@Override
			public void run() {
				
				if(!misauto){
					
						yeshu = mlifeviewpager.getCurrentItem();
						yeshu++;
						mlifeviewpager.setCurrentItem(yeshu);
				}
				// Reposts itself on every run, even while paused by a drag, so the cycle goes on
				// until onDestroyView removes it.
				mlifeviewpager.postDelayed(this, 3000);
				
			}
		}, 3000);
		
		
		// Starting at 999 leaves room to swipe left; with three slots, 999%3 is 0, so the first
		// image shows first.
		mlifeviewpager.setCurrentItem(999);
		// Loads the first page of notices and then the banner image names; both are asynchronous,
		// so the list and banner start out empty.
		httpdata(1);   
		httpimage();
	}
	@Override
	public void onStart() {
		super.onStart();
		// The task marker is shown only when the stored rwzx value is exactly "1"; INVISIBLE still
		// keeps its space in the layout.
		if(bySp.get("rwzx").equals("1")){
			rwzx.setVisibility(View.VISIBLE);
		}else{
			rwzx.setVisibility(View.INVISIBLE);
		}	
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
		// SETTLING leaves misauto unchanged, so auto-advance resumes only once the pager is IDLE
		// again.
		switch (arg0) {
		case ViewPager.SCROLL_STATE_IDLE:
			
			misauto = false;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			
			misauto = true;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
		
			break;
		}
		
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if(hash_help.size()!=0){
			// Moves the indicator to the real slot with the fractional scroll offset; for example,
			// page 1001 with three slots places it at dot 2.
			mIndicatior.movePoint(arg0%hash_help.size(), arg1);
		}else{
			mIndicatior.movePoint(arg0%3, arg1);
		}
		
	}

	@Override
	public void onPageSelected(int arg0) {
		yeshu = mlifeviewpager.getCurrentItem();
		
	}
	private void httpimage() {
		boolean netConnected = NetUtils.isNetConnected(context);	
		if(netConnected==false){
		 
		   // offline: fall back to the cached banner image names
		   HashMap<String, String> xx = SharePerefenceUtils.getBySp(context, "userdata", "sytp0","sytp1","sytp2");
		   // Only three cached names are read, even if the last online response returned more.
		   for (int i = 0; i < 3; i++) {
			  String  tpdz =xx.get("sytp"+i);
			  hash_help.put(i, tpdz);
			}
		   yeshu = mlifeviewpager.getCurrentItem();
			// Jumping ten pages ahead makes the pager build new pages, which read the names just
			// put into hash_help; pages already built keep their old images.
			yeshu = yeshu+10;
		   mlifeviewpager.setCurrentItem(yeshu);
			
			return;
			
		}
		
		
		
		
		HashMap<String, String> bySp = SharePerefenceUtils.getBySp(context, "userdata","XMBH","ZHSJH", "JIAMI");
		SimpleDateFormat socrllertime = new SimpleDateFormat("yyyyMMddHHmmss");
		String longtime = socrllertime.format(new Date());
		
		Map<String, String> map = new HashMap<String, String>();
		String xmbh = bySp.get("XMBH");
		map.put("XMBH", xmbh);	
		map.put("WYSJH", bySp.get("ZHSJH"));				
		map.put("GGLX", "2");
		map.put("DQSJ", longtime);
		// Request signature: MD5 of the stored ZHSJH and JIAMI plus the same timestamp sent as
		// DQSJ, so both must come from one format call.
		map.put("MD5",MD5.getMessageDigest((bySp.get("ZHSJH")+bySp.get("JIAMI")+longtime).getBytes()));
		
		
		HTTPUtils.postVolley("http://www.server.example:8099/portal/app/app_add_pic", map, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					String decode = URLDecoder.decode(response, "utf-8");
					JSONArray jsonArray = new JSONArray(decode);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String string = jsonObject.getString("STATUS");
					// Cleared before the status check, so an error response leaves the banner on
					// its three-slot fallback with no names.
					hash_help.clear();
					if (string.equals("1")) {
						JSONArray jsonArray2 = jsonObject.getJSONArray("DATA");
						HashMap<String, String> hashMap = new HashMap<String, String>();
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
							String tpdz = jsonObject2.getString("TPDZ");
							 
							hash_help.put(i, tpdz);
							// Each name is also saved under sytp0, sytp1 and so on for the offline
							// branch above.
							hashMap.put("sytp"+i, tpdz);
						}
						mIndicatior.setNum(jsonArray2.length());
						if (jsonArray2.length()!=0) {
							
							
							
							RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) mIndicatior.getLayoutParams();
							// The indicator width grows by 35 per image, so 4 images give 140; an
							// empty list keeps 3 dots at 105.
							layoutParams.width=jsonArray2.length()*35;
							mIndicatior.setLayoutParams(layoutParams);
							
							
						}else {
							mIndicatior.setNum(3);
							
							RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) mIndicatior.getLayoutParams();
							layoutParams.width=35*3;
							mIndicatior.setLayoutParams(layoutParams);
						}
						
						SharePerefenceUtils.saveBySp(context, "userdata", hashMap);
						
					
						
						yeshu = mlifeviewpager.getCurrentItem();
						yeshu = yeshu+10;
						mlifeviewpager.setCurrentItem(yeshu);
						
					} else {
						ToastUtils.show(context, jsonObject.getString("ERROR"));
						
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		
	}
	

	private void onLoad() {
		// Ends both the pull-to-refresh and load-more states, whichever one is active, so request
		// outcomes call this.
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
	public void onClick(View v) {
		Intent intent = null;
		// Each header button maps to one screen; any other id leaves intent null, so nothing
		// starts.
		switch (v.getId()) {
		case R.id.notice:
				intent= new Intent(context, NoticeActivity.class);
				intent.putExtra("laiyuan", "");
			break;
		case R.id.gonggao:
			intent= new Intent(context, PropertynoticeActivity.class);
			intent.putExtra("laiyuan", "");
			break;
		case R.id.taskzx:
			intent= new Intent(context, TaskActivity.class);
			intent.putExtra("type", "1");
			intent.putExtra("laiyuan", "");
		break;
		default:
			break;
		}
		if (intent!=null) {
			startActivity(intent);
		}
		
	}

	private int type;
	private void httpdata(final int type) {
		boolean netConnected = NetUtils.isNetConnected(context);	
		if(netConnected==false){
			 // Offline, the list is replaced by the locally stored copy saved by the last
			 // successful load.
			 collectionlist = DBUtilsnews.cha();
			 adapter.notifyDataSetChanged();
			ToastUtils.show(context, "请连接网络");
			onLoad();
			return;
			
		}
		HashMap<String, String> bySp = SharePerefenceUtils.getBySp(context, "userdata", "ZHSJH","XMBH", "JIAMI");
		SimpleDateFormat socrllertime = new SimpleDateFormat("yyyyMMddHHmmss");
		String longtime = socrllertime.format(new Date());
		
		// type 1 reloads from the start, otherwise continue after the loaded items
		int qsts = collectionlist.size();
		if(type==1){
			qsts=0;
		}
		String qs = String.valueOf(qsts);
		// The end offset is the start plus nine; for example, after 20 loaded items a load-more
		// sends QSTS 20 and JZTS 29.
		String js=String.valueOf(qsts+9);
		Map<String, String> map = new HashMap<String, String>();
		map.put("XMBH", bySp.get("XMBH"));
		map.put("WYSJH", bySp.get("ZHSJH"));
		map.put("GGLX", "3");
		map.put("QSTS", qs);
		map.put("JZTS", js);
		map.put("DQSJ", longtime);
		map.put("MD5",MD5.getMessageDigest((bySp.get("ZHSJH")+bySp.get("JIAMI")+longtime).getBytes()));
		HTTPUtils.postVolley("http://www.server.example:8099/portal/app/app_tzgglist_wy.do", map, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					String decode = URLDecoder.decode(response, "utf-8");
					Log.e("1111111", decode);
					JSONArray jsonArray = new JSONArray(decode);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String string = jsonObject.getString("STATUS");
					if (string.equals("1")) {
						String string2 = jsonObject.getString("DATA");
						Log.e("DATA", string2);
						JSONArray jsonArray2 = new JSONArray(string2);
					
						int kai = 0;
						// Cleared for each response, so only the newest window gets merged.
						collection.clear();
						for (int i = 0; i < jsonArray2.length(); i++) {
							propertynnoticedata propertynnoticedata = new propertynnoticedata();
							JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
							propertynnoticedata.setGGBH(jsonObject2.getString("GGBH"));
							propertynnoticedata.setFBBT(jsonObject2.getString("FBBT"));
							propertynnoticedata.setFBR(jsonObject2.getString("FBR"));
							propertynnoticedata.setFBNR(jsonObject2.getString("FBNR"));
							propertynnoticedata.setTP(jsonObject2.getString("TP"));
							propertynnoticedata.setFBSJ(jsonObject2.getString("FBSJ"));
							collection.add(propertynnoticedata);
						}
						if(type==1){
							collectionlist.clear();
						}
						// The returned window may overlap what is already shown, so items up to
						// and including the first one whose FBSJ equals that of the last shown
						// item are skipped. For example, if that match is at index 2, kai becomes
						// 3 and only items 3 onward are appended; with no match, kai stays 0 and
						// all items are appended.
						if (collectionlist.size()!=0) {
							propertynnoticedata last = collectionlist.get(collectionlist.size()-1);
							String tjsj = last.getFBSJ();
							
							for (int i = 0; i < collection.size(); i++) {
								propertynnoticedata item = collection.get(i);
								String tjsj2 =item.getFBSJ();
								if(tjsj.equals(tjsj2)){
									kai = i + 1;
									Log.e("111111", kai+"00");
									break;
								}
							}
							for (int i = kai; i < collection.size(); i++) {
								collectionlist.add(collection.get(i));
								
							}
							
						}else {
							collectionlist.addAll(collection);
						}
						// The whole merged list is saved so the offline branch can show it later.
						DBUtilsnews.zeng(collectionlist);
						adapter.notifyDataSetChanged();
						
					} else {
						ToastUtils.show(context, jsonObject.getString("ERROR"));
					}
					// Runs for both status values so the refresh header stops; the JSON error path
					// and onErrorResponse do the same.
					onLoad();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					onLoad();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();	
			}
		});
		
	}
	/**
	 * Renders collectionlist rows; getItem and getItemId return placeholders, so row data is
	 * looked up by position directly.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return collectionlist.size();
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
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when no old row is passed in.
			if (convertView==null) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.homapageitem, null);
				
				holder.newstitle = (TextView) convertView.findViewById(R.id.newstitle);
				holder.newsnr = (TextView) convertView.findViewById(R.id.newsnr);
				holder.newstime = (TextView) convertView.findViewById(R.id.newstime);
				holder.newsimage = (ImageView) convertView.findViewById(R.id.newsimage);
				
				
				convertView.setTag(holder);
				
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			propertynnoticedata c = collectionlist.get(position);
			String fbbt = c.getFBBT();
			holder.newstitle.setText(fbbt);
			
			
			String clzt = c.getFBNR();
			// FBNR is treated as HTML, so tags in it are rendered instead of shown as text.
			holder.newsnr.setText(Html.fromHtml(clzt));
			
			
			// FBSJ is yyyyMMdd..., shown as yyyy-MM-dd
			String zhgxsj = c.getFBSJ();
			// FBSJ must have at least eight characters, otherwise substring throws
			// StringIndexOutOfBoundsException.
			String shijian = zhgxsj.substring(0, 4)+"-"+zhgxsj.substring(4, 6)+
					"-"+zhgxsj.substring(6, 8);
			holder.newstime.setText(shijian);
			
			String cljgms = c.getTP();
			
			UILUtils.displayImage("http://www.server.example:8080/portal/uploadFiles/uploadImgs/"+bySp.get("XMBH")+"/"+cljgms, holder.newsimage);
			return convertView;
		}
		
	}
	public class ViewHolder {

		TextView newstitle;
		TextView newsnr;
		TextView newstime;
		ImageView newsimage;

	}
	/**
	 * Shows each marker when the given publish time differs from the one stored in the preference
	 * file named by the user's ZHSJH: tz drives wytz and gg drives wyxw. It relies on context,
	 * bySp and both views set by initView, so it must be called only after the view is created.
	 */
	public void settext(String tz,String gg){
		HashMap<String, String> ss = SharePerefenceUtils.getBySp(context, bySp.get("ZHSJH"), "tzfbsj","ggfbsj");
		if(!tz.equals(ss.get("tzfbsj"))){
			wytz.setVisibility(View.VISIBLE);
		}else {
			wytz.setVisibility(View.GONE);
		}
		if(!gg.equals(ss.get("ggfbsj"))){
			wyxw.setVisibility(View.VISIBLE);
		}else {
			wyxw.setVisibility(View.GONE);
		}
		
		
		
		
	}
}
