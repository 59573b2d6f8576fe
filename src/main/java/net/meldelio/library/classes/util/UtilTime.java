package net.meldelio.library.classes.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class UtilTime {
	private static final String TAG = UtilTime.class.getName();
	/** The date format of the store server and the config files. */
	public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Turns a server date such as "2024-01-15" into pattern ("dd.MM.yyyy" gives "15.01.2024").
	 * A date that does not parse is returned as it is; null gives "".
	 */
	public static String getFormattedDate(String date, String pattern) {
		if (date == null) {
			return "";
		}
		try {
			SimpleDateFormat in = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
			in.setLenient(false);
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(in.parse(date));
		} catch (ParseException e) {
			MyLog.d(TAG, "unknown date format: " + date);
			return date;
		}
	}
}
