/*
 * Tries each pattern in turn against the trimmed text and returns the first date that consumes the
 * whole string.
 */
package com.mivorio.dev22397.app21851;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the date text of a feed item: RFC 822 (RSS pubDate), ISO 8601 (Atom) or a bare year.
 */
public class DateParser {

	private static final String[] PATTERNS = {
		"EEE, d MMM yyyy HH:mm:ss Z",
		"EEE, d MMM yyyy HH:mm Z",
		"d MMM yyyy HH:mm:ss Z",
		"d MMM yyyy HH:mm Z",
		"EEE, d MMM yyyy",
		"d MMM yyyy",
		"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
		"yyyy-MM-dd'T'HH:mm:ssXXX",
		"yyyy-MM-dd'T'HH:mmXXX",
		"yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd",
		"yyyy"
	};

	/**
	 * Returns null when the text is null, empty or in none of the known forms, so the caller can
	 * show the raw text instead.
	 */
	public static Date parse(final String text)
	{
		if (text == null)
		{
			return null;
		}
		final String trimmed = text.trim();
		if (trimmed.length() == 0)
		{
			return null;
		}
		for (String pattern : PATTERNS)
		{
			// A fresh formatter is made per pattern and call, since SimpleDateFormat keeps state
			// while parsing. Locale.US reads English names such as Tue or Jun whatever the device
			// language.
			final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Strict parsing rejects out-of-range fields, so a month of 13 fails instead of
			// rolling into the next year.
			format.setLenient(false);
			final ParsePosition position = new ParsePosition(0);
			final Date date = format.parse(trimmed, position);
			// The whole text must be consumed, so "2003-06-10" does not pass as the year 2003.
			if (date != null && position.getIndex() == trimmed.length())
			{
				return date;
			}
		}
		return null;
	}
}
