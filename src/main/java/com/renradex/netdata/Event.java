/*
 * Carries an event's name, description and time as public fields for EventAdapter to show.
 */
package com.renradex.netdata;

import com.renradex.helpers.TwentyFourHourTime;

/**
 * One event of an Express server.
 */
public class Event
{
	public String Name;
	public String Description;
	public TwentyFourHourTime.DateTime Time;
	
	public Event(String name, String description, TwentyFourHourTime.DateTime time)
	{
		Name = name;
		Description = description;
		Time = time;
	}
}
