/*
 * Binds each MyEvent to a personal_event_item row showing its name and seven images, one per
 * setting flag, each shown or removed by show.
 */
package com.renradex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.renradex.R;
import com.renradex.netdata.MyEvent;

import java.util.Vector;

/**
 * Personal events by tag group; a row shows an image for each of the event's settings that is
 * on.
 */
public class PersonalEventAdapter extends GroupedListAdapter<MyEvent>
{
	public PersonalEventAdapter(Activity activity, int rowResource, Vector<Vector<MyEvent>> eventsByGroup, Vector<String> eventGroups, Vector<MyEvent> events)
	{
		super(activity, eventsByGroup, eventGroups);
	}
	
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		MyEvent event = getChild(groupPosition, childPosition);
		View row = inflate(R.drawable.personal_event_item, convertView, parent);
		setText(row, R.id.name_text, event.Name);
		// All seven images are set on every bind, so a recycled row keeps no image from an earlier
		// event.
		show(row, R.id.chart_image, event.SendTrendReportEnable);
		show(row, R.id.alarmclock_image, event.ScheduleEnable);
		show(row, R.id.mail_image, event.SendEmailEnable);
		show(row, R.id.phone_image, event.SendSMSPageEnable);
		show(row, R.id.rightarrow_image, event.GTValueEnable);
		show(row, R.id.equals_image, event.EqualsEnable);
		show(row, R.id.leftarrow_image, event.LTValueEnable);
		return row;
	}
	
	private void show(View row, int imageId, boolean setting)
	{
		// GONE takes up no room, so the remaining images close up; INVISIBLE would leave gaps.
		row.findViewById(imageId).setVisibility(setting ? View.VISIBLE : View.GONE);
	}
}
