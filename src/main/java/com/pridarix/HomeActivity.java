/*
 * Start screen that first requests banner images and then, after three seconds, decides where the
 * user goes. If the stored "ifdenglu" flag in the "userdata" preferences is empty, it opens
 * LoginActivity. Otherwise denglu logs in again using the stored account and encrypted password.
 * On success it saves the returned profile to the same preferences, calls connect with the
 * returned token to reach the Rong IM server, and opens MainActivity. A network error, a refused
 * login, a JSON parsing error or having no connection each lead to LoginActivity. After
 * navigating, the screen finishes itself. The Back key is swallowed while this screen is shown.
 */
package com.pridarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.Toast;

import application.tourismapp;

import com.android.volley.VolleyError;

import io.rong.imlib.RongIMClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;

public class HomeActivity extends Activity {

    private String userid = "demo_user";
    private String password = "PASSWORD_PLACEHOLDER";

    private ImageView imageView1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		imageView1= (ImageView) findViewById(R.id.imageView1);
		// The banner request starts before the delay, so it runs during the three-second wait.
		httpimage();

		// Posting through the image view runs the login check on the main thread 3000 ms later.
		imageView1.postDelayed(new Runnable() {
			@Override
			public void run() {
				testGetCurrentUser();

			}
		},3000);
	}


	/**
	 * 未登录时跳转登录页，否则自动登录
	 */
	private void testGetCurrentUser() {

		HashMap<String, String> bySp = SharePerefenceUtils.getBySp( HomeActivity.this, "userdata", "ifdenglu");
		String tenglu = bySp.get( "ifdenglu" );
		Intent intent = null;
		// An empty flag means no saved login. In the other branch, intent stays null because
		// denglu navigates from its own callbacks.
		if (tenglu.equals( "" )) {
			intent = new Intent( HomeActivity.this, LoginActivity.class );

		} else {
			denglu();
		}
		if(intent != null){
			startActivity( intent );
			finish();
		}

	}

	private void denglu() {
		/**登录*/

		boolean isNetConnected = NetUtils.isNetConnected(HomeActivity.this);
        // Without a connection, the user gets a toast and is sent to the login page.
        if (isNetConnected) {
			/**向服务器上传 的信息   */
			HashMap<String, String> bySp = SharePerefenceUtils.getBySp( this, "userdata", "XMBH", "XQMC", "ZHSJH", "OLDPASSWORD", "JIAMI");
			final String jiami = bySp.get( "JIAMI" );
			final String zhanghao = bySp.get( "ZHSJH" );
			final String mima = bySp.get( "OLDPASSWORD" );

			// 将毫秒数换成格式化的时间
			SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMddHHmmss" );
			// The timestamp has fourteen digits, running from year to seconds in local time, and
			// is sent as DQSJ.
			final String dqsj = formatter.format( new Date() );


			final Map<String, String> map = new HashMap<>();
			map.put( "USERNAME", zhanghao );
			map.put( "DLMM", jiami );
			map.put( "LOGIN_TYPE", "1" );
			map.put( "DQSJ", dqsj );
			HTTPUtils.postVolley( "http://www.property-service.example:8099/property/app/app_login_wy", map,
					new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Any request error sends the user to manual login instead of leaving
							// them on this screen.
							startActivity( new Intent( HomeActivity.this, LoginActivity.class ) );
							finish();
						}

						@Override
						public void onResponse(String arg0) {

							try {
								// The body is URL-decoded as UTF-8 before parsing. It must be a
								// JSON array whose first object carries STATUS.
								String jsongbk = URLDecoder.decode( arg0, "utf-8" );//UTF-8转码

								JSONArray arr = new JSONArray( jsongbk );
								JSONObject object = arr.getJSONObject( 0 );
								String status = object.getString( "STATUS" );

								// STATUS "1" means the login was accepted. Any other value is
								// treated as refused.
								if (status.equals( "1" )) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put( "XMBH", object.getString( "XMBH" ) );
									map.put( "XQMC", object.getString( "XQMC" ) );
									map.put( "NAME", object.getString( "NAME" ) );
									map.put( "ROLE_TYPE", object.getString( "ROLE_TYPE" ) );
									map.put( "BM_MC", object.getString( "BM_MC" ) );
									map.put( "USERID", object.getString( "USERID" ) );
									// optString with a null default gives null when TOKEN is
									// missing. In that case nothing is stored for TOKEN, and
									// connect receives null.
									String token = object.optString( "TOKEN", null );
									if (token != null) {
										map.put( "TOKEN", object.getString( "TOKEN" ) );

									}

									// The credentials are saved again together with "ifdenglu" set
									// to "1", so the next launch logs in automatically.
									map.put( "OLDPASSWORD", mima );
									map.put( "JIAMI", jiami );
									map.put( "ZHSJH", zhanghao );
									map.put( "ifdenglu", "1" );
									SharePerefenceUtils.saveBySp( HomeActivity.this, "userdata", map );
									connect( token );

									Intent intent = new Intent( HomeActivity.this, MainActivity.class );
									// MainActivity receives an empty "type" extra.
									intent.putExtra( "type", "" );
									startActivity( intent );
									finish();
								} else {

									// After showing the server's ERROR text, this clears
									// "ifdenglu" and "touxiang", so the next launch opens the
									// login page directly.
									ToastUtils.show( HomeActivity.this, object.getString( "ERROR" ) );
									HashMap<String, String> map3 = new HashMap<String, String>();
									map3.put( "ifdenglu", "" );
									map3.put( "touxiang", "" );
									SharePerefenceUtils.saveBySp( HomeActivity.this, "userdata", map3 );
									Intent intent = new Intent( HomeActivity.this, LoginActivity.class );
									startActivity( intent );
									finish();

								}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								// If the reply cannot be parsed as the expected JSON, the user is
								// sent to manual login.
								e.printStackTrace();
								startActivity( new Intent( HomeActivity.this, LoginActivity.class ) );
								finish();
							}

						}
					} );


        } else {
			ToastUtils.show( HomeActivity.this, "请连接网络" );
			startActivity( new Intent( HomeActivity.this, LoginActivity.class ) );
			finish();
		}



	}
	/**
	 * 获取滚动图片
	 */
	private void httpimage() {
		boolean isNetConnected = NetUtils.isNetConnected(HomeActivity.this);
		// With no network, only a toast is shown and the layout's image stays in place.
		if (isNetConnected) {

			HashMap<String,String > bySp = SharePerefenceUtils.getBySp( this, "userdata", "XMBH", "ZHSJH" );

			// 将毫秒数换成格式化的时间
			/**向服务器上传 的信息   */
			SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMddHHmmss" );
			String dqsj = formatter.format( new Date());
			Map<String , String > map = new HashMap<String , String >(  );
			final String xmbh = bySp.get( "XMBH" );
			map.put( "XMBH" , xmbh );
			// The stored phone number ZHSJH is sent as WYSJH, and GGLX "1" selects the image type.
			map.put( "WYSJH" , bySp.get( "ZHSJH" ) );
			map.put( "GGLX" , "1" );
			map.put( "DQSJ" , dqsj );
			HTTPUtils.postVolley( "http://www.property-service.example:8099/property/app/app_add_pic", map, new VolleyListener() {
				// A failed request changes nothing on screen.
				@Override
				public void onErrorResponse(VolleyError arg0) {

				}

				@Override
				public void onResponse(String arg0) {
					try {
						String jsongbk=URLDecoder.decode( arg0,"utf-8");//UTF-8转码
						JSONArray arr = new JSONArray(jsongbk);
						JSONObject obj = arr.getJSONObject(0);

						String  STATUS=obj.getString("STATUS");
						if (STATUS.equals("1")) {
							JSONArray data = obj.getJSONArray( "DATA" );
							// Every DATA entry is loaded into the same imageView1 in turn. The
							// address is the upload folder plus XMBH plus the TPDZ name.
							for (int i = 0; i< data.length(); i++) {
								JSONObject data1 = data.getJSONObject( i );
								String TPDZ = data1.getString( "TPDZ" );

								UILUtils.displayImage( "http://www.property-service.example:8080/property/uploadFiles/uploadImgs/"+xmbh+"/"+TPDZ,imageView1 );

							}


						}else {
							// Any STATUS other than "1" only shows the server's ERROR text.
							ToastUtils.show( HomeActivity.this, obj.getString( "ERROR" ) );

						}


					} catch (UnsupportedEncodingException e) {

						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} );
		}else{
			ToastUtils.show( HomeActivity.this, "请连接网络" );

		}
	}

	@Override  //是按键的一个事件  （用Back键的时候就会这个方法）
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Returning true consumes Back, so the user cannot leave this screen while the delay
			// and login are still running.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			} else
			return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	private void connect(String token) {

        // The connection is made only when the package name equals the name returned by
        // tourismapp.getCurProcessName.
        if (getApplicationInfo().packageName.equals(tourismapp.getCurProcessName(getApplicationContext()))) {

            /**
             * 建立与服务器的连接
             */
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {

                    Log.d("LoginActivity", "--onTokenIncorrect");
                }

                /**
                 * 连接融云成功
                 * @param userid 当前 token 对应的用户 id
                 */
                @Override
                public void onSuccess(String userid) {

                    Log.d("LoginActivity", "--onSuccess" + "---" + userid);
                    // The success toast appears in addition to the log line; incorrect-token
                    // events are only logged.
                    Toast.makeText( HomeActivity.this,"连接成功" , Toast.LENGTH_SHORT ).show();
                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
						Toast.makeText( HomeActivity.this,"连接失败" , Toast.LENGTH_SHORT ).show();
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }

    }

}
