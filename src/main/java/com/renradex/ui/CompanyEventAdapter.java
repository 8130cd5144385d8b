/*
 * Shows each CompanyEvent in the list as a row with its name, description, time and the owner's
 * full name.
 */
package com.renradex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renradex.R;
import com.renradex.netdata.CompanyEvent;

import java.util.Vector;

public class CompanyEventAdapter extends ArrayAdapter<CompanyEvent>
{
	private Activity theActivity;
	
	public CompanyEventAdapter(Activity activity, int rowResource, Vector<CompanyEvent> events)
	{
		super(activity, rowResource, events);
		theActivity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CompanyEvent event = getItem(position);
		// A recycled row is reused; otherwise company_event_item is inflated without attaching it,
		// so the list adds it using the parent's layout parameters.
		View row = convertView != null ? convertView : theActivity.getLayoutInflater().inflate(R.drawable.company_event_item, parent, false);
		((TextView)row.findViewById(R.id.name_text)).setText(event.Name);
		((TextView)row.findViewById(R.id.description_text)).setText(event.Description);
		((TextView)row.findViewById(R.id.event_date)).setText(event.Time.toString());
		((TextView)row.findViewById(R.id.event_owner)).setText(event.FirstName + " " + event.LastName);
		return row;
	}
}
