/*
 * Shows one activity's detail screen. A header holds the title, image, publish time, HTML body,
 * read count and comment count, above a pull-to-refresh list of comments and a box for posting a
 * comment or reply. On creation it fires two independent POST requests, one for the content and
 * one for the first page of comments. Their callbacks fill the header views and the shared list
 * collectionlist that MyAdapter renders. Tapping a comment's reply icon primes the input box and
 * the fields nr, plhanghao and plsn, which hdpl reads on submit to choose between a plain comment
 * and a reply.
 */
package tab2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridarix.FenxActivity;
import com.pridarix.R;

import data.partyxqdata;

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

import util.HTTPUtils;
import util.MD5;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.emojiUtils;
import util.listview.XListView;

public class PartyxiangqingActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{

	private XListView mListView;
	private TextView partytitle1;
	private TextView yuedushu;
	private TextView pinglunshu;
	private ImageView partyimage1;
	private LinearLayout hdkj;
	private TextView time1;
	private TextView partycontent1;
	private MyAdapter adapter;
	/**
	 * Holds only the page most recently parsed from the server; collectionlist below is the
	 * accumulated list the adapter reads, cleared on refresh and appended on load-more.
	 */
	private  ArrayList<partyxqdata>collection=new ArrayList<partyxqdata>() ;//解析list数据
	private  ArrayList<partyxqdata>collectionlist=new ArrayList<partyxqdata>() ;//添加list数据
	private String hdbh;
	/**
	 * Set to 100 by a reply-icon tap; a nonzero value, together with nr appearing in the typed
	 * text, makes hdpl send a reply instead of a plain comment.
	 */
	private int plsn=0;//表示评论类型
	private String xmbh;
	/**
	 * The reply prefix written into the input box by a reply tap; hdpl cuts it out of the text
	 * before sending.
	 */
	private String nr="12";
	/**
	 * Position in collectionlist of the comment being replied to.
	 */
	private int plhanghao;
	private EditText mpartypl;
	private boolean pingluntype;
	/**
	 * True while a comment post is in flight, so repeated taps on send do not start a second
	 * request.
	 */
	private boolean pingluncan;
	/**
	 * Slots 0, 1 and 2 carry body, title and image name for the share screen.
	 */
	private ArrayList<String> collectionfenx=new ArrayList<String>();//解析数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partyxiangqing);
		initTitleBar();
		initView();
	}

	private void initView() {
		xmbh = SharePerefenceUtils.getBySp(this, "userdata", "FWBH", "XMBH").get("XMBH");
		hdbh = getIntent().getStringExtra("HDBH");
		// Empty placeholders so that tapping share before the content loads reads empty strings
		// instead of throwing IndexOutOfBoundsException.
		collectionfenx.add(0, "");
		collectionfenx.add(1, "");
		collectionfenx.add(2, "");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.fenx).setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView1);
		// 设置下拉加载开启
		mListView.setPullLoadEnable(true);
		View headview = this.getLayoutInflater().inflate(R.layout.headparty,
				null);
		 partyimage1 = (ImageView) headview.findViewById(R.id.partyimage1);
		 partytitle1 = (TextView) headview.findViewById(R.id.partytitle1);
		 pinglunshu = (TextView) headview.findViewById(R.id.pinglunshu);
		 yuedushu = (TextView) headview.findViewById(R.id.yuedushu);
		 hdkj = (LinearLayout) headview.findViewById(R.id.hdkj);
		 time1 = (TextView) headview.findViewById(R.id.time1);
		 mpartypl = (EditText) findViewById(R.id.partypl);
		 findViewById(R.id.partyplok).setOnClickListener(this);
		 partycontent1 = (TextView) headview.findViewById(R.id.partycontent1);
		mListView.addHeaderView(headview);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		// The two requests run concurrently; neither waits for the other, so either header or list
		// may fill first.
		huoqudata();//获取活动内容数据
		hdpldata(1);//获取评论数据
	}

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("活动详情");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.fenx:
			// HDNR is HTML, so it is converted to plain text and trimmed before being passed as
			// the share body.
			startActivity(new Intent(this, FenxActivity.class).putExtra("SSPNR", Html.fromHtml(collectionfenx.get(0)).toString().trim()).putExtra("SSPBT", collectionfenx.get(1))
					.putExtra("TP", collectionfenx.get(2)).putExtra("sspbh", hdbh).putExtra("type", "1"));
			break;
		case R.id.partyplok:
			String plnr = mpartypl.getText().toString();
			// Only an exactly empty string is rejected; whitespace-only text is still sent.
			if (plnr.equals("")) {
				ToastUtils.show(this, "请输入评论内容");
			} else {
				hdpl(plnr);//活动评论
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.partyxiangqing, menu);
		return true;
	}

	/**
	 * Called at the end of every comment-load path, so the list's refresh or load-more indicator
	 * stops whichever gesture started it.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Type 1 reloads from the current time and replaces the list.
		hdpldata(1);
	}

	@Override
	public void onLoadMore() {
		// Type 2 continues from the last loaded comment and appends.
		hdpldata(2);
	}
	
	//获取活动内容数据
	private void huoqudata() {
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {
			SimpleDateFormat strTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime = strTime.format(new Date());
			Map<String, String> map = new HashMap<String, String>();
			map.put("XMBH", xmbh);
			map.put("SSPBH", hdbh);
			map.put("DQSJ", longtime);
			map.put("MD5",
					MD5.getMessageDigest((phone + dlmm + longtime).getBytes()));
			map.put("WYSJH", phone);
			HTTPUtils.postVolley("http://www.partyapp.example:8099/portal/app/app_hd_qd_wy", map, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(String response) {
					try {
						// The whole body is URL-decoded before parsing; it is a JSON array whose
						// first element carries STATUS, where "1" means success and anything else
						// comes with an ERROR message.
						String decode = URLDecoder.decode(response, "utf-8");
						Log.e("99999999999999", decode);
						JSONArray jsonArray = new JSONArray(decode);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						String string = jsonObject.getString("STATUS");
						if (string.equals("1")) {
							JSONArray array = jsonObject.getJSONArray("DATA");
							String YDSL = jsonObject.getString("YDSL");
							yuedushu.setText(YDSL);
							JSONObject json = array.getJSONObject(0);
							String HDBT = json.getString("HDBT");
							String HDNR = json.getString("HDNR");
							String TP = json.getString("TP");
							String HDFBSJ = json.getString("HDFBSJ");
							// add inserts rather than replaces: the three values go in front of
							// the placeholders, pushing the empty strings to slots 3 to 5, so
							// get(0), get(1) and get(2) now return body, title and image.
							collectionfenx.add(0, HDNR);
							collectionfenx.add(1, HDBT);
							collectionfenx.add(2, TP);
							UILUtils.displayImage("http://www.partyapp.example:8080/portal/uploadFiles/uploadImgs/"+xmbh+"/"+TP, partyimage1);
							HDBT = emojiUtils.UnfilterEmoji(HDBT);
							partytitle1.setText(HDBT);
							// Turns a value shaped yyyyMMddHHmm... into "yyyy-MM-dd  HH:mm",
							// dropping anything after the minutes; a string shorter than 12
							// characters throws StringIndexOutOfBoundsException, which is not
							// caught here.
							HDFBSJ = HDFBSJ.substring(0, 4)+"-"+HDFBSJ.substring(4,6)+"-"+HDFBSJ.substring(6,8)+"  "+HDFBSJ.substring(8,10)+":"+HDFBSJ.substring(10,12);
							time1.setText(HDFBSJ);
							String html = emojiUtils.UnfilterEmoji(HDNR);
							partycontent1.setText(Html.fromHtml(html));
							mListView.setAdapter(adapter);
							// The content area is revealed only after a successful load.
							hdkj.setVisibility(View.VISIBLE);
						} else {
							ToastUtils.show(PartyxiangqingActivity.this,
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
	//获取评论数据
	private void hdpldata(final int type) {

		// Offline, it shows a toast and still calls onLoad so the pull gesture does not stay
		// stuck.
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {
			xmbh = SharePerefenceUtils.getBySp(this, "userdata",
					"ZHSJH", "XMBH").get("XMBH");
			Map<String, String> map = new HashMap<String, String>();
			String qstime;
			SimpleDateFormat strTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime = strTime.format(new Date());
			// Example: with 10 comments loaded, load-more sends QSSJ equal to the tenth comment's
			// PLSJ; with none loaded it falls back to the current time, like a refresh but without
			// clearing.
			if (type == 1) { // 下拉
				qstime = strTime.format(new Date());
			} else {
				int count = collectionlist.size();
				if (count > 0) {
					partyxqdata last = collectionlist.get(collectionlist
							.size() - 1);
					qstime = last.getPLSJ();
				} else {
					qstime = strTime.format(new Date());
				}
			}
			map.put("XMBH", xmbh);
			map.put("HDBH", hdbh);
			map.put("QSSJ", qstime);
			map.put("TS", "10");
			map.put("WYSJH", phone);
			map.put("DQSJ", longtime);
			map.put("MD5",
					MD5.getMessageDigest((phone + dlmm + longtime).getBytes()));
			HTTPUtils.postVolley("http://www.partyapp.example:8099/portal/app/app_hdpl_list_wy", map, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					onLoad();
				}

				@Override
				public void onResponse(String response) {
					try {
						String decode = URLDecoder.decode(response, "utf-8");
						Log.e("1111111", decode);
						JSONArray jsonArray = new JSONArray(decode);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						String string = jsonObject.getString("STATUS");
						if (string.equals("1")) {
							String data = jsonObject.getString("DATA");
							String PLZS = jsonObject.getString("PLZS");
							Gson gson = new Gson();
							collection = gson
									.fromJson(
											data,
											new TypeToken<List<partyxqdata>>() {
											}.getType());
							// Clearing happens only after a successful response, so a failed
							// refresh keeps the old comments on screen.
							if (type == 1) {
								collectionlist.clear();
							}
							collectionlist.addAll(collection);
							adapter.notifyDataSetChanged();
							pinglunshu.setText(PLZS);
						}
						// Runs for any STATUS, so a non-success reply stops the indicator but
						// shows no message.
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
	//活动评论
	private void hdpl(String plnr) {
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {
			// Requests made while one is pending are silently dropped.
			if (!pingluncan) {
				pingluncan = true;
				HashMap<String, String> bySp = SharePerefenceUtils
						.getBySp(PartyxiangqingActivity.this, "userdata",
								"ZHSJH", "XMBH", "ZHTXURL", "NAME", "ZHNC");
				xmbh = bySp.get("XMBH");
				// This local phone, read from ZHSJH, shadows the phone field used by the other
				// requests and is what goes into WYSJH and the MD5 here.
				String phone = bySp.get("ZHSJH");
				SimpleDateFormat strTime = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String longtime = strTime.format(new Date());
				Map<String, String> map = new HashMap<String, String>();
				try {
					// Name and nickname are URL-encoded before being put in the form.
					String ZHXM = URLEncoder.encode(bySp.get("NAME"),"UTF-8");
					String ZHNC = URLEncoder.encode(bySp.get("ZHNC"),"UTF-8");
					Log.e("ZHXM",ZHXM +"111111111111111");
					Log.e("ZHXM",ZHNC +"111111111111111");
					map.put("XMBH", xmbh);
					map.put("WYSJH", phone);
					map.put("HDBH",hdbh);
					map.put("PLRXM", ZHXM);
					map.put("PLRNC", ZHNC);
					map.put("PLRIP", "");
					// Example: a reply tap sets nr to "回复:A  " and the box holds "回复:A  thanks";
					// the first occurrence of nr is cut out, leaving "thanks", and BPLBH comes
					// from the target comment's PLDX. If the user deleted the prefix, the text no
					// longer contains nr and goes out as a plain comment.
					if (plnr.contains(nr)&&plsn != 0) {
						partyxqdata data = collectionlist.get(plhanghao);
						String BPLRXM = URLEncoder.encode(data.getPLRXM(),"UTF-8");
						String BPLRNC =  URLEncoder.encode(data.getPLRNC(),"UTF-8");
						map.put("BPLBH", data.getPLDX());
						map.put("BPLRXM", BPLRXM);
						map.put("BPLRNC", BPLRNC);
						map.put("BPLRSJH", data.getPLRSJH());
						String substring = plnr.substring(0, plnr.indexOf(nr))
								+ plnr.substring(plnr.indexOf(nr) + nr.length());
						substring = URLEncoder.encode(substring,"UTF-8");
						map.put("PLNR", substring);
					} else {
						// Plain comments send BPLBH "0" and empty target fields.
						map.put("BPLBH","0");
						map.put("BPLRXM", "");
						map.put("BPLRNC", "");
						map.put("BPLRSJH","");
						plnr = URLEncoder.encode(plnr,"UTF-8");
						map.put("PLNR", plnr);
					}
					map.put("PLSJ", longtime);
					map.put("DQSJ", longtime);
					map.put("MD5", MD5.getMessageDigest((phone + dlmm + longtime)
							.getBytes()));
					Log.e("1111111111111111111", "222222222222222222");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				HTTPUtils.postVolley("http://www.partyapp.example:8099/portal/app/app_hd_pl", map,
						new VolleyListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								pingluncan = false;
							}

							@Override
							public void onResponse(String response) {
								try {
									String decode = URLDecoder.decode(response,
											"utf-8");
									Log.e("1111111", decode);
									JSONArray jsonArray = new JSONArray(decode);
									JSONObject jsonObject = jsonArray
											.getJSONObject(0);
									String string = jsonObject
											.getString("STATUS");
									if (string.equals("1")) {
										ToastUtils.show(
												PartyxiangqingActivity.this,
												"评论成功");
										mpartypl.setText("");
										// After 500 ms the first page is reloaded, which clears
										// and refills collectionlist so the new comment appears.
										mpartypl.postDelayed(new Runnable() {

											@Override
											public void run() {
												hdpldata(1);
											}
										}, 500);
										// peekDecorView may return null; the keyboard is hidden
										// only when a view exists to supply the window token.
										View view = PartyxiangqingActivity.this.getWindow().peekDecorView();
										if (null != view) {
											InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
											inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
										}
									} else {
										ToastUtils.show(
												PartyxiangqingActivity.this,
												jsonObject.getString("ERROR"));
									}
									// Released after both success and a server-reported failure so
									// the user can send again.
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
			ToastUtils.show(this, "请连接网络");

		}

	}
	
	/**
	 * Renders collectionlist; callers must call notifyDataSetChanged after changing that list.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each recycled row inflates its layout once and caches its views in a ViewHolder via
			// setTag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.partyxqitem, null);
				holder.user1 = (TextView) convertView.findViewById(R.id.user1);
				holder.user2 = (TextView) convertView.findViewById(R.id.user2);
				holder.hftime1 = (TextView) convertView.findViewById(R.id.hftime1);
				holder.hfcontent = (TextView) convertView.findViewById(R.id.hfcontent);
				holder.helppinglun = (ImageView) convertView.findViewById(R.id.helppinglun);
				holder.circularImage1 = (ImageView) convertView.findViewById(R.id.circularImage1);
				holder.huifutype =  (TextView) convertView.findViewById(R.id.huifutype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final partyxqdata data = collectionlist.get(position);
			holder.user1.setText(data.getPLRXM());
			String bplrxm = data.getBPLRXM();
			// An empty BPLRXM marks a plain comment; INVISIBLE hides the reply label but keeps its
			// space so the row layout does not shift.
			if (bplrxm.equals("")) {
				holder.huifutype.setVisibility(View.INVISIBLE);
			} else {
				holder.huifutype.setVisibility(View.VISIBLE);
			}
			holder.user2.setText(bplrxm);
			holder.hfcontent .setText(data.getPLNR());
			String plsj = data.getPLSJ();
			// Same yyyyMMddHHmm to "yyyy-MM-dd  HH:mm" conversion as the header, with the same
			// 12-character minimum.
			plsj = plsj.substring(0, 4)+"-"+plsj.substring(4, 6)+"-"+plsj.substring(6, 8)+"  "+plsj.substring(8, 10)+":"+plsj.substring(10, 12);
			holder.hftime1.setText(plsj);
			// A fresh listener per bind captures this row's position and data, so a recycled row
			// replies to the comment it currently shows.
			holder.helppinglun.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mpartypl.setFocusable(true);
					mpartypl.setFocusableInTouchMode(true);
				    mpartypl.requestFocus();
				    mpartypl.findFocus();
				    // Stored in nr so hdpl can find and remove it later; the cursor is placed
				    // right after it so typing continues past the prefix.
				    nr  = "回复:"+data.getPLRXM()+"  ";
				    mpartypl.setText(nr);
				    mpartypl.setSelection(nr.length());
				    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				    inputMethodManager.showSoftInput(mpartypl, InputMethodManager.SHOW_FORCED);
				    plhanghao = position;
				    plsn = 100;
				}
			});
			UILUtils.displayImagetx("http://www.partyapp.example:8080/portal/uploadFiles/uploadImgs/TX/"+data.getTX(), holder.circularImage1);
			return convertView;
		}
		
	}
	
	/**
	 * Caches one row's child views so getView skips findViewById on recycled rows.
	 */
	public class ViewHolder {
		TextView user1;
		TextView user2;
		TextView hftime1;
		TextView hfcontent;

		ImageView helppinglun;
		ImageView circularImage1;//头像
		TextView huifutype;

	}
}
