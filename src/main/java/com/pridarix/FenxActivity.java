/*
 * Share screen that reads a text, title, image name, record number and type from its launching
 * Intent, shortens the text to 29 characters and the title to 19, and builds the web page address
 * to share. Four buttons start a Umeng ShareAction to WeChat, WeChat Moments, QQ and QZone. Each
 * of these actions uses the same image, text, title and link, and reports through umShareListener,
 * which shows a toast. onActivityResult passes results back to UMShareAPI so the SDK receives the
 * outcome of the screens that the share flow opens.
 */
package com.pridarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.HashMap;

import util.SharePerefenceUtils;
import util.emojiUtils;

public class FenxActivity extends Activity {
    private String sSPNR;
    private String sSPBT;
    private String tP;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenx);
        Intent intent1 = getIntent();
          String  HD_NR=intent1.getStringExtra("SSPNR");
          // The "SSPNR" extra goes through emojiUtils.UnfilterEmoji first, so the 29-character
          // limit applies to the converted text.
          sSPNR = emojiUtils.UnfilterEmoji(HD_NR);

        // Keeps at most 29 characters. For example, a 40-character text becomes its first 29
        // characters (indices 0 to 28), and shorter texts are left as they are.
        if (sSPNR.length() >29) {
            sSPNR = sSPNR.substring(0,29);
        }
        String HD_BT=intent1.getStringExtra("SSPBT");
        sSPBT = emojiUtils.UnfilterEmoji(HD_BT);

        // The title is capped the same way at 19 characters, so a 25-character title keeps its
        // first 19.
        if (sSPBT.length() > 19) {
            sSPBT = sSPBT.substring(0,19);
        }


        tP = intent1.getStringExtra("TP");
        String HDBH = intent1.getStringExtra("sspbh");

        String type = intent1.getStringExtra("type");

        // Type "1" selects the app_hdfx page with the value as HDBH. Any other type selects
        // app_sspfx with the same "sspbh" value passed as SSPBH.
        if (type.equals("1")) {
            url = "http://www.property-service.example:8099/property/app/app_hdfx?HDBH=" + HDBH;// 活动的具体分享网页地址

        }else {
            url = "http://www.property-service.example:8099/property/app/app_sspfx?SSPBH=" + HDBH;

        }
        // The cancel button only closes the screen and shares nothing.
        findViewById(R.id.fenxquxiao).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The project number XMBH stored in the "userdata" preferences names the server folder
        // that holds the image.
        HashMap<String, String> bySp = SharePerefenceUtils.getBySp(this, "userdata", "XMBH");
        String xmbh = bySp.get("XMBH");
        // The image is built once here and reused by all four buttons. Its address is the upload
        // folder, then xmbh, then "/", then the "TP" extra.
        final UMImage   image=new UMImage(this,"http://www.property-service.example:8080/property/uploadFiles/uploadImgs/"+xmbh+"/"+tP);

        findViewById(R.id.weix).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The WeChat and Moments shares always attach the image, even when tP is empty.
                new ShareAction(FenxActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                        .withMedia(image)
                        .withText(sSPNR).withTitle(sSPBT)
                        .withTargetUrl(url).share();
            }
        });

        findViewById(R.id.pyquan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                new ShareAction(FenxActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                        .withMedia(image)
                        .withText(sSPNR).withTitle(sSPBT)
                        .withTargetUrl(url).share();
            }
        });

        findViewById(R.id.qq).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // When the image name is empty, the image address would end at the bare folder. In
                // that case the QQ share carries only the link, text and title.
                if (tP.equals("")) {
                    new ShareAction(FenxActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                            .withTargetUrl(url)

                            .withText(sSPNR).withTitle(sSPBT)
                            .share();
                }else {

                    new ShareAction(FenxActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                            .withTargetUrl(url)
                            .withMedia(image)
                            .withText(sSPNR).withTitle(sSPBT)
                            .share();
                }
            }
        });
        //手机QQ空间分享
        findViewById(R.id.qqkj).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // QZone uses the same rule as QQ: the image is attached only when tP is non-empty.
                if (tP.equals("")) {
                    new ShareAction(FenxActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                            .withTargetUrl(url)

                            .withText(sSPNR).withTitle(sSPBT)

                            .share();
                }else {
                    new ShareAction(FenxActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                            .withTargetUrl(url)
                            .withText(sSPNR).withTitle(sSPBT)
                            .withMedia(image)
                            .share();
                }
            }
        });
    }


    /**
     * Because this is a field initializer, it is set when the activity is constructed, before
     * onCreate wires the buttons that pass it to setCallback. Each toast starts with the platform
     * name.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(FenxActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(FenxActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(FenxActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };


    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            new ShareAction(FenxActivity.this).setPlatform(share_media).setCallback(umShareListener)
                    .withText("多平台分享")
                    .share();
        }
    };



    /**
     * Results returned to this activity are handed to UMShareAPI after the default handling, so
     * the SDK can complete the shares started here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**友盟分享**/
        UMShareAPI umShareAPI = UMShareAPI.get( this );
        umShareAPI.onActivityResult( requestCode, resultCode, data);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fenx, menu);
        // Returning true lets the inflated fenx menu be displayed.
        return true;
    }

}
