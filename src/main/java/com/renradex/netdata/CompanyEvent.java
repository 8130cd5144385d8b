/*
 * Carries one company event as public fields set by the constructor; CompanyEventAdapter prints
 * Time with its toString and joins FirstName and LastName with a space.
 */
package com.renradex.netdata;

import com.renradex.helpers.TwentyFourHourTime;

/**
 * One company action with the names of its owner.
 */
public class CompanyEvent
{
	public String Id;
	public String Name;
	public String Description;
	public TwentyFourHourTime.DateTime Time;
	public String FirstName;
	public String LastName;
	
	public CompanyEvent(String id, String name, String description, TwentyFourHourTime.DateTime time, String firstName, String lastName)
	{
		Id = id;
		Name = name;
		Description = description;
		Time = time;
		FirstName = firstName;
		LastName = lastName;
	}
}
