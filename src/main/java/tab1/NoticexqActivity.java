/*
 * Shows one notice in detail. initView reads the GGBH extra set by the list screen, and httpdata
 * posts it to the detail endpoint, signed the same way as the list request. On STATUS "1", the
 * reply's title, publisher, HTML body and date fill the text views and the noticekj container is
 * made visible; otherwise the server's ERROR is toasted.
 */
package tab1;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.pridarix.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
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

public class NoticexqActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView gstztitle, gstznr, gstzfbr, gstztime;
	private LinearLayout noticekj;
	private String ggbh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticexq);
		initTitleBar();
		initView();
	}

	private void initView() {
		
		findViewById(R.id.back).setOnClickListener(this);
		
		// The GGBH put by NoticeActivity's row click identifies which notice to request.
		ggbh = getIntent().getStringExtra("GGBH");
		gstztitle = (TextView) findViewById(R.id.gstztitle);
		gstznr = (TextView) findViewById(R.id.gstznr);
		gstzfbr = (TextView) findViewById(R.id.gstzfbr);
		gstztime = (TextView) findViewById(R.id.gstztime);
		noticekj = (LinearLayout) findViewById(R.id.noticekj);
		
		httpdata();
	}

	//初始化标题
	private void initTitleBar() {
		TextView title =(TextView) findViewById(R.id.title);
		title.setText("通知详情");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void httpdata() {
		boolean isnet = NetUtils.isNetConnected(this);
		if (isnet) {
			
			// Only XMBH is used from this lookup; the account sent as WYSJH comes from phone.
			HashMap<String, String> data = SharePerefenceUtils.getBySp(this, "userdata", "ZHSJH", "XMBH");
			
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime = sf.format(new Date());
			
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("XMBH", data.get("XMBH"));
			maps.put("GGBH", ggbh);
 			maps.put("DQSJ", longtime);
			maps.put("WYSJH", phone);
			// The signature is built like the list request: the digest of phone, dlmm and the DQSJ
			// timestamp sent with it.
			maps.put("MD5", MD5.getMessageDigest((phone + dlmm + longtime).getBytes()));
			HTTPUtils.postVolley("http://www.service.example:8099/portal/app/app_tzggmx_wy.do", maps, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
				
				@Override
				public void onResponse(String response) {
					try {
						String result = URLDecoder.decode(response,"utf-8");
						Log.e("1111111", result);
						JSONArray data = new JSONArray(result);
						JSONObject obj = data.getJSONObject(0);
						String status = obj.getString("STATUS");
						if (status.equals("1")) {
							String FBBT = obj.getString("FBBT");
							String FBR = obj.getString("FBR");
							String FBNR = obj.getString("FBNR");
							String FBSJ = obj.getString("FBSJ");
							
							// FBSJ needs at least eight characters; its year, month and day are
							// joined with dots, so yyyyMMddHHmmss becomes yyyy.MM.dd.
							String yearstr = FBSJ.substring(0, 4);
							String monrhstr = FBSJ.substring(4, 6);
							String daystr = FBSJ.substring(6, 8);
							String ss = yearstr + "." + monrhstr + "." + daystr;
							
							gstztitle.setText(FBBT);
							gstztime.setText(ss);
							gstzfbr.setText(FBR);
							gstznr.setText(Html.fromHtml(FBNR));
							
							// Made visible only after every field is filled, so a JSON error or a
							// non-1 STATUS never reveals partly filled content.
							noticekj.setVisibility(View.VISIBLE);
						} else {
							ToastUtils.show(NoticexqActivity.this, obj.getString("ERROR"));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
		}else {
			ToastUtils.show(this, "请连接网络");
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.noticexq, menu);
		return true;
	}

}
