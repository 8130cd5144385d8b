/*
 * Opens DataPointDetailView with the tapped Tag, found from the click's group and child positions.
 */
package com.renradex.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.renradex.DataPointDetailView;
import com.renradex.netdata.Tag;

import java.util.Vector;

/**
 * Opens the detail of the tapped data point.
 */
public class TagSelectListener implements ExpandableListView.OnChildClickListener
{
	/**
	 * Must be the same vectors the list's adapter shows, or the positions would pick a different
	 * point.
	 */
	private Vector<Vector<Tag>> tagsByGroup;
	private Activity theActivity;
	
	public TagSelectListener(Vector<Vector<Tag>> tagsByGroup, Activity activity)
	{
		this.tagsByGroup = tagsByGroup;
		this.theActivity = activity;
	}
	
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		Intent intent = new Intent(theActivity, DataPointDetailView.class);
		// The Tag is passed whole as a Serializable extra under the key "Chosen Tag".
		intent.putExtra("Chosen Tag", tagsByGroup.get(groupPosition).get(childPosition));
		theActivity.startActivity(intent);
		// Returning true marks the click as handled.
		return true;
	}
}
