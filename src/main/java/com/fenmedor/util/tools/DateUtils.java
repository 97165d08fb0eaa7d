package com.fenmedor.util.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * <pre>
 * <p>由於考慮了不同的國際地區間的 Formatter, 在處理本地時區/地區之轉換, 
 *    比預期中的return value...可能有所轉換。如果您想要保留跨區之原始值, 
 *    請使用原本的值或Calendar!</p>
 * </pre>
 *
 */
public final class DateUtils {

    /**
     * Default format for ISO DateTime (without timezone format)
     */
    public final static FastDateFormat ISO_DATE_TIME_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Default format for ISO DateTime with timezone format
     */
    public final static FastDateFormat ISO_DATE_TIME_ZONE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssZZ");
    /**
     * Default format for ISO Date without timezone format
     */
    public final static FastDateFormat ISO_DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd");
    /**
     * Default format for ISO Date with timezone format
     */
    public final static FastDateFormat ISO_DATE_ZONE_FORMAT = FastDateFormat.getInstance("yyyy-MM-ddZZ");
    /**
     * Default format for ISO Time without timezone format with T prefix.
     */
    public final static FastDateFormat ISO_TIME_FORMAT = FastDateFormat.getInstance("'T'HH:mm:ss");
    /**
     * Default format for ISO Time with timezone format with T prefix.
     */
    public final static FastDateFormat ISO_TIME_ZONE_FORMAT = FastDateFormat.getInstance("'T'HH:mm:ssZZ");
    /**
     * Default format for ISO Time (without timezone and T prefix)
     */
    public final static FastDateFormat ISO_TIME_NO_T_FORMAT = FastDateFormat.getInstance("HH:mm:ss");
    /**
     * Default format for ISO Time with timezone format (without T prefix)
     */
    public final static FastDateFormat ISO_TIME_NO_T_ZONE_FORMAT = FastDateFormat.getInstance("HH:mm:ssZZ");
    /**
     * Default format for RFC822 for SMTP, example : "Fri, 03 Dec 2004 15:20:05 +0800"
     */
    public final static FastDateFormat SMTP_DATETIME_FORMAT = 
            FastDateFormat.getInstance("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    public final static FastDateFormat DATESTAMP_FORMAT = FastDateFormat.getInstance("yyyyMMdd");
    public final static FastDateFormat DATETIMESTAMP_FORMAT = FastDateFormat.getInstance("yyyyMMddHHmmss");
    public final static FastDateFormat SIMPLE_DATETIME_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Default format for ASN.1 Generalized Time ( GeneralizedTime ::= VisibleString )
     */
    public final static FastDateFormat ASN1_GENERALIZEDTIME_FORMAT = 
            FastDateFormat.getInstance("yyyyMMddHHmmssZ", TimeZone.getTimeZone("GMT"));

    /**
     *  Default format for ASN.1 UTC Time ( UTCTime ::= VisibleString )
     */
    public final static FastDateFormat ASN1_UTCTIME_FORMAT = 
            FastDateFormat.getInstance("yyMMddHHmmssZ", TimeZone.getTimeZone("GMT"));
    
    // From 2050-01-01 00:00:00 UTC on, dates are formatted as GeneralizedTime
    public final static Date DATE20500101000000 =
            getUTCDate(2050, Calendar.JANUARY, 1, 0, 0, 0);
    
    /**
     * Other Format that support in parsing action.
     */
    public final static FastDateFormat OTHER_DATE_1_FORMATE = FastDateFormat.getInstance("yyyy/MM/dd");
    public final static FastDateFormat OTHER_DATE_2_FORMATE = FastDateFormat.getInstance("yyyy|MM|dd");
    
    // Default formats used by the convenience methods
    private static FastDateFormat defaultDateFormat = ISO_DATE_FORMAT;
    private static FastDateFormat defaultTimeFormat = ISO_TIME_NO_T_FORMAT;
    private static FastDateFormat defaultTimeZoneFormat = ISO_TIME_NO_T_ZONE_FORMAT;
    private static FastDateFormat defaultDateTimeFormat = SIMPLE_DATETIME_FORMAT;
    private static FastDateFormat defaultDateTimeZoneFormat = ISO_DATE_TIME_ZONE_FORMAT;
    
    //--------------------------------------- date formatting ------------------------
    /**
     * 根據傳入的date物件及pattern, 將date物件以指定的pattern格式, 格式化為字串
     *
     * @param date 待格式化的日期物件
     * @param pattern 格式化的日期格式, 格式請參考SimpleDateFormat的格式
     *
     * @return 格式化後的日期字串
     */
    public static String format(Date date, String pattern) {
        FastDateFormat fdf = FastDateFormat.getInstance(pattern);
        return format(date, fdf);
    }

    /**
     * 根據傳入的date物件及dateFormat, 將date物件以指定的時區格式化為字串
     *
     * @param date 待格式化的日期物件
     * @param dateFormat 格式化的日期格式
     * @param tz 時區
     *
     * @return 格式化後的日期字串
     */
    public static String format(Date date, FastDateFormat dateFormat, TimeZone tz) {
        if(dateFormat.getTimeZone().equals(tz)) {
            return format(date, dateFormat);
        }
        return internalFormat(date, dateFormat, tz, dateFormat.getLocale());
    }

    /**
     * 根據傳入的date物件及dateFormat, 將date物件以指定的地區格式化為字串
     *
     * @param date 待格式化的日期物件
     * @param dateFormat 格式化的日期格式
     * @param locale 地區
     *
     * @return 格式化後的日期字串
     */
    public static String format(Date date, FastDateFormat dateFormat, Locale locale) {
        if(dateFormat.getLocale().equals(locale)) {
            return format(date, dateFormat);
        }
        return internalFormat(date, dateFormat, dateFormat.getTimeZone(), locale);
    }

    /**
     * 根據傳入的date物件及dateFormat, 將date物件以指定的時區及地區格式化為字串
     *
     * @param date 待格式化的日期物件
     * @param dateFormat 格式化的日期格式
     * @param tz 時區
     * @param locale 地區
     *
     * @return 格式化後的日期字串
     */
    public static String format(Date date, FastDateFormat dateFormat, TimeZone tz, Locale locale) {
        if(dateFormat.getTimeZone().equals(tz) &&
            dateFormat.getLocale().equals(locale)) {
            return format(date, dateFormat);
        }
        return internalFormat(date, dateFormat, tz, locale);
    }

    private static String internalFormat(Date date, FastDateFormat dateFormat, TimeZone tz, Locale locale) {
        FastDateFormat fdf = FastDateFormat.getInstance(dateFormat.getPattern(), tz, locale);
        return format(date, fdf);
    }

    /**
     * 根據傳入的date物件及dateFormat, 將date物件以指定的格式, 格式化為字串
     *
     * @param date 待格式化的日期物件
     * @param dateFormat 格式化的日期格式
     *
     * @return 格式化後的日期字串
     */
    public static String format(Date date, FastDateFormat dateFormat) {
        return dateFormat.format(date);
    }
    /**
     * 根據傳入的date物件格式化為 ASN.1 時間字串:
     * 2050年以後為 GeneralizedTime, 否則為 UTCTime
     *
     * @param date 待格式化的日期物件
     *
     * @return 格式化後的日期字串
     */
    public static String formatASN1Time(Date date) {
        if (date.getTime() >= DATE20500101000000.getTime())
            return ASN1_GENERALIZEDTIME_FORMAT.format(date);
        else
            return ASN1_UTCTIME_FORMAT.format(date);
    }
    //----------------------------- 日期時間處理 --------------------
    private static Calendar getCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
    
    /**
     * Add a time period (and return the result).
     *
     * @param date input date
     * @param field constant can identify by Calendar (like YEAR, MONTH, DATE...)
     * @param num time period number
     *
     * @return result date object.
     */
    private static Date addDatePeriod(Date date, int field, int num) {
        Calendar calendar = getCalendar(date);
        calendar.add(field, num);
        return calendar.getTime();
    }
    /**
     * Number of year period will add to date.
     *
     * @param date 輸入的日期
     * @param num year number
     *
     * @return 回傳計算後的日期
     */
    public static Date addYear(Date date, int num) {
        return addDatePeriod(date, Calendar.YEAR, num);
    }
    /**
     * Number of month period will add to date.
     *
     * @param date 輸入的日期
     * @param num month number
     *
     * @return 回傳計算後的日期
     */
    public static Date addMonth(Date date, int num) {
        return addDatePeriod(date, Calendar.MONTH, num);
    }
    /**
     * Number of day period will add to date.
     *
     * @param date 輸入的日期
     * @param num day number
     *
     * @return 回傳計算後的日期
     */
    public static Date addDay(Date date, int num) {
        return addDatePeriod(date, Calendar.DATE, num);
    }
    /**
     * Number of hour period will add to date.
     *
     * @param date 輸入的日期
     * @param num hour number
     *
     * @return 回傳計算後的日期
     */
    public static Date addHour(Date date, int num) {
        return addDatePeriod(date, Calendar.HOUR_OF_DAY, num);
    }
    /**
     * Number of minute period will add to date.
     *
     * @param date 輸入的日期
     * @param num minute number
     *
     * @return 回傳計算後的日期
     */
    public static Date addMinute(Date date, int num) {
        return addDatePeriod(date, Calendar.MINUTE, num);
    }
    /**
     * Number of second period will add to date.
     *
     * @param date 輸入的日期
     * @param num second number
     *
     * @return 回傳計算後的日期
     */
    public static Date addSecond(Date date, int num) {
        return addDatePeriod(date, Calendar.SECOND, num);
    }
    /**
     * Number of millisecond period will add to date.
     *
     * @param date 輸入的日期
     * @param num millisecond number
     *
     * @return 回傳計算後的日期
     */
    public static Date addMilliSecond(Date date, int num) {
        return addDatePeriod(date, Calendar.MILLISECOND, num);
    }
    /**
     * Get date field from date.
     * Ex: get year, month, day, weekday.... <br>
     *
     * @param date 輸入日期
     * @param field 欲從日期得到的資料,如 年/月/日
     *
     * @return 取到的資料
     */
    public static int get(Date date, int field) {
        return getCalendar(date).get(field);
    }
    /**
     *
     * <P> 取得年份</P>
     */
    public static int getYear(Date date) {
        return get(date, Calendar.YEAR);
    }
    /**
     *
     * <P> 取得月份</P>
     */
    public static int getMonth(Date date) {
        return get(date, Calendar.MONTH);
    }
    /**
     *
     * <P> 取得日期</P>
     */
    public static int getDay(Date date) {
        return get(date, Calendar.DATE);
    }
    /**
     * Day of week, Sunday = 1, value range from 1-7
     *
     * <P> 取得星期</P>
     */
    public static int getDayOfWeek(Date date) {
        return get(date, Calendar.DAY_OF_WEEK);
    }
    /**
     *
     * <P>取得小時 24小時制(0~23)</P>
     */
    public static int getHour(Date date) {
        return get(date, Calendar.HOUR_OF_DAY);
    }
    /**
     *
     * <P> 取得分鐘</P>
     */
    public static int getMinute(Date date) {
        return get(date, Calendar.MINUTE);
    }
    /**
     *
     * <P> 取得秒數</P>
     */
    public static int getSecond(Date date) {
        return get(date, Calendar.SECOND);
    }
    /**
     *
     * <P> 取得毫秒</P>
     */
    public static int getMilliSecond(Date date) {
        return get(date, Calendar.MILLISECOND);
    }
    /**
     * <pre>
     * 取得指定日期的各資料欄位
     * rtn[0]:年(西元), rtn[1]:月, rtn[2]:日,
     * rtn[3]:時(12HR), rtn[4]:分, rtn[5]:秒
     * </pre>
     *
     * @param date 輸入的日期
     *
     * @return 年月日時分秒
     */
    public static int[] getDateData(Date date) {
        int[] res = new int[6];
        Calendar calendar = getCalendar(date);
        res[0] = calendar.get(Calendar.YEAR);
        res[1] = calendar.get(Calendar.MONTH);
        res[2] = calendar.get(Calendar.DATE);
        res[3] = calendar.get(Calendar.HOUR);
        res[4] = calendar.get(Calendar.MINUTE);
        res[5] = calendar.get(Calendar.SECOND);
        return res;
    }
    /**
     * Returns today's date with the time part cleared (00:00:00).
     *
     * @return today's date without time data.
     */
    public static Date getAlignDate() {
        return getAlignDate(TimeZone.getDefault());
    }
    public static Date getAlignDate(TimeZone tz) {
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        return calendar.getTime();
    }
    /**
     * 取得指定年月日的日期資料
     *
     * @param year 指定的年
     * @param month 指定的月
     * @param date 指定的日
     *
     * @return 指定年月日的日期, time為 00:00:00
     */
    public static Date getDate(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, date);
        return calendar.getTime();
    }
    /**
     * 取得指定年月日的日期資料
     *
     * @param year 指定的年
     * @param month 指定的月
     * @param date 指定的日
     *
     * @return 指定年月日的日期, time為 00:00:00
     */
    public static Date getUTCDate(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month, date);
        return calendar.getTime();
    }
    /**
     * 取得指定年月日小時分鐘的日期資料
     *
     * @param year 指定的年
     * @param month 指定的月
     * @param date 指定的日
     * @param hour 指定的小時(24 Hour)
     * @param minute 指定的分鐘
     *
     * @return 指定年月日小時分鐘的日期資料, 秒數為0
     */
    public static Date getDate(int year, int month, int date, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, date, hour, minute);
        return calendar.getTime();
    }
    /**
     * 取得指定年月日小時分鐘的日期資料
     *
     * @param year 指定的年
     * @param month 指定的月
     * @param date 指定的日
     * @param hour 指定的小時(24 Hour)
     * @param minute 指定的分鐘
     *
     * @return 指定年月日小時分鐘的日期資料, 秒數為0
     */
    public static Date getUTCDate(int year, int month, int date, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month, date, hour, minute);
        return calendar.getTime();
    }
    /**
     * 取得指定年月日小時分鐘的日期資料
     *
     * @param year 指定的年
     * @param month 指定的月
     * @param date 指定的日
     * @param hour 指定的小時(24 Hour)
     * @param minute 指定的分鐘
     * @param second 指定的秒數
     *
     * @return 指定年月日小時分鐘的日期資料
     */
    public static Date getDate(int year, int month, int date, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, date, hour, minute, second);
        return calendar.getTime();
    }
    /**
     * 取得指定年月日小時分鐘的日期資料
     *
     * @param year 指定的年
     * @param month 指定的月
     * @param date 指定的日
     * @param hour 指定的小時(24 Hour)
     * @param minute 指定的分鐘
     * @param second 指定的秒數
     *
     * @return 指定年月日小時分鐘的日期資料
     */
    public static Date getUTCDate(int year, int month, int date, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month, date, hour, minute, second);
        return calendar.getTime();
    }
    
    //--------------------------------------- date parsing ------------------------
    /**
     * 將 dateStr 依 default的locale ,依 pattern 所設定的格式, 系統時區將字串,轉為為日期物件
     *
     * @param dateStr 待轉化的日期字串
     * @param pattern 欲轉換的日期格式
     *
     * @return 轉換後的日期物件
     */
    public static Date parse(String dateStr, String pattern) throws ParseException {
        return internalParse(dateStr, pattern, TimeZone.getDefault(), Locale.getDefault());
    }
    /**
     * 將 dateStr 依 TimeZone及 dateFormat 所設定的格式, 將字串轉為日期物件
     *
     * @param dateStr 待轉化的日期字串
     * @param dateFormat 欲轉換的日期格式
     * @param tz 時區
     *
     * @return 轉換後的日期物件
     */
    public static Date parse(String dateStr, FastDateFormat dateFormat, TimeZone tz) throws ParseException {
        return internalParse(dateStr, dateFormat.getPattern(), tz, dateFormat.getLocale());
    }
    /**
     * 將 dateStr 依 Locale及 dateFormat 所設定的格式, 將字串轉為日期物件
     *
     * @param dateStr 待轉化的日期字串
     * @param dateFormat 欲轉換的日期格式
     * @param locale 地區
     *
     * @return 轉換後的日期物件
     */
    public static Date parse(String dateStr, FastDateFormat dateFormat, Locale locale) throws ParseException {
        return internalParse(dateStr, dateFormat.getPattern(), dateFormat.getTimeZone(), locale);
    }
    /**
     * 將 dateStr 依 TimeZone, Locale及 dateFormat 所設定的格式, 將字串轉為日期物件
     *
     * @param dateStr 待轉化的日期字串
     * @param dateFormat 欲轉換的日期格式
     * @param tz 時區
     * @param locale 地區
     *
     * @return 轉換後的日期物件
     */
    public static Date parse(String dateStr, FastDateFormat dateFormat, TimeZone tz, Locale locale) throws ParseException {
        return internalParse(dateStr, dateFormat.getPattern(), tz, locale);
    }
    /**
     * 將 dateStr 依 dateFormat 所設定的日期格式, 時區及地區將字串轉為日期物件
     *
     * @param dateStr 待轉化的日期字串
     * @param dateFormat 欲轉換的日期格式
     *
     * @return 轉換後的日期物件
     */
    public static Date parse(String dateStr, FastDateFormat dateFormat) throws ParseException {
        return internalParse(dateStr, dateFormat.getPattern(), dateFormat.getTimeZone(), dateFormat.getLocale());
    }

    private static Date internalParse(String dateStr, String pattern, TimeZone tz, Locale locale) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        sdf.setTimeZone(tz);
        return sdf.parse(dateStr); // parse SimpleDate to Date
    }

    /**
     * Parses the date string with the given format and formats it again with the same format.
     *
     * @param dateStr source date string
     * @param dateFormat date format
     *
     * @return 轉換後的日期字串
     *
     */
    public static String convertTimZone(String dateStr, FastDateFormat dateFormat) 
        throws ParseException {
        return format(parse(dateStr, dateFormat), dateFormat);
    }

    /**
     * Converts a date string expressed in one time zone to another time zone.
     * A null time zone means the default time zone.
     *
     * @param dateStr source date string
     * @param dateFormat date format
     * @param from 來源的時區物件
     * @param to 目的時區物件
     *
     * @return 轉換後的日期字串
     *
     */
    public static String convertTimZone(String dateStr, FastDateFormat dateFormat, TimeZone from, TimeZone to)
        throws ParseException {
        if(from == null) {
            from = TimeZone.getDefault();
        }
        if(to == null) {
            to = TimeZone.getDefault();
        }
        return format(parse(dateStr, dateFormat, from), dateFormat, to);
    }

    /**
     * Converts a date string expressed in the default time zone to another time zone.
     *
     * @param dateStr source date string
     * @param dateFormat date format
     * @param to 目的時區物件
     *
     * @return 轉換後的日期字串
     *
     */
    public static String convertTimZone(String dateStr, FastDateFormat dateFormat, TimeZone to)
        throws ParseException {
        return convertTimZone(dateStr, dateFormat, null, to);
    }

    /**
     * Converts a date string in the default date time format
     * from the default time zone to another time zone.
     *
     * @param dateStr source date string
     * @param to 目的時區物件
     *
     * @return 轉換後的日期字串
     *
     */
    public static String convertTimZone(String dateStr, TimeZone to) throws ParseException {
        return convertTimZone(dateStr, defaultDateTimeFormat, null, to);
    }

    /**
     * Parses and formats a date string in the default date time format and the default time zone.
     *
     * @param dateStr source date string
     *
     * @return 轉換後的日期字串
     *
     */
    public static String convertTimZone(String dateStr) throws ParseException {
        return convertTimZone(dateStr, defaultDateTimeFormat, null, null);
    }

    /**
     * Parses the date string with the given format and formats it again with the same format.
     *
     * @param dateStr source date string
     *
     * @return 轉換後的日期字串
     *
     */
    public static String convertLocale(String dateStr, FastDateFormat dateFormat) 
        throws ParseException {
        return format(parse(dateStr, dateFormat), dateFormat);
    }

    /**
     * <pre>
     * Converts a date expressed in one Locale(language) to another Locale(language).
     * A null locale means the default locale.
     *
     * </pre>
     *
     * @param dateStr source date string
     *
     * @return 轉換後的日期字串
     *
     */
    public static String convertLocale(String dateStr, FastDateFormat dateFormat, Locale from, Locale to)
        throws ParseException {
        if(from == null) {
            from = Locale.getDefault();
        }
        if(to == null) {
            to = Locale.getDefault();
        }
        return format(parse(dateStr, dateFormat, from), dateFormat, to);
    }

    /**
     * <pre>
     * Converts a date expressed in the default Locale(language) to another Locale(language).
     *
     * </pre>
     *
     * @param dateStr source date string
     *
     * @return 轉換後的日期字串
     *
     */
    public static String convertLocale(String dateStr, FastDateFormat dateFormat, Locale to)
        throws ParseException {
        return convertLocale(dateStr, dateFormat, null, to);
    }

    /**
     * <pre>
     * Converts a date in the default date time format
     * from the default Locale(language) to another Locale(language).
     *
     * </pre>
     *
     * @param dateStr source date string
     *
     * @return 轉換後的日期字串
     *
     */
    public static String convertLocale(String dateStr, Locale to) throws ParseException {
        return convertLocale(dateStr, defaultDateTimeFormat, to);
    }

    public static FastDateFormat getDefaultDateFormat() {
        return DateUtils.defaultDateFormat;
    }

    public static void setDefaultDateFormat(FastDateFormat defaultDateFormat) {
        DateUtils.defaultDateFormat = defaultDateFormat;
    }

    public static FastDateFormat getDefaultDateTimeFormat() {
        return DateUtils.defaultDateTimeFormat;
    }

    public static void setDefaultDateTimeFormat(FastDateFormat defaultDateTimeFormat) {
        DateUtils.defaultDateTimeFormat = defaultDateTimeFormat;
    }

    public static FastDateFormat getDefaultTimeFormat() {
        return DateUtils.defaultTimeFormat;
    }

    public static void setDefaultTimeFormat(FastDateFormat defaultTimeFormat) {
        DateUtils.defaultTimeFormat = defaultTimeFormat;
    }

    public static FastDateFormat getDefaultDateTimeZoneFormat() {
        return DateUtils.defaultDateTimeZoneFormat;
    }

    public static void setDefaultDateTimeZoneFormat(FastDateFormat defaultDateTimeZoneFormat) {
        DateUtils.defaultDateTimeZoneFormat = defaultDateTimeZoneFormat;
    }

    public static FastDateFormat getDefaultTimeZoneFormat() {
        return DateUtils.defaultTimeZoneFormat;
    }

    public static void setDefaultTimeZoneFormat(FastDateFormat defaultTimeZoneFormat) {
        DateUtils.defaultTimeZoneFormat = defaultTimeZoneFormat;
    }

    public static String formatDate(Date date) {
        return format(date, defaultDateFormat);
    }

    public static String formatTime(Date date) {
        return format(date, defaultTimeFormat);
    }

    public static String formatDateTime(Date date) {
        return format(date, defaultDateTimeFormat);
    }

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
     * Tries the ISO date, date stamp and the other supported date formats in turn.
     *
     * @param dateStr 待轉化的日期字串
     * @return 轉換後的日期物件
     * @throws ParseException the error of the last format when none matches
     */
    public static Date parseDateHard(String dateStr) throws ParseException {
        FastDateFormat[] tryhard = new FastDateFormat[] {
            ISO_DATE_FORMAT, DATESTAMP_FORMAT, OTHER_DATE_1_FORMATE, OTHER_DATE_2_FORMATE
        };
        ParseException lastexception = null;
        for(int i = 0; i < tryhard.length; i++) {
            try {
                return parse(dateStr, tryhard[i]);
            } catch(ParseException pe) {
                lastexception = pe;
            }
        }
        throw lastexception;
    }

    /**
     * Parses an ASN.1 UTCTime or GeneralizedTime string, chosen by its length.
     * Returns null for a null string or an unsupported length.
     */
    public static Date parseASN1Time(String dateStr) throws ParseException {
        if(dateStr == null) {
            return null;
        }
        Date rtndate = null;
        int n = dateStr.length();
        // UTCTime years 50-99 are 19xx and 00-49 are 20xx, so the century is put in front
        String century = dateStr.compareTo("50") < 0 ? "20" : "19";
        switch(n) {
        case 13:
            rtndate = parse(century + dateStr, FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZone.getTimeZone("GMT")));
            break;
        case 15:
            rtndate = parse(dateStr, FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZone.getTimeZone("GMT")));
            break;
        case 17:
            rtndate = parse(century + dateStr, ASN1_GENERALIZEDTIME_FORMAT);
            break;
        case 19:
            rtndate = parse(dateStr, ASN1_GENERALIZEDTIME_FORMAT);
            break;
        }
        return rtndate;
    }

}
