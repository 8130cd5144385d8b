/*
 * Shows each Express server Event as a row of name, description and time, with the time in
 * DateTime.toString form such as 2026-12-12 05:10:00.
 */
package com.renradex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renradex.R;
import com.renradex.netdata.Event;

import java.util.Vector;

public class EventAdapter extends ArrayAdapter<Event>
{
	private Activity theActivity;
	
	public EventAdapter(Activity activity, int rowResource, Vector<Event> events)
	{
		super(activity, rowResource, events);
		theActivity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Event event = getItem(position);
		// Reuses a recycled row or inflates event_item without attaching it; the three texts are
		// then set on every call.
		View row = convertView != null ? convertView : theActivity.getLayoutInflater().inflate(R.drawable.event_item, parent, false);
		((TextView)row.findViewById(R.id.express_event_name)).setText(event.Name);
		((TextView)row.findViewById(R.id.express_event_description)).setText(event.Description);
		((TextView)row.findViewById(R.id.express_event_date)).setText(event.Time.toString());
		return row;
	}
}
