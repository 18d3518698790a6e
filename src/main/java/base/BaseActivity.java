/*
 * Base activity that locks the screen to portrait and loads the values stored under ZHSJH and
 * JIAMI in the userdata preferences into public fields for subclasses.
 */
package base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;

import com.pridarix.R;

import java.util.HashMap;

import util.SharePerefenceUtils;

/**
 * 基础Activity，单独取出SP的账号密码信息
 */
public class BaseActivity extends Activity {
	/**
	 * Set in onCreate, so subclasses can read them only after super.onCreate has run.
	 */
	public String phone;
	public String dlmm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//读取保存的账号和密码
		HashMap<String, String> usLoginData = SharePerefenceUtils.getBySp(this, "userdata", "ZHSJH", "JIAMI");
	    phone=usLoginData.get("ZHSJH");
	    dlmm=usLoginData.get("JIAMI");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.base, menu);
		return true;
	}

}
