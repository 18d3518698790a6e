/*
 * Produces MD5 digests as lower-case hex. The hex helper is also used by SHA in the same package.
 */
package util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/** Lower-case hex of the MD5 of buffer. */
	public static String getMessageDigest(byte[] buffer) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(buffer));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Each byte gives two digits, high nibble first. Masking with 0xf drops sign
			// extension, so byte -1 yields "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
