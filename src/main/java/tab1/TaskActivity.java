/*
 * A four-tab task screen that swaps fragments into the frame with id order_frame and recolours the
 * tab bar to mark the selected tab. Three tabs reuse TaskcomplaintsFragment configured with types
 * "1", "2" and "3", and the fourth shows PreferentialFragment. The starting tab comes from the
 * integer in the "type" extra. On creation, the "rwzx" preference in "userdata" is reset to an
 * empty string, and back behaves like the notice screen, depending on "laiyuan".
 */
package tab1;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridarix.MainActivity;
import com.pridarix.R;

import java.util.HashMap;
import java.util.Map;

import util.SharePerefenceUtils;

public class TaskActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * All four fragments are created once in initView and reused on every tab switch, so each
	 * instance keeps its own type setting.
	 */
	private TaskcomplaintsFragment fragmenttx;
	private TaskcomplaintsFragment fragmentbx;
	private TaskcomplaintsFragment fragmentjy;
	private PreferentialFragment fragmentyh;
	private RelativeLayout mbg1;
	private RelativeLayout mbg2;
	private RelativeLayout mbg3;
	private RelativeLayout mbg4;
	private TextView mtext1;
	private TextView mtext2;
	private TextView mtext3;
	private TextView mtext4;
	private TextView mtishi1;
	private TextView mtishi2;
	private TextView mtishi3;
	private String laiyuan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		
		initTitleBar();
		
		initView();
	}
	
	private void initView() {
		// The "rwzx" value in "userdata" is overwritten with an empty string each time this screen
		// is created.
		Map<String, String> data = new HashMap<String, String>();
		data.put("rwzx", "");
		SharePerefenceUtils.saveBySp(TaskActivity.this, "userdata", data);
		
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		// An empty string makes back just finish, while any other value routes back to
		// MainActivity.
		laiyuan = intent.getStringExtra("laiyuan");
		findViewById(R.id.back).setOnClickListener(this);
		Log.e("type", type);
		
		mbg1 = (RelativeLayout)findViewById(R.id.bg1);
		mbg2 = (RelativeLayout)findViewById(R.id.bg2);
		mbg3 = (RelativeLayout)findViewById(R.id.bg3);
		mbg4 = (RelativeLayout)findViewById(R.id.bg4);
		mbg1.setOnClickListener(this);
		mbg2.setOnClickListener(this);
		mbg3.setOnClickListener(this);
		mbg4.setOnClickListener(this);
		mtext1 = (TextView)findViewById(R.id.text1);
		mtext2 = (TextView)findViewById(R.id.text2);
		mtext3 = (TextView)findViewById(R.id.text3);
		mtext4 = (TextView)findViewById(R.id.text4);
		mtishi1 = (TextView)findViewById(R.id.tishi1);
		mtishi2 = (TextView)findViewById(R.id.tishi2);
		mtishi3 = (TextView)findViewById(R.id.tishi3);
		
		fragmenttx = new TaskcomplaintsFragment();
		fragmenttx.settype("1");
		fragmentbx = new TaskcomplaintsFragment();
		fragmentbx.settype("2");
		fragmentjy = new TaskcomplaintsFragment();
		fragmentjy.settype("3");
		fragmentyh = new PreferentialFragment();
		// The "type" extra must be an integer string. It selects the first tab shown, and any
		// value other than 1, 2 or 3 opens the PreferentialFragment tab.
		int l = Integer.parseInt(type);
		setfragment(l);
	}
	
	private void initTitleBar() {
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("任务中心");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
				if (laiyuan.equals("")) {
					finish();
				}else {
		            Intent intent = new Intent(TaskActivity.this,MainActivity.class);  
		            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		            intent.putExtra("type", "");  
		            startActivity(intent); 
				}
			break;
		// The views and indices are crossed: bg4 selects index 3 (type "3" complaints fragment)
		// and bg3 selects index 4 (PreferentialFragment).
		case R.id.bg1:
			setfragment(1);
			break;
		case R.id.bg2:
			setfragment(2);
			break;
		case R.id.bg4:
			setfragment(3);
			break;
		case R.id.bg3:
			setfragment(4);
			break;
		default:
			break;
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	         switch (keyCode) {  
	         case KeyEvent.KEYCODE_BACK:  
					if (laiyuan.equals("")) {
						finish();
					}else {
			            Intent intent = new Intent(TaskActivity.this,MainActivity.class);  
			            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			            intent.putExtra("type", "");  
			            startActivity(intent); 
					}
					return true;  
	         default:  
	             return super.onKeyDown(keyCode, event);  
	         }
	 }


	/**
	 * Each branch replaces the frame's fragment, sets the chosen tab's text to white and the
	 * others to orange (0xffee6911), and gives the chosen tab an orange background while the rest
	 * become transparent.
	 */
	private void setfragment(int index) {
		if (index == 1) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.order_frame, fragmenttx);
			ft.commit();
			mtext1.setTextColor(0xffffffff);
			mtext2.setTextColor(0xffee6911);
			mtext3.setTextColor(0xffee6911);
			mtext4.setTextColor(0xffee6911);
			// bg1 and bg3 use the drawables bg_left_orange and bg_right_orange, while bg2 and bg4
			// use a plain orange fill.
			Drawable bg1 = getResources().getDrawable(R.drawable.bg_left_orange);
			mbg1.setBackgroundDrawable(bg1);
			mbg2.setBackgroundColor(0x00ffffff);
			mbg3.setBackgroundColor(0x00ffffff);
			mbg4.setBackgroundColor(0x00ffffff);
		} 
		else if (index == 2) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.order_frame, fragmentbx);
			ft.commit();
			mtext1.setTextColor(0xffee6911);
			mtext2.setTextColor(0xffffffff);
			mtext3.setTextColor(0xffee6911);
			mtext4.setTextColor(0xffee6911);
			mbg1.setBackgroundColor(0x00ffffff);
			mbg2.setBackgroundColor(0xffee6911);
			mbg3.setBackgroundColor(0x00ffffff);
			mbg4.setBackgroundColor(0x00ffffff);
		}
		else if (index == 3) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.order_frame, fragmentjy);
			ft.commit();
			mtext1.setTextColor(0xffee6911);
			mtext4.setTextColor(0xffffffff);
			mtext3.setTextColor(0xffee6911);
			mtext2.setTextColor(0xffee6911);
			mbg1.setBackgroundColor(0x00ffffff);
			mbg4.setBackgroundColor(0xffee6911);
			mbg3.setBackgroundColor(0x00ffffff);
			mbg2.setBackgroundColor(0x00ffffff);
		}else {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.order_frame, fragmentyh);
			ft.commit();
			mtext1.setTextColor(0xffee6911);
			mtext2.setTextColor(0xffee6911);
			mtext4.setTextColor(0xffee6911);
			mtext3.setTextColor(0xffffffff);
			Drawable bg2 = getResources().getDrawable(R.drawable.bg_right_orange);
			mbg1.setBackgroundColor(0x00ffffff);
			mbg2.setBackgroundColor(0x00ffffff);
			mbg4.setBackgroundColor(0x00ffffff);
			mbg3.setBackgroundDrawable(bg2);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.task, menu);
		return true;
	}

}
