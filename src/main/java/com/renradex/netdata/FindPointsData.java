package com.renradex.netdata;

import java.util.Vector;

/**
 * One search's result, handed from the search thread to the list.
 */
public class FindPointsData
{
	/**
	 * tagsByGroup.get(g) holds the tags of tagGroups.get(g). The getters hand out these same
	 * vectors.
	 */
	private Vector<Vector<Tag>> tagsByGroup;
	private Vector<String> tagGroups;
	
	public FindPointsData(Vector<Vector<Tag>> tagsByGroup, Vector<String> tagGroups)
	{
		this.tagsByGroup = tagsByGroup;
		this.tagGroups = tagGroups;
	}
	
	public Vector<Vector<Tag>> getTagsByGroup()
	{
		return tagsByGroup;
	}
	
	public Vector<String> getTagGroups()
	{
		return tagGroups;
	}
}
