/*
 * Rejects at the first failed stage, so a null, short or non-digit string returns false before any
 * substring is taken and never throws.
 */
package brasaria.android.pay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位居民身份证号校验: 地区码, 出生日期, 校验码
 */
public class Brasaria_IDCardUtil {

	// 省级行政区划代码
	private static final String[] AREA_CODES = {
		"11", "12", "13", "14", "15",
		"21", "22", "23",
		"31", "32", "33", "34", "35", "36", "37",
		"41", "42", "43", "44", "45", "46",
		"50", "51", "52", "53", "54",
		"61", "62", "63", "64", "65",
		"71", "81", "82", "91" };

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean isIDCard(String id) {
		// Requires exactly 17 digits followed by a digit or an X in either case; anything else
		// fails here.
		if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		// 地区码
		boolean area = false;
		for (String code : AREA_CODES) {
			if (code.equals(id.substring(0, 2))) {
				area = true;
				break;
			}
		}
		if (!area) {
			return false;
		}
		// 出生日期
		String birthday = id.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects impossible dates such as month 13 instead of rolling them
		// over.
		format.setLenient(false);
		try {
			Date date = format.parse(birthday);
			if (date.after(new Date()) || date.before(format.parse("19000101"))) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		// 校验码
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// For example, a weighted sum of 167 gives 167 % 11 = 2, so the last character must be 'X'
		// or 'x'.
		return CHECK_CODES[sum % 11] == Character.toUpperCase(id.charAt(17));
	}
}
