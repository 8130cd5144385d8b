/*
 * Uses JUnit to check three helpers. It parses an ISO-style timestamp into a 24-hour date-time,
 * trims numeric strings to a maximum precision, and adds signed time spans to a calendar date,
 * with carry into earlier days, months and years.
 */
package com.renradex;

import static org.junit.Assert.assertEquals;

import com.renradex.helpers.CalendarDateTime;
import com.renradex.helpers.StringFormatter;
import com.renradex.helpers.TwentyFourHourTime;

import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The rules that the lists and the trend chart rest on.
 */
public class RulesTest
{
	@Test
	public void timestampsReadIntoTwentyFourHourTime()
	{
		// The T between date and time in the input becomes a space in toString, and the hour stays
		// 17 rather than a 12-hour 5.
		TwentyFourHourTime.DateTime time = new TwentyFourHourTime().TimeStampParser("2026-12-09T17:05:09");
		assertEquals(17, time.Hour);
		assertEquals("2026-12-09 17:05:09", time.toString());
	}
	
	@Test
	public void numbersKeepAtMostTheirPrecisionAndNoDecimalWhenWhole()
	{
		// With a precision of 4, 3.14159 rounds to 3.1416, trailing zeros are dropped, 1E3 is
		// written out as 1000, and text that is not a number comes back unchanged.
		assertEquals("12", StringFormatter.FormatStringNumberToStringWithMaximumPrecisionButNoDecimalIfWholeNumber("12.0", 4));
		assertEquals("3.1416", StringFormatter.FormatStringNumberToStringWithMaximumPrecisionButNoDecimalIfWholeNumber("3.14159", 4));
		assertEquals("0.5", StringFormatter.FormatStringNumberToStringWithMaximumPrecisionButNoDecimalIfWholeNumber("0.50", 4));
		assertEquals("1000", StringFormatter.FormatStringNumberToStringWithMaximumPrecisionButNoDecimalIfWholeNumber("1E3", 4));
		assertEquals("Off", StringFormatter.FormatStringNumberToStringWithMaximumPrecisionButNoDecimalIfWholeNumber("Off", 4));
	}
	
	@Test
	public void timeSpansCarryAcrossDaysMonthsAndYears()
	{
		CalendarDateTime start = new CalendarDateTime(new GregorianCalendar(2026, 0, 1, 0, 5));
		// Going back 10 minutes from 00:05 on 1 January gives 23:55 on 31 December 2025, and one
		// day less gives the 30th. getMonth gives 11 for December, so it counts months from zero.
		start.AddTimeSpan(0, 0, -1, 0, -10);
		assertEquals("2025-12-30T23:55:00", start.ToDateTimeString());
		assertEquals(11, start.getMonth());
		
		CalendarDateTime interval = new CalendarDateTime(new GregorianCalendar(2000, 0, 1, 0, 0));
		// ToTimeString prints only HH:mm, so 4 hours 30 minutes added to a midnight start reads as
		// the interval 04:30.
		interval.AddTimeSpan(0, 0, 0, 4, 30);
		assertEquals("04:30", interval.ToTimeString());
	}
}
