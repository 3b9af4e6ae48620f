package com.lorrinor.dcodp2p.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses ISO 8601 times such as "2024-05-01T10:20:30.123Z" or "2024-05-01T10:20:30+08:00".
 */
public class ISO8601 {

	/**
	 * Accepts "Z", "+hh:mm" or "+hhmm" and drops any fraction of a second. Throws ParseException
	 * on input that does not match.
	 */
	public static Date toDate(String iso8601) throws ParseException {
		String s = iso8601.replaceFirst("Z$", "+0000")
				.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2")
				.replaceFirst("\\.\\d+", "");
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(s);
	}
}
