/*
 * Resets the stored account's password after a code check done on the device. Tapping huoqu makes
 * a four-digit code, shows it in mtextyz and starts a per-second countdown that keeps the button
 * disabled. Tapping ok checks the account name, the entered code against that shown text, and the
 * two password entries. changemima then posts the hashed old and new passwords with a timestamp
 * and reads STATUS from the JSON array reply.
 */
package login;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridarix.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.NetUtils;
import util.SHA;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.VolleyListener;

public class ForgetmimaActivity extends Activity implements View.OnClickListener {
	private TextView  mphone, mhuoqu, mtextyz;
	private EditText myanz, mpassword, mpassword1;
	private LinearLayout  mok;
	private String name,xmbh,dlmm,word;
	/**
	 * Countdown seconds shared by each tick of the Runnable; starting at 61 makes the first tick
	 * show 60, and it is set back to 61 when it reaches 0.
	 */
	private int i = 61;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetmima);
		initView();
	}

	private void initView() {
		HashMap<String, String> bySp = SharePerefenceUtils.getBySp(this,
				"userdata", "ZHSJH","XMBH","OLDPASSWORD");
		name = bySp.get("ZHSJH");
		xmbh= bySp.get("XMBH");
		// dlmm is the stored OLDPASSWORD value, which changemima hashes once more.
		dlmm=bySp.get("OLDPASSWORD");
		 myanz = (EditText) findViewById(R.id.yanz);
		 mpassword = (EditText) findViewById(R.id.password);
		 mpassword1 = (EditText) findViewById(R.id.password1);
		 mphone= (TextView) findViewById(R.id.phone);
		 mphone.setText(name);
		 mhuoqu= (TextView) findViewById(R.id.huoqu);
		 mok = (LinearLayout) findViewById(R.id.ok);
		 mtextyz = (TextView) findViewById(R.id.textyz);
		 mok.setOnClickListener(this);
		 mhuoqu.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huoqu:
			mhuoqu.setClickable(false);
			StringBuffer yzm = new StringBuffer();
			// This loop's own i hides the countdown field only inside the loop; the Runnable below
			// changes the field. Each digit is 0 to 9 and leading zeros stay, so a code such as
			// 0375 is possible.
			for (int i = 0; i < 4; i++) {
				int x = (int) (Math.random() * 10);
				yzm.append(x);
			}
			String yz = yzm.toString();
			mtextyz.setText(yz);
			// Runs one second later and reschedules itself through this, so the label counts 60
			// down to 1 before the button is re-enabled and relabelled.
			mhuoqu.postDelayed(new Runnable() {
				@Override
				public void run() {

					i--;
					mhuoqu.setText("剩余" + i + "秒");
					if (i == 0) {
						mhuoqu.setClickable(true);
						i = 61;
						mhuoqu.setText("获取验证码");
					} else {
						mhuoqu.postDelayed(this, 1000);
					}
				}
			}, 1000);
			break;
		case R.id.ok:
			String yanz = myanz.getText().toString();
			word = mpassword.getText().toString();
			String word1 = mpassword1.getText().toString();
			// The account must match one of the two 11-character patterns; 13800000000 passes,
			// while a 10-digit name fails both.
			if (!isTrue(name, "1[3|4|5|8][0-9]{9}")
					&& !isTrue(name, "[0-9]{11}")) {
				ToastUtils.show(this, "无账号登录过");
				break;
			}

			if (yanz.equals("")) {
				ToastUtils.show(this, "验证码不能为空");
				break;
			}
			// The code is compared with the text shown in mtextyz, so it must equal the last
			// generated code.
			if (!yanz.equals(mtextyz.getText().toString())) {
				ToastUtils.show(this, "验证码错误");
				break;
			}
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
		default:
			break;
		}
	}

	
	
	private void changemima() {
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {
			mok.setClickable(false);
			SimpleDateFormat strTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime = strTime.format(new Date());
			Map<String,String> map = new HashMap<String,String>();
			// Unlike the new password, the old one is hashed from the stored value alone, without
			// the account name before it.
			String sha1=SHA.SHA1(dlmm);
			String sha2=SHA.SHA1(name+word);
			map.put("USERNAME", name);
			map.put("OLDPASSWORD", sha1);
			map.put("NEWPASSWORD", sha2);
			map.put("DQSJ", longtime);
			
			HTTPUtils.postVolley("http://www.property-service.example:8099/portal/app/app_zhcx.do",
					map, new VolleyListener() {
						@Override
						public void onResponse(String response) {
							mok.setClickable(true);
							try {
								String decode = URLDecoder.decode(response,
										"utf-8");
								Log.e("1111111", decode);
								JSONObject jsonObject = new JSONArray(decode)
										.getJSONObject(0);
								String string = jsonObject.getString("STATUS");
								Log.e("2222222", string);
								// STATUS "1" closes the screen; other values show the ERROR text,
								// and a parse failure is only printed.
								if (string.equals("1")) {
									
									ToastUtils.show(ForgetmimaActivity.this,
											"修改成功");
									finish();
								} else {
									ToastUtils.show(ForgetmimaActivity.this,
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
							ToastUtils.show(ForgetmimaActivity.this, "请连接网络");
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
		Pattern p = Pattern.compile(regex);
		Matcher matcher = p.matcher(text);
		return matcher.matches();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.forgetmima, menu);
		return true;
	}

}
