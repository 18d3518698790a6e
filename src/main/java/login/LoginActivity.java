/*
 * Signs a user in with an 11-digit account and a password. The form is checked locally, then a
 * SHA-1 of the account plus the password is posted with a timestamp. A successful reply is stored
 * in the "userdata" preferences before MainActivity opens. initView pre-fills the account from the
 * ZHSJH value that the previous successful login saved, and one shared TextWatcher restyles the
 * submit area whenever either field changes. After saving, the returned TOKEN goes to connect,
 * which opens a RongIMClient connection only when running in the app's own main process.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.tourismapp;

import com.android.volley.VolleyError;
import com.pridarix.MainActivity;
import com.pridarix.R;

import io.rong.imlib.RongIMClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class LoginActivity extends Activity implements View.OnClickListener {
	
	private EditText mname, mword;
	private LinearLayout mbinding;
	private TextView mchoosecity, mbindingtext;
	
	private String name, word;
	
	private ArrayList<String> xqlist = new ArrayList<String>();
	private ArrayList<String> xqbhlist = new ArrayList<String>();
	private String userid = "demo_user";
    private String password = "PLACEHOLDER_PASSWORD";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		
		// Restores the account written as ZHSJH by the last successful login, so a returning user
		// only needs to type the password.
		HashMap<String, String> data = SharePerefenceUtils.getBySp(this, "userdata", "ZHSJH");
		
        mname = (EditText) findViewById(R.id.name);
        mname.setText(data.get("ZHSJH"));
		mword = (EditText) findViewById(R.id.word);
		// The watchers are attached after setText, so the pre-filled account does not fire them;
		// the submit area keeps its layout style until the user edits a field.
		mname.addTextChangedListener(mTextWatcher);
		mword.addTextChangedListener(mTextWatcher);
		mbinding = (LinearLayout) findViewById(R.id.binding);
		mbindingtext = (TextView) findViewById(R.id.bindingtext);
		// This LinearLayout acts as the submit button; its style is driven by mTextWatcher, but
		// all validation happens in onClick.
		mbinding.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.forget).setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		boolean isJump = false;
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.binding:
			name = mname.getText().toString();
			word = mword.getText().toString();
			// isTrue uses matches(), so the whole name must fit one pattern: any 11 digits such as
			// 12345678901 pass the second pattern, while 10 or 12 digits or any letter fail both
			// and show the account toast.
			if (isTrue(name, ("1[3|4|5|8][0-9]{9}")) || isTrue(name, "[0-9]{11}")) {
				if (!word.equals("")) {
					
					boolean isnet = NetUtils.isNetConnected(this);
					if (isnet) {
						
						// Disabled until a reply arrives so repeated taps cannot send parallel
						// logins; each callback re-enables it as its first step.
						mbinding.setClickable(false);
						
						// DQSJ carries the device's local time as yyyyMMddHHmmss.
						SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
						String longtime = sf.format(new Date());
						
						Map<String, String> maps = new HashMap<String, String>();
						// The hash input is the account followed directly by the password, e.g.
						// "12345678901" and "abc" hash "12345678901abc"; the same jiami is saved
						// under JIAMI on success.
						String mima = name + word;
						final String jiami = SHA.SHA1(mima);
						maps.put("USERNAME", name);
						maps.put("DLMM", jiami);
						maps.put("LOGIN_TYPE", "1");
	 					maps.put("DQSJ", longtime);
						
						HTTPUtils.postVolley("http://www.service.example:8099/portal/app/app_login_wy", maps, new VolleyListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mbinding.setClickable(true);
								ToastUtils.show(LoginActivity.this, "请连接网络");
							}
							
							@Override
							public void onResponse(String response) {
								mbinding.setClickable(true);
								try {
									// The body arrives URL-encoded, so it is decoded as UTF-8 and
									// parsed as a JSON array whose first object holds STATUS; "1"
									// means success, and anything else toasts the server's ERROR
									// text.
									String result = URLDecoder.decode(response,"utf-8");
									JSONArray data = new JSONArray(result);
									JSONObject obj = data.getJSONObject(0);
									String STATUS = obj.getString("STATUS");
									if (STATUS.equals("1")) {
										Map<String, String> userdata = new HashMap<String, String>();
										userdata.put("XMBH", obj.getString("XMBH"));
										userdata.put("XQMC", obj.getString("XQMC"));
										userdata.put("NAME", obj.getString("NAME"));
										userdata.put("ROLE_TYPE", obj.getString("ROLE_TYPE"));
										userdata.put("BM_MC", obj.getString("BM_MC"));
										userdata.put("USERID", obj.getString("USERID"));
										// optString with a null fallback returns null when TOKEN
										// is absent, so the key is stored only when present;
										// connect still receives that possibly null value.
										if (obj.optString("TOKEN", null) != null) {
											userdata.put("TOKEN", obj.getString("TOKEN"));
										}
										userdata.put("OLDPASSWORD", word);
										userdata.put("JIAMI", jiami);
										userdata.put("ZHSJH", name);
										userdata.put("ifdenglu", "1");
										// Saved before MainActivity starts so the next screens can
										// read it; the notice screens read XMBH and ZHSJH from
										// this same "userdata" store.
										SharePerefenceUtils.saveBySp(LoginActivity.this, "userdata", userdata);
										connect(obj.optString("TOKEN", null));
										
										// The type extra is sent empty, and this screen is
										// finished so that back from MainActivity does not return
										// to the login form.
										Intent intent = new Intent(LoginActivity.this, MainActivity.class);
										intent.putExtra("type", "");
										startActivity(intent);
										finish();
									} else {
										ToastUtils.show(LoginActivity.this, obj.getString("ERROR"));
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									Log.e("cuowu", e.toString());
									e.printStackTrace();
								}
							}
						});
					} else {
						ToastUtils.show(this, "请连接网络");
					}
				} else {
					ToastUtils.show(this, "密码不能为空");
				}
			} else {
				ToastUtils.show(this, "请输入正确帐号");
			}
			break;
		case R.id.forget:
			startActivity(new Intent(this, ForgetmimaActivity.class));
			break;

		default:
			break;
		}
		if (isJump){
			startActivity(intent);
		}
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Both fields are read instead of s because the one watcher serves both EditTexts; the
			// button looks active only when neither field is empty.
			String phonetext = mname.getText().toString();
			String pwtext = mword.getText().toString();
			if (!phonetext.equals("") && !pwtext.equals("")) {
				Drawable mdrawable = getResources().getDrawable(R.drawable.bg_yuanjiao_orange);
				mbinding.setBackgroundDrawable(mdrawable);
				mbindingtext.setTextColor(getResources().getColor(R.color.white));
			} else {
				Drawable mdrawable = getResources().getDrawable(R.drawable.bg_btn_gray);
				mbinding.setBackgroundDrawable(mdrawable);
				mbindingtext.setTextColor(getResources().getColor(R.color.shen_gray));
			}
		}
	};
	
	/**
	 * 判断文本是否整体匹配正则表达式
	 */
	public boolean isTrue(String text, String gs) {
		// The pattern is compiled on every call, and matches() requires the entire text to fit,
		// not just a substring.
		Pattern pattern = Pattern.compile(gs);
		Matcher matcher = pattern.matcher(text);
		return matcher.matches();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	private void connect(String token) {
		// Compares the package name with the current process name, so secondary processes of the
		// app never open the IM connection.
		if (getApplicationInfo().packageName.equals(tourismapp.getCurProcessName(getApplicationContext()))) {
			// Each outcome only logs or toasts; a rejected token is only logged and login still
			// proceeds to MainActivity.
			RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");
				}

				@Override
				public void onSuccess(String userId) {
					Log.d("LoginActivity", "--onSuccess---" + userId);
					Toast.makeText(LoginActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Toast.makeText(LoginActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}
}
