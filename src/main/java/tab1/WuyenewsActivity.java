/*
 * Shows one news item chosen by the GGBH extra of the launching Intent. onCreate sets the layout
 * and title, then initView reads the extra, binds the views and calls httpdata. httpdata posts a
 * signed request and, on STATUS 1, fills in title, date, HTML body and image. The content
 * container newsjz becomes visible only after such a response, and the back button finishes the
 * activity.
 */
package tab1;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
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
import util.UILUtils;
import util.VolleyListener;

public class WuyenewsActivity extends BaseActivity implements View.OnClickListener {

    private TextView newstitle;
    private TextView newstime;
    private TextView newsnr;
    private LinearLayout newsjz;
    private ImageView newsimage;
    private String ggbh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wuyenews);
        initTitleBar();
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        // Sent unchanged as GGBH to select the item; read once here, before the request is built.
        ggbh = getIntent().getStringExtra("GGBH");
        newstitle = (TextView) findViewById(R.id.newstitle);
        newstime = (TextView) findViewById(R.id.newstime);
        newsnr = (TextView) findViewById(R.id.newsnr);
        newsjz = (LinearLayout) findViewById(R.id.newsjz);
        newsimage = (ImageView) findViewById(R.id.newsimage);
        httpdata();
    }



    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("物业新闻");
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
        boolean isNetConnected = NetUtils.isNetConnected(WuyenewsActivity.this);
        if(isNetConnected){
            // Declared final because the response callback reads XMBH from it to build the image
            // URL.
            final HashMap<String, String> bySp = SharePerefenceUtils.getBySp(this,"userdata","ZHSJH","XMBH","JIAMI");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String longtime = sdf.format(new Date());
            String phone = bySp.get("ZHSJH");
            String dlmm = bySp.get("JIAMI");

            Map<String, String> map = new HashMap<String, String>();
            map.put("XMBH",bySp.get("XMBH"));
            map.put("GGBH",ggbh);
            map.put("DQSJ", longtime);
            map.put("WYSJH", phone);
            // MD5 over ZHSJH, JIAMI and the timestamp in that order; longtime is formatted once so
            // DQSJ and the signed value agree.
            map.put("MD5",MD5.getMessageDigest((phone+dlmm+longtime).getBytes()));
            HTTPUtils.postVolley("http://www.property-service.example:8099/property/app/app_tzggmx_wy.do", map, new VolleyListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // The body is URL-decoded first; the first object of the JSON array
                        // carries STATUS and either the news fields or ERROR.
                        String decode = URLDecoder.decode(response, "utf-8");
                        Log.e("1111111", decode);
                        JSONArray jsonArray = new JSONArray(decode);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String status = jsonObject.getString("STATUS");
                        if (status.equals("1")){
                            String FBBT = jsonObject.getString("FBBT");
                            String FBR = jsonObject.getString("FBR");
                            String FBNR = jsonObject.getString("FBNR");
                            String FBSJ = jsonObject.getString("FBSJ");
                            String TP1 = jsonObject.getString("TP1");
                            // FBSJ needs at least eight characters; its first eight are regrouped
                            // as four, two and two digits joined by dots.
                            String year = FBSJ.substring(0,4);
                            String month = FBSJ.substring(4,6);
                            String day = FBSJ.substring(6,8);
                            String time = year+"."+month+"."+day;
                            newstitle.setText(FBBT);
                            newstime.setText(time);
                            // Html.fromHtml turns the markup in FBNR into styled text instead of
                            // showing raw tags.
                            newsnr.setText(Html.fromHtml(FBNR));
                            UILUtils.displayImage( "http://www.property-service.example:8080/property/uploadFiles/uploadImgs/"+bySp.get("XMBH")+"/"+TP1,newsimage);
                            // The container is revealed only after the fields above are set, so
                            // the screen never shows the layout's blank placeholders as content.
                            newsjz.setVisibility(View.VISIBLE);

                        }else {
                            // When STATUS is not 1, the server's ERROR text is shown as a toast
                            // and the content stays hidden.
                            String error = jsonObject.getString("ERROR");
                            ToastUtils.show(WuyenewsActivity.this,error);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else {
            // Offline path: shows a toast and sends no request.
            ToastUtils.show(this,"请连接网络");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wuyenews, menu);
        return true;
    }

}
