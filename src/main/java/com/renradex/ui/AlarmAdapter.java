/*
 * Binds each Alarm in the grouped lists to a row with five lines of text and an acknowledge
 * button; the base class supplies the counts, the lookups and the group rows.
 */
package com.renradex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.renradex.AlarmView;
import com.renradex.R;
import com.renradex.netdata.Alarm;

import java.util.Vector;

/**
 * Active alarms by group; each row's button carries its Alarm and opens the acknowledge dialog.
 */
public class AlarmAdapter extends GroupedListAdapter<Alarm>
{
	public AlarmAdapter(Activity activity, int rowResource, Vector<Vector<Alarm>> alarmsByGroup, Vector<String> alarmGroups, Vector<Alarm> alarms)
	{
		super(activity, alarmsByGroup, alarmGroups);
	}
	
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		Alarm alarm = getChild(groupPosition, childPosition);
		// A recycled row is reused as it is, and every field is set again below, so no row keeps
		// an earlier alarm's text.
		View row = inflate(R.drawable.alarm_list_item, convertView, parent);
		setText(row, R.id.alarm_text, alarm.TagName + ": " + alarm.AlarmText);
		setText(row, R.id.alarm_trigger_time, "Since " + alarm.AlarmDate);
		setText(row, R.id.alarm_trigger_value, "Limit " + alarm.AlarmValueWithEngineeringUnits);
		setText(row, R.id.alarm_current_value, "Now " + alarm.CurrentValueWithEngineeringUnits);
		setText(row, R.id.alarm_ack_info, alarm.IsAck ? "Acknowledged by " + alarm.AckMember + " at " + alarm.AckDate : "Not acknowledged");
		View ackButton = row.findViewById(R.id.alarm_ack_button);
		// The Alarm rides on the button, so alarmClickHandler can read it back from the view it
		// receives.
		ackButton.setTag(alarm);
		// The listener casts the activity, so this adapter must be created by an AlarmView.
		ackButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				((AlarmView)theActivity).alarmClickHandler(v);
			}
		});
		return row;
	}
}
