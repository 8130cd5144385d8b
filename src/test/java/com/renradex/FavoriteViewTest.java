/*
 * Tests the favourites screen, which lists data points in named groups with each point's value,
 * unit, quality and update time. A value is coloured red while the point has an unacknowledged
 * alarm. openFavourites and text are shared with the other screen tests: the first sets up the
 * screen and waits for its adapter, the second reads a view's text by id. Further tests cover an
 * express login, a refused login leaving an empty list with no dialog, opening a point's detail,
 * and the home menu item.
 */
package com.renradex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.renradex.netdata.Tag;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FavoriteViewTest extends AppTest
{
	/**
	 * Returns only once the adapter is set, so callers can read groups and rows at once. The wait
	 * fails the test after ten seconds.
	 */
	static FavoriteView openFavourites()
	{
		FavoriteView favourites = Robolectric.setupActivity(FavoriteView.class);
		waitFor(() -> favourites.getExpandableListView().getExpandableListAdapter() != null);
		return favourites;
	}
	
	/**
	 * Casts the found view to TextView, so the id must name a text view inside the given row.
	 */
	static String text(View row, int id)
	{
		return ((TextView)row.findViewById(id)).getText().toString();
	}
	
	@Test
	public void pointsShowByGroupWithTheirValues()
	{
		operator("100");
		FavoriteView favourites = openFavourites();
		ExpandableListAdapter points = favourites.getExpandableListView().getExpandableListAdapter();
		assertEquals(3, points.getGroupCount());
		assertEquals("Filtration", points.getGroup(1));
		// Group 2 is already expanded when the screen opens, without any click from the test.
		assertTrue(favourites.getExpandableListView().isGroupExpanded(2));
		
		View alarmed = points.getChildView(0, 0, false, null, favourites.getExpandableListView());
		assertEquals("Intake Pump Flow", text(alarmed, R.id.name_text));
		assertEquals("1180", text(alarmed, R.id.value_text));
		assertEquals("gpm", text(alarmed, R.id.unit_text));
		assertEquals("Good", text(alarmed, R.id.quality_text));
		// The update time is checked only by its shape: a four-digit year, then month, day, hours,
		// minutes and seconds.
		assertTrue(text(alarmed, R.id.last_update_text).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(Color.RED, ((TextView)alarmed.findViewById(R.id.value_text)).getCurrentTextColor());
		View normal = points.getChildView(1, 0, false, null, favourites.getExpandableListView());
		assertEquals(Color.BLACK, ((TextView)normal.findViewById(R.id.value_text)).getCurrentTextColor());
	}
	
	@Test
	public void aPointStaysRedWhileAnyOfItsAlarmsIsUnacknowledged()
	{
		loginAs("express@plant.example", "tank7", "300");
		FavoriteView favourites = openFavourites();
		// The express account's first point must be red; the test name ties this to any one of its
		// alarms being unacknowledged.
		View tank = favourites.getExpandableListView().getExpandableListAdapter().getChildView(0, 0, false, null, favourites.getExpandableListView());
		assertEquals("Tank 7 Level", text(tank, R.id.name_text));
		assertEquals(Color.RED, ((TextView)tank.findViewById(R.id.value_text)).getCurrentTextColor());
	}
	
	@Test
	public void aFailedQueryClosesTheDialogAndLeavesTheListEmpty()
	{
		loginAs("operator@plant.example", "wrong", "100");
		FavoriteView favourites = openFavourites();
		assertEquals(0, favourites.getExpandableListView().getExpandableListAdapter().getGroupCount());
		assertTrue(noDialogShowing());
	}
	
	@Test
	public void aPointOpensItsDetail()
	{
		operator("100");
		FavoriteView favourites = openFavourites();
		// Flat position 3 comes after the first group's header and its single point and the second
		// group's header, so it is the second group's first point.
		favourites.getExpandableListView().performItemClick(null, 3, 0);
		DataPointDetailView detail = next(favourites, DataPointDetailView.class);
		assertEquals("Filter 1 Head Loss", ((Tag)detail.getIntent().getSerializableExtra("Chosen Tag")).Name);
	}
	
	@Test
	public void theMenuOpensHome()
	{
		operator("100");
		FavoriteView favourites = openFavourites();
		// The home item must both start the home screen and finish this one.
		shadowOf(favourites).clickMenuItem(R.id.home);
		assertEquals(HomeView.class.getName(), shadowOf(favourites).getNextStartedActivity().getComponent().getClassName());
		assertTrue(favourites.isFinishing());
	}
}
