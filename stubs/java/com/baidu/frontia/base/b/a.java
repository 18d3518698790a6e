// Stand-in for the push SDK's network helper, written for this project: b(Context) tells whether the
// network is reachable, from ConnectivityManager.
package com.baidu.frontia.base.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class a {
	public static boolean b(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
