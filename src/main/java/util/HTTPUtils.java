package util;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class HTTPUtils {
	/**
	 * POSTs params as form fields to url; the answer or the error goes to listener on the main
	 * thread. Not retried, as most of these requests change data on the server.
	 */
	public static void postVolley(String url, final Map<String, String> params, VolleyListener listener) {
		StringRequest request = new StringRequest(Request.Method.POST, url, listener, listener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		MyVolley.getRequestQueue().add(request);
	}
}
