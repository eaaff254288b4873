/*
 * Static string helpers for blank checks, regex validation of emails and passwords, lenient
 * integer parsing, URL scheme prefixing, capitalisation, number formatting and date re-formatting.
 * The methods keep no state and mostly stand alone. isNullOrEmpty is the shared blank test that
 * isValidEmail and isValidMobileNumber call first, so for both a whitespace-only value or the word
 * "null" counts as empty. isValidEmail and isValidPassword compile their pattern again on each
 * call.
 */
package web.technology.info.newskyvoice.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains all the Utility functions for String manipulation
 * 
 */
public abstract class StringUtils {

	private static final String	LOG_TAG		= "StringUtils";
	public static final String	EMAIL_REGEX	= "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

	public static boolean isNullOrEmpty(final String str) {
		// The string is trimmed before testing, so "   " is empty, and the comparison ignores
		// case, so " NULL " also counts as empty.
		return (str == null || str.trim().length() == 0 || str.trim().equalsIgnoreCase("null"));
	}

	public static int compareIgnoreCaseAndSpaces(String str1, String str2) {
		// Null becomes "" and only the space character is removed, so tabs remain; "New York"
		// against "newyork" gives 0.
		str1 = (str1 == null) ? "" : str1.replaceAll(" ", "");
		str2 = (str2 == null) ? "" : str2.replaceAll(" ", "");
		return str1.compareToIgnoreCase(str2);
	}

	public static boolean isValidEmail(final String str, final boolean allowEmpty) {

		// With allowEmpty a blank or "null" value passes without the regex; without it, a non-null
		// blank string goes to the pattern and fails.
		if (allowEmpty && StringUtils.isNullOrEmpty(str)) {
			return true;
		}

		final Pattern pattern = Pattern.compile(EMAIL_REGEX);
		final Matcher matcher = pattern.matcher(str);
		return matcher.matches();

	}

	public static int parseInt(final String pStr, final int start, final int end) {

		int val = 0;
		try {
			if (null == pStr) {
				return val;
			}

			// A start of -1 means the whole string is parsed; otherwise end is exclusive, so
			// ("ab12cd", 2, 4) parses "12" to 12.
			if (-1 == start) {
				val = Integer.parseInt(pStr);
			} else {
				val = Integer.parseInt(pStr.substring(start, end));
			}
		} catch (final Exception e) {

			// Non-numeric text, out-of-range indices and overflow are all logged here and 0 is
			// returned, so a result of 0 cannot tell a parsed zero from an error.
			Log.e(LOG_TAG, "parseInt() " + "pStr: " + pStr + ", Start: " + start + ", End: " + end);
		}
		return val;
	}

	public static String getFormattedURL(final String strUrl) {

		// add pre-fix if url is not starting with "http://" or "https://"
		if (strUrl.indexOf("http://") == 0 || strUrl.indexOf("https://") == 0) {
			return strUrl;
		} else if (strUrl.indexOf("://") == 0) {
			return "http" + strUrl;
		} else if (strUrl.indexOf("//") == 0) {
			return "http:" + strUrl;
		} else {
			return "http://" + strUrl;
		}
	}

	public static String firstLetterToUpperCase(String strSource) {
		String strUpperCaseFirstLetter = "";

		if (strSource == null) {
			strSource = "";
		}

		// Every character after the first is lowered, so "hELLO wORLD" becomes "Hello world"; a
		// null or empty input gives "".
		for (int iCount = 0; iCount < strSource.length(); iCount++) {
			if (iCount == 0) {
				// Uppercase first letter
				strUpperCaseFirstLetter += Character
						.toUpperCase(strSource.charAt(iCount));
			} else {
				// Lowercase all other letters
				strUpperCaseFirstLetter += Character
						.toLowerCase(strSource.charAt(iCount));
			}
		}
		return strUpperCaseFirstLetter;
	}

	/**
	 * Function to validate a Mobile phone number
	 * 
	 * @param strMobilePhoneNo
	 * @param requirePlusPrefix whether the number must start with "+"
	 * @param minLength minimum length of the trimmed number
	 * @return false for an empty number
	 */
	public static boolean isValidMobileNumber(
			String strMobilePhoneNo, boolean requirePlusPrefix, int minLength) {
		if (isNullOrEmpty(strMobilePhoneNo)) {
			return false;
		}
		// Now string is not null, trim it
		strMobilePhoneNo = strMobilePhoneNo.trim();
		// Trimming happens before the prefix and length checks, so surrounding spaces neither
		// count toward minLength nor hide a leading "+".
		if (requirePlusPrefix
				&& !strMobilePhoneNo.startsWith("+")) {
			// Must start with +
			return false;
		}
		return (strMobilePhoneNo.length() >= minLength);
	}

	public static boolean isSubsetOf(final Collection<String> a,
			final Collection<String> b) {
		// Each element of a is looked up with b.contains; duplicates in a are not counted
		// separately, and an empty a gives true.
		for (final String ma : a) {
			if (!b.contains(ma)) {
				return false;
			}
		}
		return true;
	}

	public static String specialCharacterEliminator(String pRawStr) {
		return pRawStr;
	}

	public static String getFormatDecimalAmount(float amount) {
		return getFormatDecimalAmount(amount, 2);
	}

	public static String getFormatDecimalAmount(float amount, int precision) {
		// Zero or negative precision truncates toward zero through the int cast, so 3.99f gives
		// "3"; otherwise 3.456f with precision 2 gives "3.46", using the default locale's decimal
		// separator.
		if (precision <= 0) {
			return String.format("%d", (int) amount);
		} else {
			return String.format("%1." + precision + "f", amount);
		}
	}

	public static boolean isValidPassword(final String password) {

		Pattern pattern;
		Matcher matcher;

		if (TextUtils.isEmpty(password)) {
			return false;
		}
		int passwordEntry = password.length();

		// The lookaheads require at least one digit, one lower-case letter, one upper-case letter
		// and one of the listed symbols, and the match then consumes 8 to 20 characters.
		final String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@!^#&*()<>/?\\[\\]\\{\\}$%]).{8,20})";

		pattern = Pattern.compile(PASSWORD_PATTERN);
		matcher = pattern.matcher(password);

		if (matcher.find()) {
			Log.i(StringUtils.class.getSimpleName(), "isValidPAssword : true");
			return true;
		} else {
			Log.i(StringUtils.class.getSimpleName(), "isValidPAssword : false");
			return false;
		}
	}


	/**
	 * Function to format date from one format to another
	 *
	 * @param dateInputString
	 * @param inputPattern
	 * @param outputPattern
	 * @return
	 * @throws ParseException
	 */
	public static String formatDate(String dateInputString, String inputPattern,
									String outputPattern) throws ParseException {

		// Both formats use the default locale; text the input pattern cannot parse raises
		// ParseException to the caller.
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

		Date date = inputFormat.parse(dateInputString);
		return outputFormat.format(date);

	}

}
