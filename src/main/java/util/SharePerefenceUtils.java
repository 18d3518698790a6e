package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes string values in a named SharedPreferences file.
 */
public class SharePerefenceUtils {
	/** Values of the keys in file; a key never saved reads as "". */
	public static HashMap<String, String> getBySp(Context context, String file, String... keys) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : keys) {
			map.put(key, sp.getString(key, ""));
		}
		return map;
	}

	public static void saveBySp(Context context, String file, Map<String, String> data) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> e : data.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		editor.commit();
	}
}
