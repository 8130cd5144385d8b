/*
 * Holds one data point as public fields; being Serializable lets TagSelectListener pass it whole
 * in an Intent extra.
 */
package com.renradex.netdata;

import com.renradex.helpers.TwentyFourHourTime;

import java.io.Serializable;

/**
 * One data point as the lists show it.
 */
public class Tag implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String Id;
	public String GroupName;
	public String Name;
	public String Description;
	/**
	 * FavoriteAdapter shows the value in red when Alarmed, or in orange when it is also
	 * Acknowledged.
	 */
	public boolean Alarmed;
	public boolean Acknowledged;
	public TwentyFourHourTime.DateTime TimeStamp;
	public String Quality;
	/**
	 * CurrentValue is text, shown as received next to Units.
	 */
	public String CurrentValue;
	public String Units;
	
	public Tag(String id, String groupName, String name, String description, boolean alarmed, boolean acknowledged,
			TwentyFourHourTime.DateTime timeStamp, String quality, String currentValue, String units)
	{
		Id = id;
		GroupName = groupName;
		Name = name;
		Description = description;
		Alarmed = alarmed;
		Acknowledged = acknowledged;
		TimeStamp = timeStamp;
		Quality = quality;
		CurrentValue = currentValue;
		Units = units;
	}
}
