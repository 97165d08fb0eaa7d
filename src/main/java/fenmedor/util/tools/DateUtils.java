/*
 * Formats, parses and shifts java.util.Date values through a set of shared FastDateFormat
 * patterns. Formatting goes through FastDateFormat, rebuilding an instance from the same pattern
 * when a different zone or locale is asked for. Parsing reads the pattern, zone and locale off a
 * FastDateFormat and hands them to a new SimpleDateFormat on each call. Date arithmetic and field
 * reads use a Calendar in the JVM default zone. The conversion helpers parse with one zone or
 * locale and then format with another. The formatDate/parseDate style methods read mutable static
 * defaults that the setters replace for every caller.
 */
package fenmedor.util.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

public final class DateUtils {

	/**
	 * Each constant below is built once at class initialisation from a pattern alone, so it keeps
	 * the JVM default zone and locale in effect at that moment; later changes to the default do
	 * not reach these instances.
	 */
	public final static FastDateFormat ISO_DATE_TIME_FORMAT = FastDateFormat
			.getInstance("yyyy-MM-dd'T'HH:mm:ss");

	public final static FastDateFormat ISO_DATE_TIME_ZONE_FORMAT = FastDateFormat
			.getInstance("yyyy-MM-dd'T'HH:mm:ssZZ");

	public final static FastDateFormat ISO_DATE_FORMAT = FastDateFormat
			.getInstance("yyyy-MM-dd");

	public final static FastDateFormat ISO_DATE_ZONE_FORMAT = FastDateFormat
			.getInstance("yyyy-MM-ddZZ");

	public final static FastDateFormat ISO_TIME_FORMAT = FastDateFormat
			.getInstance("'T'HH:mm:ss");

	public final static FastDateFormat ISO_TIME_ZONE_FORMAT = FastDateFormat
			.getInstance("'T'HH:mm:ssZZ");

	public final static FastDateFormat ISO_TIME_NO_T_FORMAT = FastDateFormat
			.getInstance("HH:mm:ss");

	public final static FastDateFormat ISO_TIME_NO_T_ZONE_FORMAT = FastDateFormat
			.getInstance("HH:mm:ssZZ");

