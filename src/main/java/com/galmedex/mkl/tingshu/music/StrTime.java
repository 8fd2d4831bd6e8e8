/*
 * Static helpers that turn a millisecond count into an m:ss string, plus checks for blank text and
 * for strings that parse as an int.
 */
package com.galmedex.mkl.tingshu.music;

import com.galmedex.mkl.tingshu.util.WebTools;

public class StrTime {
	/**
	 * Minutes are not padded and seconds get a leading zero below 10: 65000 gives "1:05", and
	 * 600000 gives "10:00".
	 */
	public static String gettim(int durctions) {
		String times = "";
		int mintue = durctions / 1000 / 60; // 将毫秒转换成分钟数
		// 剩余的秒数
		int second = (durctions - mintue * 60 * 1000) / 1000;
		if (second < 10) {
			times = mintue + ":0" + second;
		} else {
			times = mintue + ":" + second;
		}
		return times;
	}

	/**
	 * Same formatting as gettim, but from a string parsed by WebTools.paserInt; if that throws
	 * NumberFormatException, "00:00" is returned.
	 */
	public static String getTime(String durction) {
		
		String times = "";
		try {
			int durctions = WebTools.paserInt(durction);
			int mintue = durctions / 1000 / 60; // 将毫秒转换成分钟数
			// 剩余的秒数
			int second = (durctions - mintue * 60 * 1000) / 1000;
			if (second < 10) {
				times = mintue + ":0" + second;
			} else {
				times = mintue + ":" + second;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			times="00:00";
		}
		return times;
	}

	// 判断是否为空值
	public static boolean isBlank(String input) {
		// Null or "" is blank, and so is any string made only of spaces, tabs, CR or LF; any other
		// character makes it non-blank.
		boolean result = true;
		if (null != input && !"".equals(input)) {
			int len = input.length();
			for (int i = 0; i < len; i++) {
				char c = input.charAt(i);
				if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	public static boolean isnumber(String number) {
		// True only when Integer.parseInt succeeds, so null, decimals and values outside the int
		// range all give false.
		boolean result = true;
		try {
			Integer.parseInt(number);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
