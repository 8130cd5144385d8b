/*
 * Answers the expandable list's questions from two parallel vectors: counts, items and ids all
 * come from positions. Subclasses draw the child rows with the inflate and setText helpers.
 */
package com.renradex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * An expandable list of items by group; itemsByGroup.get(g) holds the items of groups.get(g). A
 * group row shows the group's name.
 */
abstract class GroupedListAdapter<T> extends BaseExpandableListAdapter
{
	protected Activity theActivity;
	/**
	 * Must hold one inner vector for each entry of groups; if it is shorter, getChildrenCount
	 * throws for the later groups.
	 */
	protected Vector<Vector<T>> itemsByGroup;
	protected Vector<String> groups;
	
	GroupedListAdapter(Activity activity, Vector<Vector<T>> itemsByGroup, Vector<String> groups)
	{
		this.theActivity = activity;
		this.itemsByGroup = itemsByGroup;
		this.groups = groups;
	}
	
	public int getGroupCount()
	{
		return groups.size();
	}
	
	public int getChildrenCount(int groupPosition)
	{
		return itemsByGroup.get(groupPosition).size();
	}
	
	public String getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}
	
	public T getChild(int groupPosition, int childPosition)
	{
		return itemsByGroup.get(groupPosition).get(childPosition);
	}
	
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}
	
	/**
	 * Ids are positions, and a child's id is unique only within its group, which is why
	 * hasStableIds returns false.
	 */
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}
	
	public boolean hasStableIds()
	{
		return false;
	}
	
	/**
	 * Returns true so that child taps reach an OnChildClickListener such as TagSelectListener.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View row = inflate(android.R.layout.simple_expandable_list_item_1, convertView, parent);
		((TextView)row.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
		return row;
	}
	
	/**
	 * Returns any given convertView without checking its layout, relying on the list to hand back
	 * a row of the same kind.
	 */
	protected View inflate(int resource, View convertView, ViewGroup parent)
	{
		if (convertView != null)
		{
			return convertView;
		}
		// Inflated without attaching, because the list adds the row itself; parent still supplies
		// the layout parameters.
		return theActivity.getLayoutInflater().inflate(resource, parent, false);
	}
	
	protected void setText(View row, int viewId, String text)
	{
		((TextView)row.findViewById(viewId)).setText(text);
	}
}
