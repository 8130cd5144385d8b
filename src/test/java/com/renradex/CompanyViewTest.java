/*
 * Checks the account picker. The login starts with an empty account id, and the continue button is
 * disabled until a company is picked. Continuing saves that account in the stored login and opens
 * the favourites screen, while exit finishes the picker.
 */
package com.renradex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;

import com.renradex.netdata.LoginInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CompanyViewTest extends AppTest
{
	@Test
	public void continueSavesTheChosenAccountAndOpensItsFavourites()
	{
		operator("");
		CompanyView companies = Robolectric.setupActivity(CompanyView.class);
		RadioGroup group = (RadioGroup)companies.findViewById(R.id.company_name_radio_group_layout);
		View proceed = companies.findViewById(R.id.company_continue_button);
		assertFalse(proceed.isEnabled());
		// Child 1 is the second radio button, whose account is the saved id 200 checked below.
		group.getChildAt(1).performClick();
		assertTrue(proceed.isEnabled());
		proceed.performClick();
		
		LoginInfo saved = LoginInfo.load(RuntimeEnvironment.getApplication());
		assertEquals("200", saved.AccountId);
		assertEquals("Hillside Creamery", saved.CompanyName);
		assertEquals("operator@plant.example", saved.Email);
		// next starts the favourites screen from the intent the picker launched, so its groups
		// load for the saved account.
		FavoriteView favourites = next(companies, FavoriteView.class);
		waitFor(() -> favourites.getExpandableListView().getExpandableListAdapter() != null);
		assertEquals("Boiler House", favourites.getExpandableListView().getExpandableListAdapter().getGroup(0));
	}
	
	@Test
	public void exitCloses()
	{
		operator("");
		CompanyView companies = Robolectric.setupActivity(CompanyView.class);
		companies.findViewById(R.id.company_exit_button).performClick();
		assertTrue(companies.isFinishing());
	}
}
