package util;

import com.android.volley.Response;

/**
 * One callback object for both outcomes of a Volley string request.
 */
public abstract class VolleyListener implements Response.Listener<String>, Response.ErrorListener {
}