	/**
	 * Fixed to Locale.US so the EEE and MMM names are always English, whatever the default locale.
	 */
	public final static FastDateFormat SMTP_DATETIME_FORMAT = FastDateFormat
			.getInstance("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

	public final static FastDateFormat DATESTAMP_FORMAT = FastDateFormat
			.getInstance("yyyyMMdd");

	public final static FastDateFormat DATETIMESTAMP_FORMAT = FastDateFormat
			.getInstance("yyyyMMddHHmmss");

	public final static FastDateFormat SIMPLE_DATETIME_FORMAT = FastDateFormat
			.getInstance("yyyy-MM-dd HH:mm:ss");

	public final static FastDateFormat ASN1_GENERALIZEDTIME_FORMAT = FastDateFormat
			.getInstance("yyyyMMddHHmmssZ");

	public final static FastDateFormat ASN1_UTCTIME_FORMAT = FastDateFormat
			.getInstance("yyMMddHHmmssZ");

	public final static FastDateFormat OTHER_DATE_1_FORMATE = FastDateFormat
			.getInstance("yyyy/MM/dd");

	public final static FastDateFormat OTHER_DATE_2_FORMATE = FastDateFormat
			.getInstance("yyyy|MM|dd");

	/**
	 * Mutable static defaults shared by every caller; a setter changes the result of the matching
	 * formatX/parseX method for all later calls.
	 */
	private static FastDateFormat defaultDateFormat = ISO_DATE_FORMAT;

	private static FastDateFormat defaultTimeFormat = ISO_TIME_NO_T_FORMAT;

	private static FastDateFormat defaultTimeZoneFormat = ISO_TIME_NO_T_ZONE_FORMAT;

	private static FastDateFormat defaultDateTimeFormat = SIMPLE_DATETIME_FORMAT;

	private static FastDateFormat defaultDateTimeZoneFormat = ISO_DATE_TIME_ZONE_FORMAT;

	/**
	 * The pattern gets the default zone and locale, so the output is in local time.
	 */
	public static String format(Date date, String pattern) {
		FastDateFormat fdf = FastDateFormat.getInstance(pattern);
		return format(date, fdf);
	}

	public static String format(Date date, FastDateFormat dateFormat,
			TimeZone tz) {
		// Rebuilds only when the zone differs, so a matching zone reuses the given instance
		// unchanged.
		if (dateFormat.getTimeZone().equals(tz)) {
			return format(date, dateFormat);
		} else {
			// Keeps this format's locale.
			return internalFormat(date, dateFormat, tz, dateFormat.getLocale());
		}
	}

	public static String format(Date date, FastDateFormat dateFormat,
			Locale locale) {
		if (dateFormat.getLocale().equals(locale)) {
			return format(date, dateFormat);
		} else {
			// Keeps this format's zone.
			return internalFormat(date, dateFormat, dateFormat.getTimeZone(), locale);
		}
	}

	public static String format(Date date, FastDateFormat dateFormat,
			TimeZone tz, Locale locale) {
		// Both zone and locale must match to skip the rebuild; a difference in either one goes
		// through internalFormat with both values supplied.
		if (dateFormat.getTimeZone().equals(tz)
				&& dateFormat.getLocale().equals(locale)) {
			return format(date, dateFormat);
		} else {
			return internalFormat(date, dateFormat, tz, locale);
		}
	}

	private static String internalFormat(Date date, FastDateFormat dateFormat,
			TimeZone tz, Locale locale) {
		// Copies only the pattern, so the zone and locale passed in replace those of dateFormat.
		FastDateFormat fdf = FastDateFormat.getInstance(dateFormat.getPattern(), tz,
				locale);
		return format(date, fdf);
	}

	public static String format(Date date, FastDateFormat dateFormat) {
		return dateFormat.format(date);
	}

	/**
	 * Uses the default zone and locale, so field reads and additions below follow local calendar
	 * rules, including daylight-saving shifts.
	 */
	private static Calendar getCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * Calendar.add carries overflow into larger fields; for example, adding 1 month to 31 January
	 * gives the last day of February, and adding 25 hours to 23:00 lands at 00:00 two days on.
	 */
	private static Date addDatePeriod(Date date, int field, int num) {
		Calendar calendar = getCalendar(date);
		calendar.add(field, num);
		return calendar.getTime();
	}

	public static Date addYear(Date date, int num) {
		return addDatePeriod(date, Calendar.YEAR, num);
	}

	public static Date addMonth(Date date, int num) {
		return addDatePeriod(date, Calendar.MONTH, num);
	}

	public static Date addDay(Date date, int num) {
		return addDatePeriod(date, Calendar.DAY_OF_MONTH, num);
	}

	public static Date addHour(Date date, int num) {
		return addDatePeriod(date, Calendar.HOUR_OF_DAY, num);
	}

	public static Date addMinute(Date date, int num) {
		return addDatePeriod(date, Calendar.MINUTE, num);
	}

	public static Date addSecond(Date date, int num) {
		return addDatePeriod(date, Calendar.SECOND, num);
	}

	public static Date addMilliSecon(Date date, int num) {
		return addDatePeriod(date, Calendar.MILLISECOND, num);
	}

	public static int get(Date date, int field) {
		return getCalendar(date).get(field);
	}

	public static int getYear(Date date) {
		return get(date, Calendar.YEAR);
	}

	/**
	 * Zero-based as in Calendar: January is 0 and December is 11.
	 */
	public static int getMonth(Date date) {
		return get(date, Calendar.MONTH);
	}

	public static int getDay(Date date) {
		return get(date, Calendar.DATE);
	}

	/**
	 * Calendar numbering: 1 is Sunday through 7 for Saturday.
	 */
	public static int getDayOfWeek(Date date) {
		return get(date, Calendar.DAY_OF_WEEK);
	}

	public static int getHour(Date date) {
		return get(date, Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date date) {
		return get(date, Calendar.MINUTE);
	}

	public static int getSecond(Date date) {
		return get(date, Calendar.SECOND);
	}

	public static int getMilliSecond(Date date) {
		return get(date, Calendar.MILLISECOND);
	}

	/**
	 * Returns {year, month (0-based), day of month, hour (0-23), minute, second}; milliseconds are
	 * dropped.
	 */
	public static int[] getDateData(Date date) {
		int[] res = new int[6];
		Calendar calendar = getCalendar(date);
		res[0] = calendar.get(Calendar.YEAR);
		res[1] = calendar.get(Calendar.MONTH);
		res[2] = calendar.get(Calendar.DATE);
		res[3] = calendar.get(Calendar.HOUR_OF_DAY);
		res[4] = calendar.get(Calendar.MINUTE);
		res[5] = calendar.get(Calendar.SECOND);
		return res;
	}

	/**
	 * Month is zero-based, so getDate(2024, 0, 5) is 5 January 2024 at 00:00:00.000 in the default
	 * zone.
	 */
	public static Date getDate(int year, int month, int date) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field first; without it the hour, minute, second and millisecond
		// would come from the current time.
		calendar.clear();
		calendar.set(year, month, date);
		return calendar.getTime();
	}

	/**
	 * Same as getDate, but the fields are read in UTC, so the instant does not depend on the JVM
	 * default zone.
	 */
	public static Date getUTCDate(int year, int month, int date) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(year, month, date);
		return calendar.getTime();
	}

