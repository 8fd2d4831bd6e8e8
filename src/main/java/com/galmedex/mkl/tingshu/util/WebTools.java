package com.galmedex.mkl.tingshu.util;

/**
 * Text helpers for values taken from JSON maps: null becomes "", anything else its text.
 */
public class WebTools {
	public static String show(Object obj) {
		return obj == null ? "" : obj.toString();
	}
	public static String show(String s) {
		return s == null ? "" : s;
	}
	public static String show(int i) {
		return String.valueOf(i);
	}
	// Same as show, for labels and picture URLs; the URL is left as given (no host added).
	public static String showEx(Object obj) {
		return show(obj);
	}
	// The int value of the text, 0 when it is not a number.
	public static int paserInt(String s) {
		try {
			// trim lets " 12 " parse to 12; null, "" and "1.5" all give 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
