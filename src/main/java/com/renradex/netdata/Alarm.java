/*
 * Holds one alarm as a record of public fields, each set once by the constructor. AlarmAdapter
 * shows it and attaches it to the row's acknowledge button.
 */
package com.renradex.netdata;

import com.renradex.helpers.TwentyFourHourTime;

import java.io.Serializable;

/**
 * One active alarm instance; the service's alarm and current values carry their units.
 */
public class Alarm implements Serializable
{
	/**
	 * Because the class is Serializable, changing this number makes alarms serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	public String Id;
	public String GroupName;
	public String TagName;
	public String AlarmText;
	public String AlarmType;
	public TwentyFourHourTime.DateTime AlarmDate;
	public String AlarmValueWithEngineeringUnits;
	public String CurrentValueWithEngineeringUnits;
	/**
	 * AlarmAdapter shows AckMember and AckDate only when this is true.
	 */
	public boolean IsAck;
	public String AckMember;
	public TwentyFourHourTime.DateTime AckDate;
	
	public Alarm(String id, String groupName, String tagName, String alarmText, String alarmType,
			TwentyFourHourTime.DateTime alarmDate, String alarmValue, String currentValue, boolean isAck,
			String ackMember, TwentyFourHourTime.DateTime ackDate)
	{
		Id = id;
		GroupName = groupName;
		TagName = tagName;
		AlarmText = alarmText;
		AlarmType = alarmType;
		AlarmDate = alarmDate;
		AlarmValueWithEngineeringUnits = alarmValue;
		CurrentValueWithEngineeringUnits = currentValue;
		IsAck = isAck;
		AckMember = ackMember;
		AckDate = ackDate;
	}
}
