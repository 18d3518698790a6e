package util;

/**
 * Keeps characters outside the BMP (emoji), which the server's text columns cannot hold, as plain
 * text: each becomes "[e" + its code point in lower-case hex + "]", and a literal "[e" becomes
 * "[e]", so that UnfilterEmoji(filterEmoji(s)) is s exactly.
 */
public class emojiUtils {
	public static String filterEmoji(String source) {
		if (source == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < source.length();) {
			int cp = source.codePointAt(i);
			if (cp > 0xFFFF) {
				sb.append("[e").append(Integer.toHexString(cp)).append(']');
			} else if (source.startsWith("[e", i)) {
				sb.append("[e]");
				i++;
			} else {
				sb.append((char) cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/** Turns filterEmoji's escapes back; any other text comes back unchanged. */
	public static String UnfilterEmoji(String source) {
		if (source == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < source.length()) {
			int end = source.startsWith("[e", i) ? source.indexOf(']', i) : -1;
			if (end != -1) {
				String hex = source.substring(i + 2, end);
				if (hex.length() == 0) {
					sb.append("[e");
					i = end + 1;
					continue;
				}
				if (hex.length() <= 6 && hex.matches("[0-9a-f]+")) {
					int cp = Integer.parseInt(hex, 16);
					if (cp > 0xFFFF && cp <= Character.MAX_CODE_POINT && hex.equals(Integer.toHexString(cp))) {
						sb.appendCodePoint(cp);
						i = end + 1;
						continue;
					}
				}
			}
			sb.append(source.charAt(i++));
		}
		return sb.toString();
	}
}
