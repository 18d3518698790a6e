package util;

import android.util.Base64;

public class BASE64Util {
	/** Base64 of bytes on one line (no line breaks). */
	public static String encryptBASE64Byte(byte[] bytes) throws Exception {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
