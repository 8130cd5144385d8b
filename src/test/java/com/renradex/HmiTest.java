/*
 * Checks the HMI screens. A favourites group button opens a view with the group's title and text
 * views for its points, and the web variant loads the URL passed in its intent extra.
 */
package com.renradex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class HmiTest extends AppTest
{
	@Test
	public void aFavouriteGroupOpensItsHmi()
	{
		operator("100");
		FavoriteView favourites = FavoriteViewTest.openFavourites();
		View group = favourites.getExpandableListView().getExpandableListAdapter().getGroupView(0, true, null, favourites.getExpandableListView());
		group.findViewById(R.id.group_button).performClick();
		HmiView hmi = next(favourites, HmiView.class);
		
		assertEquals("Intake", ((TextView)hmi.findViewById(R.id.hmi_title)).getText().toString());
		LinearLayout tags = (LinearLayout)hmi.findViewById(R.id.hmi_vertical_linear_layout_tags);
		// Two children: the first point's name, then its value followed by its unit.
		assertEquals(2, tags.getChildCount());
		assertEquals("Intake Pump Flow", ((TextView)tags.getChildAt(0)).getText().toString());
		assertEquals("1180 gpm", ((TextView)tags.getChildAt(1)).getText().toString());
	}
	
	@Test
	public void theHmiPageLoadsItsUrl()
	{
		// Only the URL handed to the WebView is checked, so the page itself is not required to
		// load.
		String page = server.address() + "/hmi/Intake";
		HmiWebView hmi = start(HmiWebView.class, new Intent().putExtra("com.renradex.hmiwebview.url", page));
		assertEquals(page, shadowOf((WebView)hmi.findViewById(R.id.hmiwebview)).getLastLoadedUrl());
	}
}
