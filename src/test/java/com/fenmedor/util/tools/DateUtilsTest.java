/*
 * Checks DateUtils, and for two cases its copy in fenmedor.util.tools. The checks cover default
 * formats, lenient parsing, month arithmetic, ASN.1 time strings, zone conversion, and formatting
 * with an explicit zone or locale. Months are given as zero-based Calendar constants.
 */
package com.fenmedor.util.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

	@Test
	void defaultFormatsBothWays() throws Exception {
		Date d = DateUtils.getDate(2024, Calendar.MARCH, 5, 6, 7, 8);
		assertEquals("2024-03-05", DateUtils.formatDate(d));
		assertEquals("06:07:08", DateUtils.formatTime(d));
		assertEquals("2024-03-05 06:07:08", DateUtils.formatDateTime(d));
		assertEquals(d, DateUtils.parseDateTime("2024-03-05 06:07:08"));
		assertEquals(DateUtils.getDate(2024, Calendar.MARCH, 5), DateUtils.parseDate("2024-03-05"));
		// Adding a month to January 31 in a leap year clamps to the last day of February, the
		// 29th.
		assertEquals(DateUtils.getDate(2024, Calendar.FEBRUARY, 29), DateUtils.addMonth(DateUtils.getDate(2024, Calendar.JANUARY, 31), 1));
		// Index 3 of getDateData is the hour, 6 here.
		assertEquals(6, DateUtils.getDateData(d)[3]);
	}

	@Test
	void asn1TimeOnBothSidesOf2050() throws Exception {
		Date before = DateUtils.getUTCDate(2030, Calendar.JUNE, 1, 12, 0, 0);
		Date at = DateUtils.getUTCDate(2050, Calendar.JANUARY, 1, 0, 0, 0);
		Date after = DateUtils.getUTCDate(2126, Calendar.NOVEMBER, 18, 14, 30, 11);
		// Before 2050 the time is written with a two-digit year and a numeric offset; from 2050 on
		// the year has four digits.
		assertEquals("300601120000+0000", DateUtils.formatASN1Time(before));
		assertEquals("20500101000000+0000", DateUtils.formatASN1Time(at));
		for (Date d : new Date[] {before, at, after}) {
			assertEquals(d, DateUtils.parseASN1Time(DateUtils.formatASN1Time(d)));
		}
		assertEquals(before, DateUtils.parseASN1Time("300601120000Z"));
		assertEquals(after, DateUtils.parseASN1Time("21261118143011Z"));
		// Ten digits lacking seconds match neither form, so null is returned rather than an
		// exception.
		assertNull(DateUtils.parseASN1Time("3006011200Z"));
		assertEquals(DateUtils.getUTCDate(2047, Calendar.MARCH, 1, 0, 0, 0), DateUtils.parseASN1Time("470301000000Z"));
		// 47 is read as 2047 but 50 as 1950, so the two-digit pivot sits at 50; the Z and +0000
		// endings are both accepted.
		assertEquals(DateUtils.getUTCDate(1950, Calendar.MARCH, 1, 0, 0, 0), DateUtils.parseASN1Time("500301000000+0000"));
	}

	@Test
	void parseDateHardTriesEachPattern() throws Exception {
		Date d = DateUtils.getDate(2024, Calendar.MARCH, 5);
		for (String s : new String[] {"2024-03-05", "20240305", "2024/03/05", "2024|03|05"}) {
			assertEquals(d, DateUtils.parseDateHard(s));
		}
		// A day-first dotted date matches none of the patterns and ends in ParseException.
		assertThrows(ParseException.class, () -> DateUtils.parseDateHard("05.03.2024"));
	}

	@Test
	void convertsBetweenZones() throws Exception {
		// Taipei is eight hours ahead of UTC, so noon becomes 20:00.
		assertEquals("2024-03-05 20:00:00", DateUtils.convertTimZone("2024-03-05 12:00:00",
				DateUtils.SIMPLE_DATETIME_FORMAT, TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Asia/Taipei")));
	}

	@Test
	void otherZoneKeepsTheLocaleAndOtherLocaleKeepsTheZone() {
		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		// German locale and Taipei zone as defaults show that the formatter uses the zone and
		// English names it is given, not the JVM defaults. The finally block restores both because
		// they are process-wide.
		Locale.setDefault(Locale.GERMANY);
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
		try {
			Date d = DateUtils.getUTCDate(2024, Calendar.MARCH, 5, 6, 7, 8);
			TimeZone ny = TimeZone.getTimeZone("America/New_York");
			FastDateFormat gmt = FastDateFormat.getInstance("HH:mm", TimeZone.getTimeZone("GMT"), Locale.US);
			// New York is still on standard time here, -0500, so 06:07:08 UTC prints as 01:07:08
			// with English day and month names.
			assertEquals("Tue, 05 Mar 2024 01:07:08 -0500", DateUtils.format(d, DateUtils.SMTP_DATETIME_FORMAT, ny));
			assertEquals("Tue, 05 Mar 2024 01:07:08 -0500",
					fenmedor.util.tools.DateUtils.format(d, fenmedor.util.tools.DateUtils.SMTP_DATETIME_FORMAT, ny));
			// The formatter's own GMT zone stays in force when a different locale is passed.
			assertEquals("06:07", DateUtils.format(d, gmt, Locale.UK));
			assertEquals("06:07", fenmedor.util.tools.DateUtils.format(d, gmt, Locale.UK));
		} finally {
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void otherCopyGivesTheHourOfDay() {
		Date d = fenmedor.util.tools.DateUtils.getDate(2024, Calendar.MARCH, 5, 18, 30, 0);
		// This copy returns the hour of day, 18, not the twelve-hour value.
		assertEquals(18, fenmedor.util.tools.DateUtils.getDateData(d)[3]);
	}
}
