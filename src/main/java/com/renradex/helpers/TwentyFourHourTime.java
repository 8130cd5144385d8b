/*
 * Turns timestamp text into a DateTime by pulling out its runs of digits, or builds one from the
 * UTC clock. Both paths store the month as 1 to 12, and DateTime.toString prints the result.
 */
package com.renradex.helpers;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the service's timestamps ("2026-12-12T05:10:00", UTC) and shows them in 24-hour time.
 */
public class TwentyFourHourTime
{
	private static final Pattern NUMBER = Pattern.compile("\\d+");
	
	public static class DateTime implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		public int Year;
		public int Month;
		public int Day;
		public int Hour;
		public int Min;
		public int Sec;
		
		@Override
		public String toString()
		{
			// Prints, for example, 2026-12-12 05:10:00; the T of the service's form becomes a
			// space.
			return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", Year, Month, Day, Hour, Min, Sec);
		}
	}
	
	/**
	 * Takes the numbers of the timestamp in order: year, month, day, hour, minute, second; the
	 * parts that are missing stay zero.
	 */
	public DateTime TimeStampParser(String timeStamp)
	{
		int[] parts = new int[6];
		Matcher numbers = NUMBER.matcher(timeStamp);
		// Stops after six numbers, so in "2026-12-12T05:10:00.123" the 123 is dropped; a shorter
		// text leaves the remaining parts at zero, and text with no digits gives all zeros.
		for (int i = 0; i < parts.length && numbers.find(); i++)
		{
			// A run of digits too long for an int throws NumberFormatException.
			parts[i] = Integer.parseInt(numbers.group());
		}
		DateTime dateTime = new DateTime();
		dateTime.Year = parts[0];
		dateTime.Month = parts[1];
		dateTime.Day = parts[2];
		dateTime.Hour = parts[3];
		dateTime.Min = parts[4];
		dateTime.Sec = parts[5];
		return dateTime;
	}
	
	public DateTime GetDateTimeUtcNow()
	{
		Calendar now = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		DateTime dateTime = new DateTime();
		dateTime.Year = now.get(Calendar.YEAR);
		// Calendar counts months from zero, so December, which Calendar gives as 11, is stored as
		// 12.
		dateTime.Month = now.get(Calendar.MONTH) + 1;
		dateTime.Day = now.get(Calendar.DAY_OF_MONTH);
		dateTime.Hour = now.get(Calendar.HOUR_OF_DAY);
		dateTime.Min = now.get(Calendar.MINUTE);
		dateTime.Sec = now.get(Calendar.SECOND);
		return dateTime;
	}
}
