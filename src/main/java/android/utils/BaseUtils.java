/*
 * Collects static helpers for null-tolerant strings, lenient number and boolean parsing with
 * fallbacks, duration formatting, URL encoding, lowercase hex encoding and clipboard text.
 */
package android.utils;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

@SuppressWarnings("static-access")
public class BaseUtils {

	public static String maskNull(String str) {
		return str == null ? "" : str;
	}

	public static boolean isEmpty(String str) {
		// Null and the empty string both count as empty; whitespace such as " " does not.
		return "".equals(maskNull(str));
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static final int toInt(Object val, int def) {
		if (val != null)
			try {
				// The value's text is trimmed first, so " 42 " gives 42, while "4.2" or "abc"
				// throws NumberFormatException and falls through to def.
				return Integer.parseInt(val.toString().trim());
			}catch (RuntimeException localRuntimeException) {
			}
		return def;
	}

	public static final long toLong(Object val, long def) {
		if (val != null) {
			try {
				return Long.parseLong(val.toString().trim());
			} catch (RuntimeException localRuntimeException) {
			}
		}
		return def;
	}

	public static final double toDouble(Object val, double def) {
		if (val != null)
			try {
				return Double.parseDouble(val.toString().trim());
			}catch (RuntimeException localRuntimeException) {
			}
		return def;
	}

	public static final String toStr(Object val, String def) {
		if (val != null)
			try {
				return val.toString().trim();
			}
			catch (RuntimeException localRuntimeException) {
			}
		return def;
	}

	public static boolean getBoolean(int value) {
		// Only positive values are true; zero and negatives are false.
		return value > 0 ? true : false;
	}

	public static boolean getBoolean(String value) {
		// Boolean.parseBoolean accepts "true" in any letter case and treats every other string as
		// false.
		return value == null ? false : Boolean.parseBoolean(value);
	}

	public static boolean getBoolean(String value, boolean defaultValue) {
		return value != null ? Boolean.parseBoolean(value) : defaultValue;
	}

	public static String escapeNull(String str, String defaultStr) {
		return str != null ? str : defaultStr;
	}

	public static String escapeNull(String str) {
		return str == null ? "" : str;
	}

	public static String escapeNull(Object str) {
		return str == null ? "" : String.valueOf(str);
	}
	
	/**
	 * 时长格式化
	 * @param time 毫秒数
	 * @return
	 */
	public static String formatDuration(long time) {
		// Worked example: 3723000 ms gives 3723 s, 62 min and 1 h, and the remainders leave 2 min
		// and 3 s, formatted as "01:02:03". 65000 ms has no hour part and gives "01:05". Hours are
		// not wrapped at 24.
		int millis = Long.valueOf(time).intValue();
		int seconds = millis / 1000;
		int minutes = seconds / 60;
		int hours = minutes / 60;
		minutes = minutes % 60;
		seconds = seconds % 60;
		StringBuffer result = new StringBuffer();
		if (hours > 0) {
			result.append(hours > 9 ? hours : "0" + hours);
			result.append(":");
		}
		result.append(minutes > 9 ? minutes : "0" + minutes);
		result.append(":").append(seconds > 9 ? seconds : "0" + seconds);
		return result.toString();
	}
	
	/**
	 * 判断是否为英文字母
	 * @param text
	 * @return
	 */
	public static boolean matchLetter(String text) {
		boolean flag = false;
		if (text != null && (!text.isEmpty())) {
			String reg = "[a-zA-Z]";
			// matches tests the whole string, so only a single ASCII letter such as "a" returns
			// true; "ab" returns false.
			flag = text.matches(reg);
		}
		return flag;
	}
	
	/**
	 * URL 编码
	 * @param src
	 * @param def
	 * @return
	 */
	public static String encodeURL(String src, String def){
		
		try {
			// Spaces become "+" and non-ASCII characters become UTF-8 %XX escapes. def is returned
			// only on UnsupportedEncodingException.
			return URLEncoder.encode(src, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		
		return def;
	}

	/**
	 * URL 解码
	 * @param src
	 * @param def
	 * @return
	 */
	public static String dencodeURL(String src, String def){
		try {
			return URLDecoder.decode(src, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		return def;
	}
	
	private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	private static char[] encodeHex(byte[] data, char[] toDigits) {
		int l = data.length;
		char[] out = new char[l << 1];
		int i = 0;
		for (int j = 0; i < l; i++) {
			// Each byte yields two characters, high nibble first, so 0xAB becomes "ab". Masking
			// before the unsigned shift keeps a negative byte from sign-extending.
			out[(j++)] = toDigits[((0xF0 & data[i]) >>> 4)];
			out[(j++)] = toDigits[(0xF & data[i])];
		}

		return out;
	}

	public static String encodeHexString(byte[] data) {
		return new String(encodeHex(data, DIGITS_LOWER));
	}
	
	@SuppressLint("NewApi")
	public static void copy(String content,Context context)
	{
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(content.trim());  
	}
	
	@SuppressLint("NewApi")
	public static String paste(Context context)
	{
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// an empty clipboard yields null
		CharSequence text = cm.getText();
		// Surrounding whitespace is trimmed, matching copy, which also trims before storing.
		return text == null ? "" : text.toString().trim();
	}
}
