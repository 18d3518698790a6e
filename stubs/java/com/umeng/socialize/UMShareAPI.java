// Stand-in for the share SDK's entry point, written for this project. ShareAction reports its result
// as soon as Android has taken the share intent, so no platform answer comes back here later.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/** Nothing is pending: every share was reported when it was handed over. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
