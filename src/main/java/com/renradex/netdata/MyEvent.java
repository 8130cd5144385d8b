/*
 * Holds one personal event as a flat record of public fields, set in the constructor's order;
 * PersonalEventAdapter shows one image for each enabled setting.
 */
package com.renradex.netdata;

import java.io.Serializable;

/**
 * One personal event: the conditions on a tag and the actions taken when they are met.
 */
public class MyEvent implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String Id;
	public String Name;
	public boolean Include24Trend;
	public boolean SendEmailEnable;
	public boolean SendSMSPageEnable;
	public boolean SendTrendReportEnable;
	public boolean ScheduleEnable;
	public String ScheduleTime;
	public String ScheduleUTCTime;
	/**
	 * LTValue and GTValue are whole numbers, each with its own enable flag; PersonalEventAdapter
	 * chooses the arrow images from the flags alone.
	 */
	public int LTValue;
	public boolean LTValueEnable;
	public boolean EqualsEnable;
	/**
	 * EqualsValue is a boolean, unlike the two numeric limits.
	 */
	public boolean EqualsValue;
	public int GTValue;
	public boolean GTValueEnable;
	public String MemberId;
	public int ScheduleDays;
	public String TagId;
	public String TrendReportId;
	public String TagGroupId;
	public String TagGroupName;
	
	/**
	 * The arguments follow field order, and many neighbours share a type, so swapping two booleans
	 * or two Strings still compiles but fills the wrong field.
	 */
	public MyEvent(String id, String name, boolean include24Trend, boolean sendEmailEnable, boolean sendSMSPageEnable,
			boolean sendTrendReportEnable, boolean scheduleEnable, String scheduleTime, String scheduleUTCTime,
			int ltValue, boolean ltValueEnable, boolean equalsEnable, boolean equalsValue, int gtValue,
			boolean gtValueEnable, String memberId, int scheduleDays, String tagId, String trendReportId,
			String tagGroupId, String tagGroupName)
	{
		Id = id;
		Name = name;
		Include24Trend = include24Trend;
		SendEmailEnable = sendEmailEnable;
		SendSMSPageEnable = sendSMSPageEnable;
		SendTrendReportEnable = sendTrendReportEnable;
		ScheduleEnable = scheduleEnable;
		ScheduleTime = scheduleTime;
		ScheduleUTCTime = scheduleUTCTime;
		LTValue = ltValue;
		LTValueEnable = ltValueEnable;
		EqualsEnable = equalsEnable;
		EqualsValue = equalsValue;
		GTValue = gtValue;
		GTValueEnable = gtValueEnable;
		MemberId = memberId;
		ScheduleDays = scheduleDays;
		TagId = tagId;
		TrendReportId = trendReportId;
		TagGroupId = tagGroupId;
		TagGroupName = tagGroupName;
	}
}
