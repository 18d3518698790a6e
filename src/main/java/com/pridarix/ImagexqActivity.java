/*
 * Shows a swipeable gallery of up to four images whose file names arrive as the intent extras TP0
 * to TP3. onCreate collects the non-empty names in order into imagelist, then sets MyPagerAdapter,
 * which builds one image page per entry, and opens the page given by TPtype.
 */
package com.pridarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import util.SharePerefenceUtils;
import util.UILUtils;

/**
 * 图片详情
 */
public class ImagexqActivity extends Activity {

	private ViewPager pager;
	private String xmbh;
	private ArrayList<String> imagelist = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagexq);
		
		HashMap<String, String> bySp = SharePerefenceUtils.getBySp(this, "userdata", "ZHSJH","XMBH", "ZHTXURL");
		xmbh = bySp.get("XMBH");
		
		
		MyPagerAdapter adapter = new MyPagerAdapter();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		Intent intent = getIntent();
		
		String tp0 = intent.getStringExtra("TP0");
		// Null or empty names are skipped, so imagelist is compacted: if TP0 is empty, TP1 becomes
		// page 0.
		if (tp0!=null&&!tp0.equals("")) {
			imagelist.add(tp0);
		}
		
		String tp1 = intent.getStringExtra("TP1");
		if (tp1!=null&&!tp1.equals("")) {
			imagelist.add(tp1);
		}
		
		String tp2 = intent.getStringExtra("TP2");
		if (tp2!=null&&!tp2.equals("")) {
			imagelist.add(tp2);
		}
		String tp3 = intent.getStringExtra("TP3");
		if (tp3!=null&&!tp3.equals("")) {
			imagelist.add(tp3);
		}
		int intExtra = intent.getIntExtra("TPtype", 0);
		pager.setAdapter(adapter);
		// TPtype indexes the compacted list, so with TP0 empty a TPtype of 1 opens the TP2 image.
		pager.setCurrentItem(intExtra);
	}
	
	class MyPagerAdapter extends PagerAdapter{

		
		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = (View) object;
			pager.removeView(view);
		}

		
		@Override
		public Object instantiateItem(View container, int position) {
			View inflate = getLayoutInflater().inflate(R.layout.imagexq, null);
			
			ImageView image_xq = (ImageView) inflate.findViewById(R.id.image_xq);
		
			// The image URL is built from the stored XMBH and the file name at this position.
			UILUtils.displayImage("http://www.server.example:8080/portal/uploadFiles/uploadImgs/"+xmbh+"/"+imagelist.get(position), image_xq);
			// The page is added here and removed in destroyItem because isViewFromObject matches
			// pages by identity with the returned view.
			pager.addView(inflate);
			
			return inflate;
		}

		@Override
		public int getCount() {
			return imagelist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
	}
	
	
	
	class MyOnPageChangeListener  implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		}

		@Override
		public void onPageSelected(int arg0) {
			
			
		}
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.imagexq, menu);
		return true;
	}

}
