/*
 * Settings screen with back navigation, a password-change entry, a version check and logout. The
 * version check posts the stored account with a signed timestamp and compares the returned version
 * with the installed one. When the server's is newer, it shows a popup whose confirm button starts
 * UpgradeTask to download the package and attach an install intent to the notification. Logout
 * posts the stored credentials and, on success, clears the login flag, drops push tags, stops push
 * and finishes with a result. The benbendata field carries the server's version record from the
 * check to the popup and the download.
 */
package com.pridarix;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;

import data.benbendata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import login.ChangepasswordActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.MD5;
import util.NetUtils;
import util.NotifyUtils;
import util.PackageUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.VolleyListener;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Built in updataapp() and kept so the bb_ok and bb_exit clicks can dismiss it.
	 */
	private PopupWindow updataapp;
	private TextView mexit;
	private RelativeLayout banben;
	/**
	 * Set only by a successful version-check response; the popup and the bb_ok download both read
	 * it, so both depend on that response having arrived first.
	 */
	private benbendata benbendata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initTitleBar();
		initView();

	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		banben = (RelativeLayout) findViewById(R.id.banben);
		banben.setOnClickListener(this);
		findViewById(R.id.changepassword).setOnClickListener(this);
		mexit = (TextView) findViewById(R.id.exit);
		mexit.setOnClickListener(this);

	}

	private void initTitleBar() {
		TextView textView3 = (TextView) findViewById(R.id.title);
		textView3.setText("设置");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Only the password branch sets intent; every other branch acts directly, so the
		// startActivity below runs only for that entry.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.changepassword:
			intent = new Intent(this, ChangepasswordActivity.class);
			break;
		case R.id.banben:
			gengxing();
			break;
		case R.id.exit:
			tuichu();
			break;
		// bb_ok and bb_exit are buttons in the popup view, registered to this listener in
		// updataapp(), not in the activity layout.
		case R.id.bb_ok:
			updataapp.dismiss();
			UpgradeTask task = new UpgradeTask();
			String bbxzurl = benbendata.getBBXZURL();
			task.execute(bbxzurl);
			break;
		case R.id.bb_exit:
			updataapp.dismiss();
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * The MD5 field signs phone, dlmm and the yyyyMMddHHmmss timestamp concatenated in that order,
	 * so the same timestamp string must also go in DQSJ.
	 */
	private void tuichu() {
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {

			HashMap<String, String> bySp = SharePerefenceUtils.getBySp(this,
					"userdata", "ZHSJH", "OLDPASSWORD", "XMBH");
			SimpleDateFormat strTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime = strTime.format(new Date());
			Map<String, String> map = new HashMap<>();
			map.put("USERNAME", bySp.get("ZHSJH"));
			map.put("DLMM", bySp.get("OLDPASSWORD"));
			map.put("LOGIN_TYPE", "2");
			map.put("XMBH", bySp.get("XMBH"));
			map.put("DQSJ", longtime);
			map.put("WYSJH", phone);
			map.put("MD5", MD5.getMessageDigest((phone + dlmm + longtime)
					.getBytes()));
			HTTPUtils.postVolley("http://www.estate-app.example:8099/estate/app/app_login_wy", map,
					new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}

						@Override
						public void onResponse(String responser) {
							// The body is URL-decoded, then parsed as a JSON array whose first
							// element holds STATUS and, on failure, ERROR.
							try {
								String response = URLDecoder.decode(responser,
										"utf-8");
								Log.e("1111111", response);
								JSONArray jsonarry = new JSONArray(response);
								JSONObject json = jsonarry.getJSONObject(0);
								String status = json.getString("STATUS");
								if (status.equals("1")) {
									Map<String, String> userdata = new HashMap<>();
									// Clearing ifdenglu to an empty string marks the user as
									// logged out in the userdata preferences.
									userdata.put("ifdenglu", "");
									SharePerefenceUtils.saveBySp(
											SettingActivity.this, "userdata",
											userdata);
									Intent data = new Intent();
									data.putExtra("result", 1);
									// The result=1 extra lets the caller tell a logout apart from
									// a plain back press, which also yields RESULT_CANCELED but
									// with no data.
									setResult(RESULT_CANCELED, data);
									// for tag
									HashMap<String, String> bySp = SharePerefenceUtils
											.getBySp(SettingActivity.this,
													"userdata", "ZHSJH",
													"XMBH");

									// Removes the push tags named by the stored account number and
									// project code, then stops push delivery, so a logged-out
									// device receives no pushes.
									List<String> deletags = new ArrayList<String>();
									deletags.add(bySp.get("ZHSJH"));
									deletags.add(bySp.get("XMBH"));
									PushManager.delTags(getApplicationContext(),
											deletags);
									// for stop push
									PushManager
											.stopWork(getApplicationContext());
									finish();
								} else {
									String error = json.getString("ERROR");
									ToastUtils.show(SettingActivity.this, error);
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

	/**
	 * Disabling banben blocks repeated taps while the request is pending; both callbacks enable it
	 * again.
	 */
	private void gengxing() {
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {

			String currVersion = PackageUtils.getCurrVersion(this);
			Log.e("555555555555", currVersion + "0000");
			banben.setClickable(false);
			SimpleDateFormat strTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime = strTime.format(new Date());
			// for updata
			HashMap<String, String> bySp = SharePerefenceUtils.getBySp(this,
					"userdata", "ZHSJH", "XMBH");
			Map<String, String> map = new HashMap<>();
			String phone = bySp.get("ZHSJH");
			String stringxmbh = bySp.get("XMBH");
			map.put("XMBH", stringxmbh);
			map.put("KHDLB", "2");
			map.put("DQSJ", longtime);
			map.put("WYSJH", phone);
			map.put("MD5", MD5.getMessageDigest((phone + dlmm + longtime)
					.getBytes()));

			HTTPUtils.postVolley("http://www.estate-app.example:8099/estate/app/app_version_wy", map,
					new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							banben.setClickable(true);
						}

						@Override
						public void onResponse(String responser) {
							try {
								// Re-enabled before parsing so that a decode or JSON failure
								// cannot leave the row disabled.
								banben.setClickable(true);
								String response = URLDecoder.decode(responser,
										"utf-8");
								Log.e("3333333", response);
								JSONArray jsonarry = new JSONArray(response);
								JSONObject json = jsonarry.getJSONObject(0);
								String status = json.getString("STATUS");
								if (status.equals("1")) {
									JSONArray json3 = json.getJSONArray("DATA");
									JSONObject json2 = json3.getJSONObject(0);

									String bBH = json2.getString("BBH");
									String bBM = json2.getString("BBM");
									String bBXZURL = json2.getString("BBXZURL");
									String bBJS = json2.getString("BBJS");
									String sFQZ = json2.getString("SFQZ");
									String zHGXSJ = json2.getString("ZHGXSJ");
									benbendata = new benbendata(bBH, bBM,
											bBXZURL, bBJS, sFQZ, zHGXSJ);
									// substring(4) drops the first four characters of BBH, leaving
									// the dotted number that is compared with the installed
									// version name.
									String subbBH = bBH.substring(4,
											bBH.length());

									// 逐段比较版本号（1.10 新于 1.9）
									String[] sbBH = subbBH.split("\\.");
									String[] scurrVersion = currVersion.split("\\.");
									int sbBHparseInt = 0;
									int scurrVersionparseInt = 0;
									// Stops at the first unequal segment or after the longer list,
									// and a missing segment counts as 0. For example, server 2.0
									// against installed 2 compares 2 with 2, then 0 with 0, so no
									// popup appears; server 2.1 against 2.0 stops at k=1 with 1 >
									// 0 and shows it.
									for (int k = 0; sbBHparseInt == scurrVersionparseInt
											&& k < Math.max(sbBH.length, scurrVersion.length); k++) {
										sbBHparseInt = k < sbBH.length ? Integer.parseInt(sbBH[k]) : 0;
										scurrVersionparseInt = k < scurrVersion.length ? Integer
												.parseInt(scurrVersion[k]) : 0;
									}

									if (sbBHparseInt > scurrVersionparseInt) {
										updataapp();
									} else {
										ToastUtils.show(SettingActivity.this,
												"已经是最新版本");
									}

								} else {
									String error = json.getString("ERROR");
									ToastUtils.show(SettingActivity.this, error);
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

	/**
	 * Fills a full-screen popup from benbendata and shows it centered over banben; its two buttons
	 * route back to onClick.
	 */
	private void updataapp() {
		View inflate = getLayoutInflater()
				.inflate(R.layout.updataapp, null);
		inflate.findViewById(R.id.bb_ok).setOnClickListener(this);
		inflate.findViewById(R.id.bb_exit).setOnClickListener(this);
		TextView mfbtime = (TextView) inflate.findViewById(R.id.fbtime);
		TextView mbbhao = (TextView) inflate.findViewById(R.id.bbhao);
		TextView mbbming = (TextView) inflate.findViewById(R.id.bbming);
		TextView mfbbcontent = (TextView) inflate.findViewById(R.id.bbcontent);
		mfbtime.setText(benbendata.getZHGXSJ());
		mbbhao.setText(benbendata.getBBH());
		mbbming.setText(benbendata.getBBM());
		mfbbcontent.setText(benbendata.getBBJS());
		updataapp = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		// A background drawable together with focus lets the popup take key events, so Back can
		// dismiss it.
		updataapp.setBackgroundDrawable(new BitmapDrawable());
		updataapp.setFocusable(true);
		updataapp.showAtLocation(banben, Gravity.CENTER, 0, 0);

	}

	/**
	 * Fixed download target on external storage; each download overwrites it, and onPostExecute
	 * hands this same path to the install intent.
	 */
	private static final String UPGRADE_FILE = Environment
			.getExternalStorageDirectory() + "/netease/upgrade/estate_wy.apk";
	/**
	 * Written on the background thread from the response's content length and read in
	 * onPostExecute for the final progress update.
	 */
	private int mApkLen;

	/**
	 * Downloads the URL passed to execute() and reports progress through NotifyUtils. mXiazaiwan
	 * becomes true only if the network was up, the response was HTTP 200 and the whole body was
	 * written.
	 */
	class UpgradeTask extends AsyncTask<String, Integer, Void> {
		private boolean mXiazaiwan;

		@Override
		protected void onPreExecute() {
			NotifyUtils.show(SettingActivity.this);
		}

		@Override
		protected Void doInBackground(String... params) {
			URL url;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				mApkLen = conn.getContentLength();
				if (NetUtils.isNetConnected(SettingActivity.this)
						&& conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					File upgradeFile = new File(UPGRADE_FILE);
					if (!upgradeFile.getParentFile().exists()) {
						upgradeFile.getParentFile().mkdirs();
					}

					fos = new FileOutputStream(UPGRADE_FILE);
					byte[] buffer = new byte[1024];
					int hasRead = 0;
					int totalLen = 0;
					int times = 0;
					while ((hasRead = is.read(buffer)) != -1) {
						fos.write(buffer, 0, hasRead);
						totalLen += hasRead;
						Log.e("download", System.currentTimeMillis() + "");
						// Progress is reported in 7% steps, with times counting the steps already
						// reported, so updates fire at 0%, 7%, 14% and so on. For example, with
						// mApkLen 1,000,000 the second update waits until totalLen reaches 70,000.
						// The 100L keeps totalLen * 100 in long range for files over about 21 MB.
						if (totalLen * 100L / mApkLen >= times * 7) {
							times++;
							NotifyUtils.update(totalLen, mApkLen);
						}
					}
					fos.flush();
					mXiazaiwan = true;
				}
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Any swallowed exception, a non-200 response or a lost connection leaves mXiazaiwan
			// false and ends here with the connect-to-network message.
			if (!mXiazaiwan) {
				ToastUtils.show(SettingActivity.this, "请连接网络");
				return;
			}
			// The package-archive view intent is passed to NotifyUtils.updateIntent instead of
			// being started here, and the toast asks the user to tap the notification.
			Uri uri = Uri.fromFile(new File(UPGRADE_FILE));
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(uri, "application/vnd.android.package-archive");
			NotifyUtils.updateIntent(
					SettingActivity.this, i);
			// Forces the notification to full progress, because the stepped updates in the loop
			// can stop short of 100%.
			NotifyUtils.update(mApkLen, mApkLen);
			ToastUtils.show(SettingActivity.this, "下载完成，请点击通知栏完成升级");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}

}
