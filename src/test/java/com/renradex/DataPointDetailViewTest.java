/*
 * Checks the detail screen of one data point. Opened from the favourites list, it fills in the
 * point's value, alarm state, limits and average, and its buttons start the trend and chart
 * screens with the point's id and name. A second test points the login at a one-reply server whose
 * answer has no Tag field, and expects the time and value fields to stay empty.
 */
package com.renradex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renradex.netdata.Tag;

import org.junit.Test;

public class DataPointDetailViewTest extends AppTest
{
	private static String text(DataPointDetailView detail, int id)
	{
		return ((TextView)detail.findViewById(id)).getText().toString();
	}
	
	@Test
	public void showsThePointItsAlarmsAndTrend()
	{
		operator("100");
		FavoriteView favourites = FavoriteViewTest.openFavourites();
		// With the groups expanded, flat position 1 is the first point under the first group,
		// whose header is position 0.
		favourites.getExpandableListView().performItemClick(null, 1, 0);
		DataPointDetailView detail = next(favourites, DataPointDetailView.class);
		// The tag time is filled only once the point's reply has been shown, so an empty time
		// means the load is still under way.
		waitFor(() -> !text(detail, R.id.tag_time).isEmpty());
		
		assertEquals("Intake Pump Flow", text(detail, R.id.point_title));
		assertEquals("1180", text(detail, R.id.tag_current_value));
		assertEquals(Color.RED, ((TextView)detail.findViewById(R.id.tag_current_value)).getCurrentTextColor());
		assertEquals("HI (unAck)", text(detail, R.id.inalarm_text));
		assertEquals("gpm", text(detail, R.id.tag_engineering_units));
		assertEquals("Low  945", text(detail, R.id.tag_low));
		assertEquals("High 1262", text(detail, R.id.tag_high));
		// The average text starts with two Unicode spaces of different widths, which the expected
		// string must match character for character.
		assertEquals("Avg \u2005\u20061115.21", text(detail, R.id.tag_average));
		assertTrue(text(detail, R.id.tag_description).startsWith("Description: "));
		View thumbnail = detail.findViewById(R.id.trend_thumbnail);
		assertEquals(View.VISIBLE, thumbnail.getVisibility());
		
		thumbnail.performClick();
		// The thumbnail's intent carries the point's id under the trend view's extra key.
		Intent trend = shadowOf(detail).getNextStartedActivity();
		assertEquals(TrendView.class.getName(), trend.getComponent().getClassName());
		assertEquals("T101", trend.getStringExtra("com.renradex.trendviewtagid"));
		detail.findViewById(R.id.button_specify_trend_chart).performClick();
		Intent chart = shadowOf(detail).getNextStartedActivity();
		assertEquals("Intake Pump Flow", chart.getStringExtra("com.renradex.specifytrendchartview.tagname"));
		detail.findViewById(R.id.tag_detail_button_back).performClick();
		assertTrue(detail.isFinishing());
	}
	
	@Test
	public void aReplyLackingATagFieldLeavesTheScreenAsItWas() throws Exception
	{
		operator("100").ServerAddress = serve("{\"Tag\": {\"Description\": \"Raw water intake pump discharge flow\"}}");
		DataPointDetailView detail = start(DataPointDetailView.class, new Intent().putExtra("Chosen Tag",
				new Tag("T101", "Intake", "Intake Pump Flow", "", false, false, null, "Good", "1180", "gpm")));
		// An ignored reply gives nothing visible to wait for. The test therefore sleeps to let the
		// request end, then drains the main looper once before reading the fields.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(detail, R.id.tag_time));
		assertEquals("", text(detail, R.id.tag_current_value));
	}
}