	public static Date getDate(int year, int month, int date, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, date, hour, minute);
		return calendar.getTime();
	}

	public static Date getUTCDate(int year, int month, int date, int hour,
			int minute) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(year, month, date, hour, minute);
		return calendar.getTime();
	}

	public static Date getDate(int year, int month, int date, int hour,
			int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, date, hour, minute, second);
		return calendar.getTime();
	}

	public static Date getUTCDate(int year, int month, int date, int hour,
			int minute, int second) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(year, month, date, hour, minute, second);
		return calendar.getTime();
	}

	/**
	 * Uses the current default zone and locale, not those fixed inside any constant.
	 */
	public static Date parse(String dateStr, String pattern)
			throws ParseException {
		return internalParse(dateStr, pattern, TimeZone.getDefault(),
				Locale.getDefault());
	}

	/**
	 * Only the zone is overridden; the pattern and locale come from dateFormat.
	 */
	public static Date parse(String dateStr, FastDateFormat dateFormat, TimeZone tz)
			throws ParseException {
		return internalParse(dateStr, dateFormat.getPattern(), tz,
				dateFormat.getLocale());
	}

	public static Date parse(String dateStr, FastDateFormat dateFormat, Locale locale)
			throws ParseException {
		return internalParse(dateStr, dateFormat.getPattern(),
				dateFormat.getTimeZone(), locale);
	}

	public static Date parse(String dateStr, FastDateFormat dateFormat,
			TimeZone tz, Locale locale) throws ParseException {
		return internalParse(dateStr, dateFormat.getPattern(), tz, locale);
	}

	public static Date parse(String dateStr, FastDateFormat dateFormat)
			throws ParseException {
		return internalParse(dateStr, dateFormat.getPattern(),
				dateFormat.getTimeZone(), dateFormat.getLocale());
	}

	/**
	 * A new SimpleDateFormat is made on each call, so no parser instance is shared between
	 * callers. SimpleDateFormat.parse(String) throws ParseException when no prefix of the text
	 * matches the pattern.
	 */
	private static Date internalParse(String dateStr, String pattern, TimeZone tz,
			Locale locale) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
		sdf.setTimeZone(tz);
		return sdf.parse(dateStr);
	}

	/**
	 * Parses and formats with the same format, zone and locale, so the text is read and written
	 * back in that format's own zone.
	 */
	public static String convertTimZone(String dateStr, FastDateFormat dateFormat)
			throws ParseException {
		return format(parse(dateStr, dateFormat), dateFormat);
	}

	/**
	 * A null zone on either side means the current JVM default. For example, "2024-01-05 12:00:00"
	 * read from UTC and written to GMT+01:00 comes out as "2024-01-05 13:00:00".
	 */
	public static String convertTimZone(String dateStr, FastDateFormat dateFormat,
			TimeZone from, TimeZone to) throws ParseException {
		if (from == null)
			from = TimeZone.getDefault();
		if (to == null)
			to = TimeZone.getDefault();
		// Parsing fixes the instant with 'from'; formatting then renders that same instant in
		// 'to'.
		return format(parse(dateStr, dateFormat, from), dateFormat, to);
	}

	public static String convertTimZone(String dateStr, FastDateFormat dateFormat,
			TimeZone to) throws ParseException {
		return convertTimZone(dateStr, dateFormat, null, to);
	}

	/**
	 * Uses the mutable default date-time format and parses in the current default zone.
	 */
	public static String convertTimZone(String dateStr, TimeZone to)
			throws ParseException {
		return convertTimZone(dateStr, defaultDateTimeFormat, null, to);
	}

	public static String convertTimZone(String dateStr) throws ParseException {
		return convertTimZone(dateStr, defaultDateTimeFormat, null, null);
	}

	public static String convertLocale(String dateStr, FastDateFormat dateFormat)
			throws ParseException {
		return format(parse(dateStr, dateFormat), dateFormat);
	}

	/**
	 * A null locale on either side means the default. The parse side takes the locale from 'from',
	 * while the zone comes from dateFormat; the format side applies 'to' and keeps the format's
	 * zone.
	 */
	public static String convertLocale(String dateStr, FastDateFormat dateFormat,
			Locale from, Locale to) throws ParseException {
		if (from == null)
			from = Locale.getDefault();
		if (to == null)
			to = Locale.getDefault();
		return format(parse(dateStr, dateFormat, from), dateFormat, to);
	}

	public static String convertLocale(String dateStr, FastDateFormat dateFormat,
			Locale to) throws ParseException {
		return convertLocale(dateStr, dateFormat, null, to);
	}

	public static String convertLocale(String dateStr, Locale to)
			throws ParseException {
		// Passes no source locale, so the text is parsed with the default locale.
		return convertLocale(dateStr, defaultDateTimeFormat, to);
	}

	public static FastDateFormat getDefaultDateFormat() {
		return defaultDateFormat;
	}

	public static void setDefaultDateFormat(FastDateFormat defaultDateFormat) {
		DateUtils.defaultDateFormat = defaultDateFormat;
	}

	public static FastDateFormat getDefaultDateTimeFormat() {
		return defaultDateTimeFormat;
	}

	public static void setDefaultDateTimeFormat(FastDateFormat defaultDateTimeFormat) {
		DateUtils.defaultDateTimeFormat = defaultDateTimeFormat;
	}

	public static FastDateFormat getDefaultTimeFormat() {
		return defaultTimeFormat;
	}

	public static void setDefaultTimeFormat(FastDateFormat defaultTimeFormat) {
		DateUtils.defaultTimeFormat = defaultTimeFormat;
	}

	public static FastDateFormat getDefaultDateTimeZoneFormat() {
		return defaultDateTimeZoneFormat;
	}

	public static void setDefaultDateTimeZoneFormat(
			FastDateFormat defaultDateTimeZoneFormat) {
		DateUtils.defaultDateTimeZoneFormat = defaultDateTimeZoneFormat;
	}

	public static FastDateFormat getDefaultTimeZoneFormat() {
		return defaultTimeZoneFormat;
	}

	public static void setDefaultTimeZoneFormat(FastDateFormat defaultTimeZoneFormat) {
		DateUtils.defaultTimeZoneFormat = defaultTimeZoneFormat;
	}

	/**
	 * These three format with whatever default the setters last installed.
	 */
	public static String formatDate(Date date) {
		return format(date, defaultDateFormat);
	}

	public static String formatTime(Date date) {
		return format(date, defaultTimeFormat);
	}

	public static String formatDateTime(Date date) {
		return format(date, defaultDateTimeFormat);
	}

	/**
	 * These three parse using the default format's own pattern, zone and locale.
	 */
	public static Date parseDate(String dateStr) throws ParseException {
		return parse(dateStr, defaultDateFormat);
	}

	public static Date parseTime(String dateStr) throws ParseException {
		return parse(dateStr, defaultTimeFormat);
	}

	public static Date parseDateTime(String dateStr) throws ParseException {
		return parse(dateStr, defaultDateTimeFormat);
	}

	/**
	 * Tries each pattern in array order and returns the first successful parse. The order decides
	 * between candidates: for "20240105", the dashed ISO pattern reads all the digits as a year
	 * and then fails at the missing '-', so the yyyyMMdd pattern, with fixed widths of 4, 2 and 2,
	 * yields 5 January 2024.
	 */
	public static Date parseDateHard(String dateStr) throws ParseException {
		FastDateFormat tryhard[] = { ISO_DATE_FORMAT, DATESTAMP_FORMAT,
				OTHER_DATE_1_FORMATE, OTHER_DATE_2_FORMATE };
		// Keeps only the exception from the last pattern tried, so the error reported is the one
		// from the yyyy|MM|dd attempt.
		ParseException lastexception = null;
		for (int i = 0; i < tryhard.length; i++) {
			try {
				return parse(dateStr, tryhard[i]);
			} catch (ParseException e) {
				lastexception = e;
			}
		}
		throw lastexception;
	}

}
