/*
 * Shows a two-column staggered feed whose header holds an auto-advancing image pager and two entry
 * buttons, with a floating bar that replaces those buttons once the header scrolls away.
 * huoqudata(int) sends a signed request and either replaces or extends the feed, and the jiazai
 * flag blocks overlapping loads. huoqudata() fetches the banner image addresses into hash_help and
 * caches them in shared preferences for use without a network. The header-dependent fields are
 * assigned only inside a runnable posted 300 ms after initView; that runnable also starts both
 * loads and sets loadStage to 1. settext compares given times with saved ones to show or hide the
 * hdtime/cctime marks.
 */
package com.pridarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import data.photodata;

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

import tab2.PartyActivity;
import tab2.ShoppromoteActivity;

import util.HTTPUtils;
import util.MD5;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.listview.RecycleViewStageredAdapter;
import util.view.Indicatior;

/**
 * Serves as the page-change listener for the banner pager and as the click listener for the header
 * buttons, the floating-bar buttons and the footer.
 */
public class NeighborFragment extends Fragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Removing lunbo ends its 3 s self-reposting chain. The cached inflate is detached from its
	 * old parent so that onCreateView can return the same tree again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mlifeviewpager != null) {
			mlifeviewpager.removeCallbacks(lunbo);
		}
		ViewGroup parent = (ViewGroup) inflate.getParent();
		parent.removeView(inflate);
	}

	/**
	 * Root view kept across view recreation; non-null means initView has already run and must not
	 * run again.
	 */
	private View inflate;
	private RecyclerView rcv;
	private LinearLayout mtwobar;
	private RecycleViewStageredAdapter recycleViewStageredAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView hdtime, cctime;
	/**
	 * 0 until the delayed header setup has run, then 1; settext uses it to decide whether the
	 * header text views can be touched yet.
	 */
	private int loadStage;
	private LinearLayout mshop, mparty;
	private Context context;
	/**
	 * Holds only the last page parsed by Gson, while collectionlist accumulates the pages and is
	 * the list the adapter shows.
	 */
	private ArrayList<photodata> collection = new ArrayList<photodata>();
	private ArrayList<photodata> collectionlist = new ArrayList<photodata>();
	private ArrayList<String> lists = new ArrayList<String>();
	/**
	 * Filled from findLast/FirstVisibleItemPositions, one entry per span; only index 0 (the first
	 * column) is read.
	 */
	private int[] lastVisibleItems;
	private int[] firstVisibleItems;
	/**
	 * Top pixel offset of the header while position 0 is visible; swipe refresh is enabled only
	 * while it is 0, and it keeps its last value once the header leaves.
	 */
	private int top = 0;
	private ViewPager mlifeviewpager;
	private LayoutInflater inflater;
	private boolean misauto;// 用户自动滚动还是手动滚动，如果是手动滚动，禁用刷新控件
	private Runnable lunbo;
	/**
	 * Banner slot index to image address; while empty the pager and indicator fall back to cycling
	 * over 3 slots.
	 */
	HashMap<Integer, String> hash_help = new HashMap<Integer, String>();
	private Indicatior mIndicatior;
	/**
	 * Banner page index the auto-advance steps from.
	 */
	private int yeshu;
	/**
	 * Header ad height in pixels, screenWidth * 349 / 768, compared with top to detect the header
	 * leaving the screen.
	 */
	private int height;
	private TextView pubufoottext;
	/**
	 * True while a feed request is in flight; huoqudata(int) ignores calls until a response or
	 * error resets it.
	 */
	private boolean jiazai;
	private float mheight;
	/**
	 * Last values given to settext, read again by its delayed runnable.
	 */
	private String hd;
	private String code;
	private String cx;
	private TextView hdtime1;
	private TextView cctime1;
	private boolean boo;
	private int screenWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only once; later calls reuse the view, the lists and the listeners already
		// attached.
		if (inflate == null) {
			// 加载布局
			inflate = inflater.inflate(R.layout.fragment_neighbor, container,
					false);
			this.inflater = inflater;
			context = getActivity();
			// Seeded so that, until the first scroll replaces them, the idle check compares 20 + 1
			// = 21 against the adapter item count.
			firstVisibleItems = new int[10];
			firstVisibleItems[0] = 0;
			lastVisibleItems = new int[10];
			lastVisibleItems[0] = 20;
			initView();
		}
		return inflate;
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// 获取屏幕宽度
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Width in pixels; drives both the banner height and height.
		screenWidth = display.getWidth();
		final StaggeredGridLayoutManager staggeredGridLayoutManager;
		// 获取控件
		rcv = (RecyclerView) inflate.findViewById(R.id.recycler);
		inflate.findViewById(R.id.party1).setOnClickListener(this);
		inflate.findViewById(R.id.shop1).setOnClickListener(this);
		mtwobar = (LinearLayout) inflate.findViewById(R.id.twobar);
		hdtime = (TextView) inflate.findViewById(R.id.hdtime);
		cctime = (TextView) inflate.findViewById(R.id.cctime);
		// 设置瀑布流效果
		staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL);
		recycleViewStageredAdapter = new RecycleViewStageredAdapter(
				getActivity(), collectionlist);
		// The header and footer layouts are registered here, and their inflated views are read
		// back through the adapter in the delayed runnable.
		recycleViewStageredAdapter.addHeadView(R.layout.recyclerhead);
		recycleViewStageredAdapter.addFootView(R.layout.item_top);
		rcv.setLayoutManager(staggeredGridLayoutManager);
		rcv.setAdapter(recycleViewStageredAdapter);
		// 获取头部控件
		rcv.postDelayed(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// 获取头部布局
				View header = recycleViewStageredAdapter.getheandview();
				View getfootview = recycleViewStageredAdapter.getfootview();
				// 底部控件
				if (getfootview != null) {
					pubufoottext = (TextView) getfootview
							.findViewById(R.id.pubufoottext);
					getfootview.findViewById(R.id.footcv).setOnClickListener(
							NeighborFragment.this);
				}

				// 设置图片广告高
				RelativeLayout maingg = (RelativeLayout) header
						.findViewById(R.id.linligg);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) maingg
						.getLayoutParams();
				// Keeps the banner at a 768:349 ratio; with screenWidth 1080 the integer result is
				// 1080 * 349 / 768 = 490.
				param.height = screenWidth * 349 / 768;
				maingg.setLayoutParams(param);
				mIndicatior = (Indicatior) header.findViewById(R.id.indicatior2);
				mparty = (LinearLayout) header.findViewById(R.id.party);
				mshop = (LinearLayout) header.findViewById(R.id.shop);
				hdtime1 = (TextView) header.findViewById(R.id.hhtime1);
				cctime1 = (TextView) header.findViewById(R.id.cctime1);
				mparty.setOnClickListener(NeighborFragment.this);
				mshop.setOnClickListener(NeighborFragment.this);
				// 获取广告部分
				mlifeviewpager = (ViewPager) header
						.findViewById(R.id.lifeitem1);
				height = screenWidth * 349 / 768;
				mlifeviewpager.setOnPageChangeListener(NeighborFragment.this);
				FragmentManager fm = getChildFragmentManager();
				mlifeviewpager.setAdapter(new FragmentPagerAdapter(fm) {
					@Override
					public int getCount() {
						// 5000 virtual pages let the banner keep turning in both directions while
						// getItem folds each position onto a real image.
						return 5000;
					}

					@Override
					public Fragment getItem(int position) {
						Log.i("ssssddddaaaa", position + "");
						// With 3 images, position 1001 gives 1001 % 3 = 2; with hash_help empty
						// the modulo is 3 and hash_help.get returns null for the slot.
						int i = 0;
						if (hash_help.size() != 0) {
							i = position % hash_help.size();
						} else {
							i = position % 3;
						}
						lifeitemfragment lifeitem = new lifeitemfragment();
						lifeitem.setimage(hash_help.get(i));
						return lifeitem;
					}
				});
				// 每3秒自动翻页，用户拖动时暂停
				mlifeviewpager.postDelayed(lunbo = new Runnable() {
					@Override
					public void run() {
						if (misauto) {
						} else {
							yeshu = mlifeviewpager.getCurrentItem();
							yeshu++;
							mlifeviewpager.setCurrentItem(yeshu);
						}
						mlifeviewpager.postDelayed(this, 3000);
					}
				}, 3000);
				// Starts at 999 so there are 999 pages to swipe back through; 999 % 3 = 0, the
				// first image when there are three.
				mlifeviewpager.setCurrentItem(999);
				// 开始获取数据
				huoqudata(1);
				huoqudata();
				loadStage = 1;
			}
		}, 300);
		swipeRefreshLayout = (SwipeRefreshLayout) inflate
				.findViewById(R.id.swipe_refresh_widget);
		swipeRefreshLayout.setEnabled(true);
		// swipe刷新
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Hides the floating bar and reloads the first page; the spinner is
						// stopped by the response handlers.
						mtwobar.setVisibility(View.GONE);
						huoqudata(1);
					}
				});
		// 滚动监听
		rcv.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Loads more only when scrolling stops with the first column's last visible item
				// at the final adapter position, e.g. lastVisibleItems[0] 21 with an item count of
				// 22.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisibleItems[0] + 1 == recycleViewStageredAdapter
								.getItemCount()) {
					Log.e("222222222222", "1111");
					huoqudata(2);
				}
				// Pull-to-refresh is allowed only while the header sits at the very top.
				if (top == 0) {
					swipeRefreshLayout.setEnabled(true);
				} else {
					swipeRefreshLayout.setEnabled(false);
				}

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// New arrays are requested on every scroll so both indices reflect the current
				// layout.
				lastVisibleItems = staggeredGridLayoutManager
						.findLastVisibleItemPositions(new int[10]);
				firstVisibleItems = staggeredGridLayoutManager
						.findFirstVisibleItemPositions(new int[10]);
				// When position 0 is visible, child 0 is the header and its top is negative once
				// scrolled; e.g. height 490 and top -500 give -10, so the bar shows and the header
				// buttons stop taking clicks.
				if (firstVisibleItems[0] == 0) {
					View childAt = recyclerView.getChildAt(0);
					top = childAt.getTop();
					// 头部广告已滚出屏幕时显示悬浮栏
					float xinheight = height + top;
					Log.e("xinheight", xinheight + "");
					if (xinheight < 0) {
						mtwobar.setVisibility(View.VISIBLE);
						mparty.setClickable(false);
						mshop.setClickable(false);
					} else {
						mtwobar.setVisibility(View.GONE);
						mparty.setClickable(true);
						mshop.setClickable(true);
					}

				} else {
					// Header fully off screen, so the floating bar is always shown here.
					mtwobar.setVisibility(View.VISIBLE);
					mparty.setClickable(false);
					mshop.setClickable(false);
				}
			}
		});

	}

	/**
	 * Dragging pauses auto-advance and disables swipe refresh so a horizontal drag is not taken as
	 * a pull; idle restores both, with refresh again limited to top == 0.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			misauto = false;
			if (top == 0) {
				swipeRefreshLayout.setEnabled(true);
			} else {
				swipeRefreshLayout.setEnabled(false);
			}
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			misauto = true;
			swipeRefreshLayout.setEnabled(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Folds the virtual page onto an image index before moving the indicator, e.g. 1001 becomes 2
	 * with three images, and passes the offset through.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (hash_help.size() != 0) {
			position = position % hash_help.size();
		} else {
			position = position%3;
		}
		mIndicatior.movePoint(position, positionOffset);
	}

	/**
	 * Keeps yeshu in step with manual swipes so the next auto-advance continues from the shown
	 * page.
	 */
	@Override
	public void onPageSelected(int position) {
		yeshu = mlifeviewpager.getCurrentItem();
	}

	/**
	 * party1/shop1 belong to the floating bar and party/shop to the header; both pairs open the
	 * same screens. footcv loads more, and an unmatched id leaves intent null so nothing starts.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.party1:

			intent = new Intent(context, PartyActivity.class);
			break;
		case R.id.shop1:
			intent = new Intent(context, ShoppromoteActivity.class);
			break;
		case R.id.footcv:
			huoqudata(2);
			break;
		case R.id.party:
			intent = new Intent(context, PartyActivity.class);
			break;
		case R.id.shop:
			intent = new Intent(context, ShoppromoteActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * With i == 1 the query starts from the current time and the result replaces the feed; any
	 * other value starts from the FBSJ of the last shown item and appends. Without network it only
	 * stops the refresh spinner.
	 */
	@SuppressLint("SimpleDateFormat")
	public void huoqudata(final int i) {
		boolean connected = NetUtils.isNetConnected(context);
		if (connected) {
			if (!jiazai) {// 如果加载标志为false
				if (pubufoottext != null) {
					pubufoottext.setText("正在加载");
				}
				jiazai = true;
				// 获取用户数据详细
				HashMap<String, String> bySp = SharePerefenceUtils.getBySp(
						context, "userdata", "XMBH", "ZHSJH", "JIAMI");
				Map<String, String> map = new HashMap<String, String>();
				// 截取时间
				SimpleDateFormat strTime = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// Current time as a 14-digit yyyyMMddHHmmss string, sent as DQSJ and also folded
				// into the MD5 signature.
				String longtime = strTime.format(new Date());
				String qstime;
				if (i == 1) {
					qstime = strTime.format(new Date());
				} else {
					// An empty feed has no last item, so load-more falls back to the current time
					// as for a refresh.
					int kq = collectionlist.size();
					if (kq > 0) {
						photodata photodata = collectionlist
								.get(collectionlist.size() - 1);
						qstime = photodata.getFBSJ();
					} else {
						qstime = strTime.format(new Date());
					}
				}
				// 网络请求参数
				map.put("XMBH", bySp.get("XMBH"));
				map.put("FBRSJH", bySp.get("ZHSJH"));
				map.put("QSSJ", qstime);
				map.put("TS", "10");
				map.put("FBRLX", "1");
				map.put("WYSJH", bySp.get("ZHSJH"));
				map.put("DQSJ", longtime);
				// Signs ZHSJH + JIAMI + longtime; reusing the same longtime string as DQSJ keeps
				// the two values identical.
				map.put("MD5", MD5.getMessageDigest((bySp.get("ZHSJH")
						+ bySp.get("JIAMI") + longtime).getBytes()));
				HTTPUtils.postVolley(
						"http://api.neighbor.example:8099/service/app/app_ssplist_wy.do",
						map, new VolleyListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								swipeRefreshLayout.setRefreshing(false);
								jiazai = false;
								if (pubufoottext != null) {
									pubufoottext.setText("加载更多");
								}
							}

							@Override
							public void onResponse(String arg0) {
								try {
									// The body is URL-decoded as UTF-8 and parsed as a JSON array
									// whose first object carries STATUS and either DATA or ERROR.
									String decode = URLDecoder.decode(arg0,
											"utf-8");

									Log.e("11111113333333333377777777777777777777",(decode));
									JSONArray jsonArray = new JSONArray(decode);
									JSONObject jsonObject = jsonArray
											.getJSONObject(0);
									String string = jsonObject
											.getString("STATUS");
									if (string.equals("1")) {
										String data = jsonObject
												.getString("DATA");
										Log.e("DATA", data);
										Gson gson = new Gson();
										// DATA is a JSON string that Gson turns into a list of
										// photodata.
										collection = gson
												.fromJson(
														data,
														new TypeToken<List<photodata>>() {
														}.getType());
										// A refresh clears before appending, so the new page
										// replaces the old feed instead of doubling it.
										if (i == 1) {
											collectionlist.clear();
										}
										collectionlist.addAll(collection);
										recycleViewStageredAdapter
												.setdata(collectionlist);
										recycleViewStageredAdapter
												.notifyDataSetChanged();

									} else {
										ToastUtils.show(context,
												jsonObject.getString("ERROR"));
									}
									// Reached for both STATUS outcomes, so a server-reported error
									// still allows the next load.
									jiazai = false;
									Log.e("111111133333333333", "333333333");
									if (pubufoottext != null) {
										pubufoottext.setText("加载更多");
									}
									swipeRefreshLayout.setRefreshing(false);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
									swipeRefreshLayout.setRefreshing(false);
									jiazai = false;
									if (pubufoottext != null) {
										pubufoottext.setText("加载更多");
									}
								}
							}
						});
			}
		} else {
			swipeRefreshLayout.setRefreshing(false);
		}

	}

	/**
	 * Offline, it reads the cached lltp0 to lltp2 into slots 0 to 2 and jumps to page 100; online,
	 * it requests the images with GGLX 3 and the same signature scheme.
	 */
	private void huoqudata() {
		boolean connected = NetUtils.isNetConnected(context);
		if (!connected) {
			HashMap<String, String> xx = SharePerefenceUtils.getBySp(context,
					"userdata", "lltp0", "lltp1", "lltp2");
			for (int i = 0; i < 3; i++) {
				String string = xx.get("lltp" + i);
				hash_help.put(i, string);
			}
			mlifeviewpager.setCurrentItem(100);
			return;
		} else {
			// 获取用户数据
			HashMap<String, String> bySp = SharePerefenceUtils.getBySp(context,
					"userdata", "XMBH", "ZHSJH", "JIAMI");
			// 查询图片
			SimpleDateFormat strTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime = strTime.format(new Date());
			// 设置参数
			Map<String, String> map = new HashMap<String, String>();
			String xmbh = bySp.get("XMBH");
			map.put("XMBH", xmbh);
			map.put("ZHSJH", bySp.get("ZHSJH"));
			map.put("GGLX", "3");
			map.put("DQSJ", longtime);
			map.put("MD5", MD5.getMessageDigest((bySp.get("ZHSJH")
					+ bySp.get("JIAMI") + longtime).getBytes()));
			// 网络请求
			HTTPUtils
					.postVolley(
							"http://api.neighbor.example:8099/service/app/app_add_pic",
							map, new VolleyListener() {
								@Override
								public void onErrorResponse(VolleyError arg0) {

								}

								@Override
								public void onResponse(String arg0) {
									try {
										String decode = URLDecoder.decode(
												arg0, "utf-8");
										JSONArray jsonArray = new JSONArray(
												decode);

										JSONObject jsonObject = jsonArray
												.getJSONObject(0);
										String string = jsonObject
												.getString("STATUS");
										// Cleared before the status check, so a non-1 status
										// leaves the banner cycling over 3 empty slots.
										hash_help.clear();
										if (string.equals("1")) {
											JSONArray data = jsonObject
													.getJSONArray("DATA");
											// 图片地址，离线时使用
											Map<String, String> userdata = new HashMap<String, String>();
											// Each TPDZ goes into hash_help and into lltpN for the
											// offline path, which reads back only the first three.
											for (int i = 0; i < data.length(); i++) {
												String tpdz = data
														.getJSONObject(i)
														.getString("TPDZ");
												hash_help.put(i, tpdz);
												userdata.put("lltp" + i, tpdz);
											}
											// The indicator is 35 px per dot, e.g. 4 images give
											// 140 px; with none it shows 3 dots at 105 px,
											// matching the modulo-3 fallback.
											mIndicatior.setNum(data.length());
											if (data.length() != 0) {
												RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mIndicatior
														.getLayoutParams();
												param.width = (data.length()) * 35;
												mIndicatior
														.setLayoutParams(param);
											} else {
												mIndicatior.setNum(3);
												RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mIndicatior
														.getLayoutParams();
												param.width = 105;
												mIndicatior
														.setLayoutParams(param);
											}
											SharePerefenceUtils.saveBySp(
													context, "userdata",
													userdata);
											// Jumps to page 100, which maps to 100 % count once
											// hash_help is filled.
											mlifeviewpager.setCurrentItem(100);
										} else {
											ToastUtils.show(context,
													jsonObject.getString("ERROR"));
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

	/**
	 * Shows each pair of marks when the given time differs from the one saved under the logged-in
	 * account's preference file, and hides it when they match. When loadStage is 0 the check runs
	 * once, 1000 ms later.
	 */
	public void settext(String hDZJZXSJ, String sJCXZXSJ) {
		hd = hDZJZXSJ;
		cx = sJCXZXSJ;
		// 获取登录账号
		HashMap<String, String> bySp = SharePerefenceUtils.getBySp(context,
				"userdata", "ZHSJH");
		// 获取已保存的发布时间用于比较
		final HashMap<String, String> ss = SharePerefenceUtils.getBySp(context,
				bySp.get("ZHSJH"), "hdfbsj", "cxfbsj");
		if (loadStage == 1) {
			if (!hd.equals(ss.get("hdfbsj"))) {
				hdtime.setVisibility(View.VISIBLE);
				hdtime1.setVisibility(View.VISIBLE);
			} else {
				hdtime.setVisibility(View.GONE);
				hdtime1.setVisibility(View.GONE);
			}
			if (!cx.equals(ss.get("cxfbsj"))) {
				cctime.setVisibility(View.VISIBLE);
				cctime1.setVisibility(View.VISIBLE);
			} else {
				cctime.setVisibility(View.GONE);
				cctime1.setVisibility(View.GONE);
			}
		} else {
			rcv.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!hd.equals(ss.get("hdfbsj"))) {
						hdtime.setVisibility(View.VISIBLE);
						hdtime1.setVisibility(View.VISIBLE);
					} else {
						hdtime.setVisibility(View.GONE);
						hdtime1.setVisibility(View.GONE);
					}
					if (!cx.equals(ss.get("cxfbsj"))) {
						cctime.setVisibility(View.VISIBLE);
						cctime1.setVisibility(View.VISIBLE);
					} else {
						cctime.setVisibility(View.GONE);
						cctime1.setVisibility(View.GONE);
					}
				}
			}, 1000);
		}
	}
}
