/*
 * Tests point search. Typing in the search box starts a query, and search waits until the progress
 * view is gone and the list holds the expected number of groups. Upper- and lower-case queries
 * both find points, a found point opens its detail screen, an empty box clears the list, and a
 * failed search must not leave the earlier results showing.
 */
package com.renradex;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.Tag;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FindPointsViewTest extends AppTest
{
	private static ExpandableListAdapter search(FindPointsView find, String text, int expectedGroups)
	{
		ExpandableListView list = (ExpandableListView)find.findViewById(android.R.id.list);
		((TextView)find.findViewById(R.id.findpoints_searchbox)).setText(text);
		// Both conditions are needed, because the group count alone could match the earlier
		// results before the new query has ended.
		waitFor(() -> find.findViewById(R.id.find_progress).getVisibility() == View.GONE
				&& list.getExpandableListAdapter().getGroupCount() == expectedGroups);
		return list.getExpandableListAdapter();
	}
	
	@Test
	public void typingShowsTheMatchingPointsByGroup()
	{
		operator("100");
		FindPointsView find = Robolectric.setupActivity(FindPointsView.class);
		ExpandableListAdapter found = search(find, "PUMP", 2);
		assertEquals("Intake", found.getGroup(0));
		assertEquals("Booster Pump Pressure", ((Tag)found.getChild(1, 0)).Name);
		
		ExpandableListView list = (ExpandableListView)find.findViewById(android.R.id.list);
		list.expandGroup(1);
		list.performItemClick(null, 2, 0);
		DataPointDetailView detail = next(find, DataPointDetailView.class);
		assertEquals("T105", ((Tag)detail.getIntent().getSerializableExtra("Chosen Tag")).Id);
		
		assertEquals(1, search(find, "pump flow", 1).getChildrenCount(0));
		search(find, "", 0);
	}
	
	@Test
	public void aSearchThatFailsShowsNothingOfTheOneBefore() throws Exception
	{
		LoginInfo login = operator("100");
		FindPointsView find = Robolectric.setupActivity(FindPointsView.class);
		search(find, "pump", 2);
		// Pointing the login at a page that answers HTML makes the next search fail. Expecting
		// zero groups checks that the earlier two are cleared.
		login.ServerAddress = serve("<html>maintenance</html>");
		search(find, "pump flow", 0);
	}
}
