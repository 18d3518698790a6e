/*
 * Lets a signed-in user change the password. initView reads the account name from the userdata
 * preferences, onClick checks the two new-password entries, and changemima posts hashes of the old
 * and new passwords with a timestamp and digest, then reads STATUS from the first object of the
 * JSON array reply. The submit view is disabled while a request is open and re-enabled in both
 * callbacks.
 */
package login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.pridarix.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.MD5;
import util.NetUtils;
import util.SHA;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.VolleyListener;

public class ChangepasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private  TextView mok;
	private EditText jiumima,xinmima,xinmima1;
	/**
	 * word is set by onClick just before changemima runs, and changemima reads it to hash the new
	 * password.
	 */
	private String  name,xmbh,word;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		initTitleBar();
		initView();
	}
	private void initView() {
		HashMap<String, String> bySp = SharePerefenceUtils.getBySp(this,
				"userdata", "ZHSJH","XMBH","OLDPASSWORD");
		name = bySp.get("ZHSJH");
		xmbh= bySp.get("XMBH");
		findViewById(R.id.back).setOnClickListener(this);
		jiumima=(EditText) findViewById(R.id.jiumima);//旧密码
		xinmima=(EditText) findViewById(R.id.xinmima);
		xinmima1=(EditText) findViewById(R.id.xinmima1);//确认密码
		mok= (TextView)findViewById(R.id.tjmima);
		mok.setOnClickListener(this);
	}
	private void initTitleBar() {
		((TextView) findViewById(R.id.title)).setText("修改密码");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.tjmima:
				word = xinmima.getText().toString();
				String word1 = xinmima1.getText().toString();
				// An empty new password is rejected before the match check, so two empty entries
				// give the empty-password message.
				if (word.equals("")) {
					ToastUtils.show(this, "密码不能为空");
					break;
				} 

				if (!word1.equals(word)) {
					ToastUtils.show(this, "两次密码输入不一致");
					break;
				}
				changemima();
				break;
			case R.id.back:
				finish();
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}// onclick

	private void changemima() {
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {
			// Blocks repeat submissions until onResponse or onErrorResponse turns it back on.
			mok.setClickable(false);
			// Gives a 14-digit local time stamp from year down to second, which is sent as DQSJ
			// and also mixed into the MD5 digest.
			SimpleDateFormat strTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime = strTime.format(new Date());
			HashMap<String, String> map = new HashMap<String, String>();
			String jiumm=jiumima.getText().toString();
			// Each password is hashed with the account name in front, so one password gives
			// different hashes on different accounts.
			String sha1=SHA.SHA1(name+jiumm);
			String sha2=SHA.SHA1(name+word);
			map.put("USERNAME", name);
			map.put("OLDPASSWORD", sha1);
			map.put("NEWPASSWORD", sha2);
			map.put("DQSJ", longtime);
			map.put("WYSJH",phone);
			map.put("MD5",MD5.getMessageDigest((phone+dlmm+longtime).getBytes()));
			
			HTTPUtils.postVolley("http://www.property-service.example:8099/portal/app/app_user_pwd",
					map, new VolleyListener() {
						@Override
						public void onResponse(String response) {
							mok.setClickable(true);
							try {
								// The reply is URL-decoded before parsing; a decoding or JSON
								// failure is only printed, and the button is already clickable
								// again.
								String decode = URLDecoder.decode(response,
										"utf-8");
								Log.e("1111111", decode);
								JSONObject jsonObject = new JSONArray(decode)
										.getJSONObject(0);
								String string = jsonObject.getString("STATUS");
								Log.e("2222222", string);
								// STATUS "1" closes the screen; any other value shows the server's
								// ERROR text.
								if (string.equals("1")) {
									ToastUtils.show(ChangepasswordActivity.this,
											"修改成功");
									finish();
								} else {
									ToastUtils.show(ChangepasswordActivity.this,
											jsonObject.getString("ERROR"));
									
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							mok.setClickable(true);
							ToastUtils.show(ChangepasswordActivity.this, "请连接网络");
						}
					});
		} else {
			ToastUtils.show(this, "请连接网络");
		}
	}

	/**
	 * 判断数据是否正确
	 */
	public boolean isTrue(String text, String regex) {
		// matches() requires the whole text to fit the pattern, not just a part of it.
		Pattern p = Pattern.compile(regex);
		Matcher matcher = p.matcher(text);
		return matcher.matches();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.changepassword, menu);
		return true;
	}

}
