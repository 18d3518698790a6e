/*
 * Shows one notice, identified by the GGBH extra of the launching intent, fetched from the server
 * when the activity is created. onCreate sets the title text, wires the back button, reads GGBH
 * and then calls httpdata, which posts signed parameters and fills the title, publisher, date and
 * body fields from the reply. The scroll view holding those fields is made visible only after a
 * successful reply has filled them.
 */
package tab1;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ScrollView;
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

public class PropertymessageActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView fbtitle;
	private TextView fbtime;
	private TextView fbr;
	private TextView fbnr;
	/**
	 * Notice id taken from the intent's "GGBH" extra and sent as the GGBH request parameter; null
	 * if the extra is absent.
	 */
	private String ggbh;
	private ScrollView scrollView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propertymessage);
		initTitleBar();
		initView();
	}

	private void initView() {
		// The back button simply finishes the activity; no other view is routed through onClick.
		findViewById(R.id.back).setOnClickListener(this);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		// Must be read before httpdata runs, since the request includes it.
		ggbh = getIntent().getStringExtra("GGBH");
		fbtitle = (TextView) findViewById(R.id.fbtitle);
		fbtime = (TextView) findViewById(R.id.fbtime);
		fbr = (TextView) findViewById(R.id.fbr);
		fbnr = (TextView) findViewById(R.id.fbneirong);
		httpdata();
	}

	private void initTitleBar() {

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("物业公告");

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
		boolean connect = NetUtils.isNetConnected(this);
		if (connect) {
			HashMap<String, String> read = SharePerefenceUtils.getBySp(this,
					"userdata", "ZHSJH", "XMBH", "JIAMI");
			SimpleDateFormat strTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime = strTime.format(new Date());

			String ZHSJH = read.get("ZHSJH");

			String DLMM = read.get("JIAMI");

			Map<String, String> params = new HashMap<String, String>();
			params.put("XMBH", read.get("XMBH"));
			params.put("GGBH", ggbh);
			params.put("DQSJ", longtime);
			params.put("WYSJH", ZHSJH);
			
			// Same signing scheme as other requests: MD5 of ZHSJH, then JIAMI, then the timestamp
			// that is also sent as DQSJ.
			params.put("MD5", MD5.getMessageDigest((ZHSJH + DLMM + longtime).getBytes()));

			HTTPUtils.postVolley("http://api.example:8099/service/app/app_tzggmx_wy.do", params,
					new VolleyListener() {

						@Override
						public void onResponse(String response) {
							try {
								// The body is URL-decoded and parsed as a JSON array; only its
								// first object is read.
								String result = URLDecoder.decode(
										response, "utf-8");
								Log.e("1111111", result);
								JSONArray ja = new JSONArray(result);
								JSONObject jsonObject = ja.getJSONObject(0);
								String status = jsonObject.getString("STATUS");
								if (status.equals("1")) {
									String FBBT = jsonObject.getString("FBBT");
									String FBR = jsonObject.getString("FBR");
									String FBNR = jsonObject.getString("FBNR");
									String FBSJ = jsonObject.getString("FBSJ");

									// Takes the first eight characters as year, month and day, so
									// "12345678xx" becomes "1234.56.78"; an FBSJ shorter than
									// eight characters throws StringIndexOutOfBoundsException,
									// which neither catch clause handles.
									String time = FBSJ.substring(0, 4) + "."+ FBSJ.substring(4, 6) + "."+ FBSJ.substring(6, 8);

									fbtitle.setText(FBBT);
									fbtime.setText(time);
									fbr.setText(FBR);
									// The body text is treated as HTML and rendered as styled text
									// rather than shown raw.
									fbnr.setText(Html.fromHtml(FBNR));
									
									// Revealed only after every field has been set, so partial
									// content is never shown.
									scrollView1.setVisibility(View.VISIBLE);



								} else {
									// Shows the server's own ERROR message when STATUS is not "1".
									ToastUtils.show(PropertymessageActivity.this, jsonObject.getString("ERROR"));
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

		} else {
			ToastUtils.show(this, "请连接网络");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.propertymessage, menu);
		return true;
	}

}
