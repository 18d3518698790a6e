// Stand-in for the push SDK's log helper, written for this project: d(tag, msg) writes a debug line.
package com.baidu.frontia.base.a.a;

public class a {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
