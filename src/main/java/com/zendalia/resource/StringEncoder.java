package com.zendalia.resource;

public final class StringEncoder {

	private StringEncoder() {

	}

	// Writes each non-ASCII character as a JSON escape (backslash, u, four hex
	// digits): the request content stays the same JSON, and is ASCII, so that
	// it gives the same bytes on every device.
	public static String encode(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < 0x80) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
