/*
 * Binds grouped Tag lists to rows and adds to each group row a button that packs the group's
 * points into an Intent for HmiView. updateAdapterData swaps the lists that the base class reads,
 * and the button's listener reads those lists when it is tapped.
 */
package com.renradex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renradex.HmiView;
import com.renradex.R;
import com.renradex.netdata.Tag;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Data points by group. A point in alarm shows its value in red, or in orange once acknowledged;
 * a group's HMI button opens HmiView with that group's points.
 */
public class FavoriteAdapter extends GroupedListAdapter<Tag>
{
	/**
	 * Layout for point rows; group rows use divider_test instead.
	 */
	private int rowResource;
	
	public FavoriteAdapter(Activity activity, int rowResource, Vector<Vector<Tag>> tagsByGroup, Vector<String> groups)
	{
		super(activity, tagsByGroup, groups);
		this.rowResource = rowResource;
	}
	
	/**
	 * Replaces both lists without notifying the list view; the two must stay paired, so that
	 * groups.get(g) names itemsByGroup.get(g).
	 */
	public void updateAdapterData(Vector<String> groups, Vector<Vector<Tag>> tagsByGroup)
	{
		this.groups = groups;
		this.itemsByGroup = tagsByGroup;
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View row = inflate(R.layout.divider_test, convertView, parent);
		setText(row, R.id.label_text, getGroup(groupPosition));
		// A new listener is set on every bind, so a recycled row's button opens the group that row
		// now shows.
		row.findViewById(R.id.group_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Three parallel lists: index i of each comes from the group's i-th point.
				ArrayList<String> tagNames = new ArrayList<String>();
				ArrayList<String> tagValues = new ArrayList<String>();
				ArrayList<String> tagUnits = new ArrayList<String>();
				// Read at tap time, so after updateAdapterData the button uses the new lists.
				for (Tag tag : itemsByGroup.get(groupPosition))
				{
					tagNames.add(tag.Name);
					tagValues.add(tag.CurrentValue);
					tagUnits.add(tag.Units);
				}
				Intent intent = new Intent(theActivity, HmiView.class);
				intent.putExtra("com.renradex.hmiview.groupname", getGroup(groupPosition));
				intent.putExtra("com.renradex.hmiview.tagnames", tagNames);
				intent.putExtra("com.renradex.hmiview.tagvalues", tagValues);
				intent.putExtra("com.renradex.hmiview.tagunits", tagUnits);
				theActivity.startActivity(intent);
			}
		});
		return row;
	}
	
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		Tag tag = getChild(groupPosition, childPosition);
		View row = inflate(rowResource, convertView, parent);
		setText(row, R.id.name_text, tag.Name);
		setText(row, R.id.description_text, tag.Description);
		setText(row, R.id.value_text, tag.CurrentValue);
		setText(row, R.id.unit_text, tag.Units);
		setText(row, R.id.last_update_text, tag.TimeStamp.toString());
		setText(row, R.id.quality_text, tag.Quality);
		// Set on every bind, because a recycled row may still be red: a point not in alarm is
		// black, alarmed and acknowledged is orange (204, 102, 0), and alarmed only is red.
		int valueColor = Color.BLACK;
		if (tag.Alarmed)
		{
			valueColor = tag.Acknowledged ? Color.rgb(0xCC, 0x66, 0x00) : Color.RED;
		}
		((TextView)row.findViewById(R.id.value_text)).setTextColor(valueColor);
		return row;
	}
}
