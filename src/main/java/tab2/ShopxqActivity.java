/*
 * Shows the details of one shop promotion. onCreate wires the views and reads the project code,
 * then httpdata posts a signed request for the number passed in the CXBH extra. From the answer it
 * fills the title, the HTML body, a dotted start date and the picture.
 */
package tab2;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import util.UILUtils;
import util.VolleyListener;

/**
 * 商家促销详情
 */
public class ShopxqActivity extends BaseActivity implements View.OnClickListener {

	private TextView mtitle, mcontent, mtime;
	private ImageView mimage;
	private String xmbh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopxq);
		((TextView) findViewById(R.id.title)).setText("促销详情");
		findViewById(R.id.back).setOnClickListener(this);
		mtitle = (TextView) findViewById(R.id.shopxqtitle);
		mcontent = (TextView) findViewById(R.id.shopxqcontent);
		mtime = (TextView) findViewById(R.id.shopxqtime);
		mimage = (ImageView) findViewById(R.id.shopxqimage);
		// xmbh must be read before httpdata runs, because both the request and the picture address
		// use it.
		xmbh = SharePerefenceUtils.getBySp(this, "userdata", "XMBH").get("XMBH");
		httpdata(getIntent().getStringExtra("CXBH"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	private void httpdata(String cxbh) {
		// Without a network the screen stays empty apart from the toast, and nothing retries
		// later.
		if (!NetUtils.isNetConnected(this)) {
			ToastUtils.show(this, "请连接网络");
			return;
		}
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
		String longtime = sf.format(new Date());
		Map<String, String> map = new HashMap<String, String>();
		map.put("XMBH", xmbh);
		map.put("CXBH", cxbh);
		map.put("DQSJ", longtime);
		map.put("WYSJH", phone);
		// The signature hashes the inherited phone and dlmm values followed by the timestamp, as
		// the other signed requests do.
		map.put("MD5", MD5.getMessageDigest((phone + dlmm + longtime).getBytes()));
		HTTPUtils.postVolley("http://api.example:8099/server/app/app_sjcx_mx_wy", map, new VolleyListener() {
			// A network error leaves the views empty and shows no message.
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				try {
					String result = URLDecoder.decode(response, "utf-8");
					Log.e("1111111", result);
					JSONObject obj = new JSONArray(result).getJSONObject(0);
					if (obj.getString("STATUS").equals("1")) {
						String kssj = obj.getString("CXKSSJ");
						mtitle.setText(obj.getString("CXBT"));
						mcontent.setText(Html.fromHtml(obj.getString("CXNR")));
						// The first eight characters of CXKSSJ become a dotted year, month and
						// day: 12345678 gives 1234.56.78.
						mtime.setText(kssj.substring(0, 4) + "." + kssj.substring(4, 6) + "." + kssj.substring(6, 8));
						// The picture address is the upload folder, followed by the project code
						// and TP.
						UILUtils.displayImage("http://api.example:8080/server/uploadFiles/uploadImgs/" + xmbh + "/"
								+ obj.getString("TP"), mimage);
					} else {
						ToastUtils.show(ShopxqActivity.this, obj.getString("ERROR"));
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
