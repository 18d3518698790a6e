// Stand-in for the share SDK's Weibo callback screen, written for this project: a plain Activity that
// a share app returns to; with no pending share to report it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
