/*
 * Checks text against phone, e-mail and post-code patterns; each check returns false for null.
 */
package com.dorvebex.utils;

import java.util.regex.Pattern;

public class RegexUtils {

	/**
	 * For example, "13800000000" matches, while "12800000000" and any 10-digit number do not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private static final Pattern ZIP = Pattern.compile("^\\d{6}$");

	/** A mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean isMobileNO(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	/** A post code: six digits. */
	public static boolean isZipNO(String text) {
		return text != null && ZIP.matcher(text).matches();
	}
}
