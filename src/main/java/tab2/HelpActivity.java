/*
 * Shows one post's details, its picture grid and a pull-to-refresh, paged list of comments, and
 * lets the user comment on the post or reply to a comment. onCreate reads the post id from the
 * launching Intent, then builds the views and starts two signed POST requests: one fills the
 * header (author, time, text, read count, pictures) and one fills collectionlist with comments.
 * Refresh reloads comments from the current time, and load-more asks for comments from the last
 * loaded comment's PLSJ onward. Every response is URL-decoded into a JSON array whose first object
 * carries STATUS, with "1" meaning success.
 */
package tab2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridarix.FenxActivity;
import com.pridarix.ImagexqActivity;
import com.pridarix.R;

import data.helpdata;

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

import util.CircularImage;
import util.HTTPUtils;
import util.MD5;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.emojiUtils;
import util.listview.XListView;

public class HelpActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	private XListView mListView;
	private MyAdapter adapter;
	private String sspbh;
	/**
	 * Holds only the latest page parsed by hdpldata; it is replaced on every successful response,
	 * while collectionlist keeps all pages shown by MyAdapter.
	 */
	private ArrayList<helpdata> collection = new ArrayList<helpdata>();
	private ArrayList<helpdata> collectionlist = new ArrayList<helpdata>();
	/**
	 * Share payload read by the fenx click as get(0), get(1) and get(2): post content, title and
	 * first XTP picture.
	 */
	private ArrayList<String> collectionfenx = new ArrayList<String>();
	/**
	 * Picture file names from the details response: the non-empty XTP1..XTP4 first, then the
	 * non-empty TP1..TP4. The grid shows the first half and the image viewer receives the second
	 * half.
	 */
	private ArrayList<String> tP = new ArrayList<String>();
	private String xmbh;
	private LinearLayout heandsspxq;
	private CircularImage headimage;
	private TextView yonghunichen;
	private TextView yonghutime;
	private TextView yonghuneirong;
	private TextView pinglunshu;
	private TextView yuedushu;
	private TextView zhu_title;
	private GridView helpgrid;
	private EditText helpcontent;
	private PopupWindow pop;
	private GridAdapter adapter1;
	/**
	 * Set while a comment submission is in flight so a second tap on the submit button sends
	 * nothing; cleared when the request errors or its response is handled.
	 */
	private boolean pingluntype;
	private EditText mpartypl;
	private boolean pingluncan;
	/**
	 * Non-zero once a reply icon has been tapped; huoqupinglundata uses it together with nr to
	 * tell a reply from a plain comment.
	 */
	private int plsn=0;
	/**
	 * Reply prefix last put into the comment box, so it can be found and removed from the text
	 * before sending.
	 */
	private String nr ="";
	/**
	 * Adapter position in collectionlist of the comment being replied to.
	 */
	private int plhanghao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// Must run before initView, because the requests started there send sspbh, which is read
		// from the Intent here.
		initTitleBar();
		initView();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.fenx).setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView1);
		mListView.setPullLoadEnable(true);
		// Three empty placeholders, so the share click can call get(0..2) even before the details
		// response arrives.
		collectionfenx.add(0, "");
		collectionfenx.add(1, "");
		collectionfenx.add(2, "");
		mpartypl = (EditText) findViewById(R.id.partypl);
		findViewById(R.id.partyplok).setOnClickListener(this);
		// 头部
		View headview = getLayoutInflater().inflate(R.layout.headhelp, null);
		heandsspxq = (LinearLayout) headview.findViewById(R.id.sspxq);
		headimage = (CircularImage) headview.findViewById(R.id.yonghuimage);
		yonghunichen = (TextView) headview.findViewById(R.id.yonghunichen);
		yonghutime = (TextView) headview.findViewById(R.id.yonghutime);
		pinglunshu = (TextView) headview.findViewById(R.id.pinglunshu);
		yuedushu = (TextView) headview.findViewById(R.id.yuedushu);
		yonghuneirong = (TextView) headview.findViewById(R.id.yonghuneirong);
		helpgrid = (GridView) headview.findViewById(R.id.helpgrid);
		adapter1 = new GridAdapter();
		helpgrid.setAdapter(adapter1);
		// Opens the image viewer with extras TP0, TP1 and so on, taken from the second half of tP,
		// plus the tapped position. With all eight pictures present, tP has 8 entries, the grid
		// shows 4 and the viewer gets TP0..TP3 = tP[4..7].
		helpgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HelpActivity.this,
						ImagexqActivity.class);
				for (int i = 0; i < tP.size()/2; i++) {
					intent.putExtra("TP" + i, tP.get(tP.size()/2+i));

				}
				intent.putExtra("TPtype", position);
				startActivity(intent);
			}
		});
		// The header is added before any adapter is set, which ListView on older Android versions
		// requires.
		mListView.addHeaderView(headview);
		// The adapter is created here but attached only after the details request succeeds;
		// comments that arrive earlier wait in collectionlist and appear once it is attached.
		adapter = new MyAdapter();
		mListView.setXListViewListener(this);
		// 获取服务器端数据请求帮帮忙详细内容
		huoqudata();
		// 获取服务器端评论内容
		hdpldata(1);
	}

	private void initTitleBar() {
		// 获取上一个界面的数据
		Intent intent = getIntent();
		sspbh = intent.getStringExtra("SSPBH");
		String ssplb = intent.getStringExtra("SSPLB");
		zhu_title = (TextView) findViewById(R.id.title);
		// SSPLB must be present in the Intent: a missing extra makes equals throw. "1" selects the
		// first title, and any other value selects the second.
		if (ssplb.equals("1")) {
			zhu_title.setText("帮帮忙");
		} else {
			zhu_title.setText("社区分享");
		}

	}

	private void huoqudata() {
		boolean connected = NetUtils.isNetConnected(HelpActivity.this);
		if (connected) {
			// 获取保存数据
			HashMap<String, String> map = SharePerefenceUtils
					.getBySp(this, "userdata", "ZHSJH", "XMBH", "ZHTXURL");
			// xmbh is also stored in a field because GridAdapter builds image URLs from it.
			xmbh = map.get("XMBH");
			String phone = map.get("ZHSJH");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String dqsj = formatter.format(new Date());
			Map<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("XMBH", xmbh);
			hashMap.put("WYSJH", phone);
			hashMap.put("SSPBH", sspbh);
			hashMap.put("DQSJ", dqsj);
			// MD5签名
			String dlMD5 = MD5.getMessageDigest((phone + dlmm + dqsj)
					.getBytes());
			// The signature is an MD5 of phone, dlmm and the same timestamp sent as DQSJ, so DQSJ
			// and MD5 have to be computed from one dqsj value.
			hashMap.put("MD5", dlMD5);
			HTTPUtils.postVolley("http://app.example:8099/svc/app/app_sspmx_wy.do", hashMap, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(String response) {
					try {
						String decode = URLDecoder.decode(response, "utf-8");
						Log.e("1111111", decode);

						JSONArray jAarray = new JSONArray(decode);
						JSONObject jsonObject = jAarray.getJSONObject(0);
						String string = jsonObject.getString("STATUS");
						if (string.equals("1")) {
							String dianjititle = jsonObject.getString("SSPNR");
							String SSPBT = jsonObject.getString("SSPBT");
							// add(index, …) inserts in front of the placeholders, so get(0..2)
							// then return the content, the title and XTP1.
							collectionfenx.add(0, dianjititle);
							collectionfenx.add(1, SSPBT);
							String FBRNC = jsonObject.getString("FBR");
							String FBSJ = jsonObject.getString("FBSJ");
							String tx = jsonObject.getString("TX");
							String xtp1 = jsonObject.getString("XTP1");
							collectionfenx.add(2, xtp1);
							// Only non-empty names are kept. The XTP fields are added before the
							// TP fields, and that order is what makes tP split into two halves.
							if (!xtp1.equals("")) {
								tP.add(xtp1);
							}
							String xtp2 = jsonObject.getString("XTP2");
							if (!xtp2.equals("")) {
								tP.add(xtp2);
							}
							String xtp3 = jsonObject.getString("XTP3");
							if (!xtp3.equals("")) {
								tP.add(xtp3);
							}
							String xtp4 = jsonObject.getString("XTP4");
							if (!xtp4.equals("")) {
								tP.add(xtp4);
							}
							String tp1 = jsonObject.getString("TP1");
							if (!tp1.equals("")) {
								tP.add(tp1);
							}
							String tp2 = jsonObject.getString("TP2");
							if (!tp2.equals("")) {
								tP.add(tp2);
							}
							String tp3 = jsonObject.getString("TP3");
							if (!tp3.equals("")) {
								tP.add(tp3);
							}
							String tp4 = jsonObject.getString("TP4");
							if (!tp4.equals("")) {
								tP.add(tp4);
							}
							String YDSL = jsonObject.getString("YDSL");
							yuedushu.setText(YDSL);
							// 加载图片
							UILUtils.displayImagetx("http://app.example:8080/svc/uploadFiles/uploadImgs/TX/" + tx,
									headimage);
							// Waits 500 ms so the grid has been laid out and getWidth is non-zero.
							// More than three grid items gets two rows of height, otherwise one.
							// For example, 8 names give 4 items and a 900 px width gives height
							// 600; 6 names give 3 items and height 300.
							helpgrid.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									int width = helpgrid.getWidth();
									LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) helpgrid.getLayoutParams();
									if(tP.size()/2>3){
										param.height = width*2/3;
									}else{
										param.height = width/3;
									}
									helpgrid.setLayoutParams(param);
								}
							}, 500);
							
							
							// 显示数据

							heandsspxq.setVisibility(View.VISIBLE);
							// Takes characters 4–12 of a yyyyMMddHHmmss stamp and shows them as
							// "MM-dd  HH:mm". FBSJ must have at least 12 characters, or substring
							// throws StringIndexOutOfBoundsException.
							String timeall = FBSJ.substring(4, 6) + "-"
									+ FBSJ.substring(6, 8) + "  "
									+ FBSJ.substring(8, 10) + ":"
									+ FBSJ.substring(10, 12);
							yonghunichen.setText(FBRNC);
							yonghutime.setText(timeall);
							String unfilterEmoji = emojiUtils
									.UnfilterEmoji(dianjititle);
							yonghuneirong.setText(unfilterEmoji);
							// 给adapter设置数据
							mListView.setAdapter(adapter);
							// 更新表格
							adapter1.notifyDataSetChanged();
						} else {
							ToastUtils.show(
									HelpActivity.this,
									jsonObject.getString("ERROR"));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			ToastUtils.show(this, "请连接网络");

		}

	}

	// 评论内容请求
	private void hdpldata(final int type) {
		boolean connected = NetUtils.isNetConnected(HelpActivity.this);
		if (connected) {
			HashMap<String, String> map = SharePerefenceUtils.getBySp(this,
					"userdata", "ZHSJH", "XMBH");
			xmbh = map.get("XMBH");
			Map<String, String> hashMap = new HashMap<String, String>();
			// 获取当前时间
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String dqsj = formatter.format(new Date());
			String time = "";
			// On a refresh QSSJ is the current time. On load-more it is the PLSJ of the last
			// comment in collectionlist, so the server continues from there; with an empty list it
			// falls back to the current time.
			if (type == 1) {
				// 刷新
				time = formatter.format(new Date());
			} else {
				// 用上次请求返回的最后一条数据参数中的时间
				int size = collectionlist.size();
				if (size > 0) {
					helpdata last = collectionlist.get(collectionlist
							.size() - 1);
					time = last.getPLSJ();
				} else {
					time = formatter.format(new Date());
				}
			}
			hashMap.put("XMBH", xmbh);
			hashMap.put("WYSJH", map.get("ZHSJH"));
			hashMap.put("SSPBH", sspbh);
			hashMap.put("QSSJ", time);
			// The page size requested from the server.
			hashMap.put("TS", "10");
			hashMap.put("DQSJ", dqsj);
			// MD5签名
			String dlMD5 = MD5.getMessageDigest((phone + dlmm + dqsj)
					.getBytes());
			hashMap.put("MD5", dlMD5);

			HTTPUtils.postVolley("http://app.example:8099/svc/app/app_ssppl_list_wy.do", hashMap,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							onLoad();
						}

						@Override
						public void onResponse(String response) {
							try {
								String decode = URLDecoder.decode(response,
										"utf-8");
								Log.e("1111111", decode);

								JSONArray jAarray = new JSONArray(decode);
								JSONObject jsonObject = jAarray.getJSONObject(0);
								String string = jsonObject.getString("STATUS");
								if (string.equals("1")) {
									String data = jsonObject.getString("DATA");
									String pinglunshu = jsonObject
											.getString("PLZS");
									Gson gson = new Gson();
									collection =  gson.fromJson(data,new TypeToken<List<helpdata>>() {}.getType());
									// Only a refresh clears the old comments; load-more appends
									// the new page to the end.
									if (type == 1) {
										collectionlist.clear();
									}
									collectionlist.addAll(collection);
									adapter.notifyDataSetChanged();
									// 显示数据
									HelpActivity.this.pinglunshu
											.setText(pinglunshu);

								}
								// Stops the XListView spinners; this is also called on a network
								// error and when offline, so a pull gesture does not spin forever.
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
			ToastUtils.show(this, "请连接网络");
			onLoad();
		}
	}

	/**
	 * 加载adapter数据
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The item count comes from collectionlist, which hdpldata fills; getItem and
			// getItemId return placeholders and nothing here uses them.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.partyxqitem, null);
				viewHolder.user1 = (TextView) convertView
						.findViewById(R.id.user1);
				viewHolder.user2 = (TextView) convertView
						.findViewById(R.id.user2);
				viewHolder.hftime1 = (TextView) convertView
						.findViewById(R.id.hftime1);
				viewHolder.hfcontent = (TextView) convertView
						.findViewById(R.id.hfcontent);
				viewHolder.helppinglun = (ImageView) convertView
						.findViewById(R.id.helppinglun);
				viewHolder.circularImage1 = (ImageView) convertView
						.findViewById(R.id.circularImage1);
				viewHolder.huifutype = (TextView) convertView
						.findViewById(R.id.huifutype);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final helpdata data = collectionlist.get(position);
			String PLSJ = data.getPLSJ();
			// Same MM-dd HH:mm formatting as the header; PLSJ needs at least 12 characters.
			String summaryTime = PLSJ.substring(4, 6) + "-"
					+ PLSJ.substring(6, 8) + "  " + PLSJ.substring(8, 10)
					+ ":" + PLSJ.substring(10, 12);
			viewHolder.user1.setText(data.getPLRXM());
			// 判断被回复人是否为空
			String bplrxm = data.getBPLRXM();
			// The reply marker shows only when the comment names a replied-to user (BPLRXM).
			// INVISIBLE keeps its space, so rows stay aligned.
			if (!bplrxm.equals("")) {
				viewHolder.huifutype.setVisibility(View.VISIBLE);
			} else {
				viewHolder.huifutype.setVisibility(View.INVISIBLE);
			}
			viewHolder.user2.setText(bplrxm);
			viewHolder.hftime1.setText(summaryTime);
			viewHolder.hfcontent.setText(data.getPLNR());
			// 点击评论
			viewHolder.helppinglun.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Prefills the comment box with "回复:" plus the author name and two spaces,
					// puts the cursor after it, forces the keyboard open, and records the row and
					// the plsn flag for huoqupinglundata.
					mpartypl.setFocusable(true);
					mpartypl.setFocusableInTouchMode(true);
					mpartypl.requestFocus();
					mpartypl.findFocus();
					
					nr = "回复:" + data.getPLRXM()+"  ";
					mpartypl.setText(nr);
					mpartypl.setSelection(nr.length());
					// 显示软键盘
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(mpartypl, InputMethodManager.SHOW_FORCED);

					// pos is the adapter position, not the list position that counts the header,
					// so it indexes collectionlist directly.
					plhanghao = pos;
					plsn = 100;

				}
			});
			UILUtils.displayImagetx("http://app.example:8080/svc/uploadFiles/uploadImgs/TX/" + data.getTX(),
					viewHolder.circularImage1);
			return convertView;
		}
	}

	public class ViewHolder {
		ImageView helppinglun;
		ImageView circularImage1;
		TextView huifutype;
		TextView user1;
		TextView user2;
		TextView hftime1;
		TextView hfcontent;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}

	/**
	 * Shared end-of-request step for both refresh and load-more.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		hdpldata(1);

	}

	@Override
	public void onLoadMore() {
		hdpldata(2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.fenx:
			// Shares whatever collectionfenx holds at tap time, with type "2"; before the details
			// arrive these are the empty placeholders.
			startActivity(new Intent(this, FenxActivity.class).putExtra("SSPNR", collectionfenx.get(0)).putExtra("SSPBT", collectionfenx.get(1))
					.putExtra("TP", collectionfenx.get(2)).putExtra("sspbh", sspbh).putExtra("type", "2"));
			break;

		case R.id.partyplok:
			// 评论确定
			String plnr = mpartypl.getText().toString();
			if (plnr.equals("")) {
				ToastUtils.show(this,"请输入评论内容");
			} else {
				 huoqupinglundata(plnr);
			}
			break;
		}
	}

	private void huoqupinglundata(String plnr) {
		boolean connected = NetUtils.isNetConnected(HelpActivity.this);
		if (connected) {
			// Ignores taps while a previous submission is still pending.
			if (!pingluncan) {
			pingluncan = true;
			// 获取保存数据
			HashMap<String, String> map = SharePerefenceUtils.getBySp(this, "userdata", "ZHSJH", "XMBH", "ZHTXURL", "NAME", "ZHNC");
			xmbh = map.get("XMBH");
			String phone = map.get("ZHSJH");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String dqsj = formatter.format(new Date());
			Map<String, String> hashMap = new HashMap<String, String>();
			try {
				// The names and comment text are URL-encoded before they go into the form map.
				String ZHXM = URLEncoder.encode(map.get("NAME"),"UTF-8");
				String ZHNC = URLEncoder.encode(map.get("ZHNC"),"UTF-8");
				hashMap.put("XMBH", xmbh);
				hashMap.put("ZHSJH", phone);
				hashMap.put("SSPBH", sspbh);
				hashMap.put("PLRXM", ZHXM);
				hashMap.put("PLRNC", ZHNC);
				hashMap.put("PLRSJH", phone);
				hashMap.put("PLRIP","");
				// A reply is detected when the text still contains the prefix nr and a reply icon
				// was tapped. The first occurrence of nr is cut out, so "回复:A  hello" is sent as
				// "hello", along with the replied-to comment's id, names and phone.
				if(plnr.contains(nr)&&plsn!=0){
					helpdata data = collectionlist.get(plhanghao);
					
					String bplrxm = URLEncoder.encode(data.getPLRXM(),"UTF-8");
					String bplrnc = URLEncoder.encode(data.getPLRNC(),"UTF-8");
					hashMap.put("BPLBH", data.getPLBH());
					hashMap.put("BPLRXM", bplrxm);
					hashMap.put("BPLRNC", bplrnc);
					hashMap.put("BPLRSJH", data.getPLRSJH());
					String substring = plnr.substring(0, plnr.indexOf(nr)) + plnr.substring(plnr.indexOf(nr) + nr.length());
					String encode = URLEncoder.encode(substring,"UTF-8");
					hashMap.put("PLNR", encode);
				}else {
					// A plain comment sends BPLBH "0" and empty replied-to fields, with the whole
					// text as PLNR.
					hashMap.put("BPLBH", "0");
					hashMap.put("BPLRXM", "");
					hashMap.put("BPLRNC", "");
					hashMap.put("BPLRSJH", "");
					String encode = URLEncoder.encode(plnr,"UTF-8");
					hashMap.put("PLNR", encode);
				}
				
				hashMap.put("PLSJ", dqsj);
				
				hashMap.put("DQSJ", dqsj);
				// MD5签名
				String dlMD5 = MD5.getMessageDigest((phone+dlmm+dqsj).getBytes());
				// Same signature scheme as the other requests: MD5 of phone, dlmm and DQSJ.
				hashMap.put("MD5", dlMD5);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HTTPUtils.postVolley("http://app.example:8099/svc/app/app_ssppl_list_wy.do", hashMap, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Clears the in-flight flag so the user can try again after a network failure.
					pingluncan = false;
				}

				@Override
				public void onResponse(String response) {
					try {
						String decode = URLDecoder.decode(response, "utf-8");
						Log.e("1111111", decode);
						
						JSONArray jAarray = new JSONArray(decode);
						JSONObject jsonObject = jAarray.getJSONObject(0);
						String string = jsonObject.getString("STATUS");
						if (string.equals("1")) {
							ToastUtils.show(HelpActivity.this, "评论成功");
							mpartypl.setText("");
							// Clears the box, refreshes comments from the current time after 500
							// ms, and hides the keyboard using the decor view's window token.
							mpartypl.postDelayed(new Runnable() {
								@Override
								public void run() {
									hdpldata(1);
								}
							}, 500);
							
							View currentFocus = getWindow().peekDecorView();
							if (currentFocus != null) {
								InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputmanger.hideSoftInputFromWindow(
										currentFocus.getWindowToken(), 0);
							}
						} else {
							ToastUtils.show(HelpActivity.this, jsonObject.getString("ERROR"));
						}
						// Cleared after both success and a server-reported error, so the next
						// submission is allowed.
						pingluncan = false;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
						pingluncan = false;
					}
				}
			});
		}
		} else {
			ToastUtils.show(this,"请连接网络");
		}

	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Shows the first half of tP. With XTP1..XTP4 and TP1..TP4 all present, that is 4 of 8
			// names.
			return tP.size()/2;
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
			ViewHolder1 holder;
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = getLayoutInflater().inflate(
						R.layout.sspxqimageitem, null);
				holder.sspxqimage = (ImageView) convertView
						.findViewById(R.id.sspxqimage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			Log.e("9999999999999999999999", tP.size()+"");
			// The image URL is built from the project number xmbh and the picture name, so xmbh
			// has to be set before the grid renders.
			UILUtils.displayImage("http://app.example:8080/svc/uploadFiles/uploadImgs/" + xmbh
							+ "/" + tP.get(position), holder.sspxqimage);
			return convertView;
		}
	}

	public class ViewHolder1 {
		ImageView sspxqimage;
	}
}
