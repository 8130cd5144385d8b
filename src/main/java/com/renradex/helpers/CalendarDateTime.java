/*
 * Wraps one GregorianCalendar that the setters change in place and the getters read back; the
 * three To...String methods format it as the service's date text, time text and the two combined.
 */
package com.renradex.helpers;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date and time that the trend chart screen edits; the month is zero-based, as the date picker
 * gives it.
 */
public class CalendarDateTime
{
	private GregorianCalendar _Calendar;
	
	public CalendarDateTime()
	{
		this(new GregorianCalendar());
	}
	
	public CalendarDateTime(GregorianCalendar calendar)
	{
		// Keeps the given calendar itself, so later changes made through either side show in both.
		_Calendar = calendar;
	}
	
	public void setUtcNow()
	{
		// Swaps in a new calendar set to the current time in UTC, dropping any earlier edits and
		// the old time zone.
		_Calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
	}
	
	public void AddTimeSpan(int years, int months, int days, int hours, int minutes)
	{
		// Fields are added largest first, and add clamps the day: Jan 31, 2025 with one month
		// added becomes Feb 28 before any days are added.
		_Calendar.add(Calendar.YEAR, years);
		_Calendar.add(Calendar.MONTH, months);
		_Calendar.add(Calendar.DAY_OF_MONTH, days);
		_Calendar.add(Calendar.HOUR_OF_DAY, hours);
		_Calendar.add(Calendar.MINUTE, minutes);
	}
	
	public int getYear() { return _Calendar.get(Calendar.YEAR); }
	public void setYear(int year) { _Calendar.set(Calendar.YEAR, year); }
	public int getMonth() { return _Calendar.get(Calendar.MONTH); }
	public void setMonth(int month) { _Calendar.set(Calendar.MONTH, month); }
	public int getDay() { return _Calendar.get(Calendar.DAY_OF_MONTH); }
	public void setDay(int day) { _Calendar.set(Calendar.DAY_OF_MONTH, day); }
	public int getHour() { return _Calendar.get(Calendar.HOUR_OF_DAY); }
	public void setHour(int hour) { _Calendar.set(Calendar.HOUR_OF_DAY, hour); }
	public int getMinute() { return _Calendar.get(Calendar.MINUTE); }
	public void setMinute(int minute) { _Calendar.set(Calendar.MINUTE, minute); }
	
	public String ToDateString()
	{
		// Month 11 prints as 12, turning the zero-based month into the calendar month.
		return String.format(Locale.US, "%04d-%02d-%02d", getYear(), getMonth() + 1, getDay());
	}
	
	public String ToTimeString()
	{
		return String.format(Locale.US, "%02d:%02d", getHour(), getMinute());
	}
	
	/**
	 * The form the service reads: "2026-12-12T05:10:00".
	 */
	public String ToDateTimeString()
	{
		// Seconds are always written as 00.
		return ToDateString() + "T" + ToTimeString() + ":00";
	}
}
