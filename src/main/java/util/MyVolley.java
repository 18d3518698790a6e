/*
 * init must run before the first getRequestQueue call, which HTTPUtils makes for each request.
 * Calling init again replaces the queue.
 */
package util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue, made in Application.onCreate.
 */
public class MyVolley {
	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("MyVolley not initialized");
		}
		return mRequestQueue;
	}
}
