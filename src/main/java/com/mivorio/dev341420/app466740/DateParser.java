package com.mivorio.dev341420.app466740;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Parses the dates that feeds and track lists give. */
final class DateParser {

	/**
	 * Tried in this order: RFC 822 with and without the weekday and with a numeric or named zone,
	 * ISO 8601 date and time, a plain date, and a bare year.
	 */
	private static final String[] FORMATS = {
		"EEE, dd MMM yyyy HH:mm:ss Z",
		"EEE, dd MMM yyyy HH:mm:ss zzz",
		"dd MMM yyyy HH:mm:ss Z",
		"dd MMM yyyy HH:mm:ss zzz",
		"EEE, dd MMM yyyy HH:mm Z",
		"yyyy-MM-dd'T'HH:mm:ssXXX",
		"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
		"yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd",
		"yyyy"
	};

	private DateParser() {
	}

	/** The date, or null when the text is null or in none of the forms above. */
	static Date parse(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		for (String format : FORMATS) {
			SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
			parser.setLenient(true);
			// The whole text must be used, so "2015-03-04" is not read as the year 2015.
			ParsePosition position = new ParsePosition(0);
			Date date = parser.parse(value, position);
			if (date != null && position.getIndex() == value.length()) {
				return date;
			}
		}
		return null;
	}
}
