/*
 * Lets the user choose which company account to work in. onCreate queries the account list on the
 * main thread and adds one CompanyRadioButton for each membership. Checking a button copies its
 * company name and account ID into the application's shared LoginInfo and enables Continue.
 * Continue saves LoginInfo and opens FavoriteView, while Exit finishes the activity.
 */
package com.renradex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.RestConsumer;
import com.renradex.ui.CompanyRadioButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyView extends Activity
{
	private static final String TAG = "CompanyView";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companies);

		RadioGroup company_name_radio_group = (RadioGroup)findViewById(R.id.company_name_radio_group_layout);
		// Declared final so the check listener can enable the button.
		final Button company_continue = (Button)findViewById(R.id.company_continue_button);
		Button company_exit = (Button)findViewById(R.id.company_exit_button);
		
		WatchItApplication theApplication = (WatchItApplication)getApplicationContext();
		final LoginInfo theLoginInfo = theApplication.getApplicationLoginInfo();

		company_name_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			public void onCheckedChanged(RadioGroup rg, int checkedId)
			{
				// NO_ID arrives when the group's check is cleared, and it leaves LoginInfo
				// unchanged.
				if (checkedId != RadioGroup.NO_ID)
				{
					company_continue.setEnabled(true);
					CompanyRadioButton selectedRadioButton = (CompanyRadioButton)rg.findViewById(checkedId);
					
					if (selectedRadioButton != null)
					{
						// This changes the shared LoginInfo object immediately, before Continue is
						// pressed.
						theLoginInfo.CompanyName = selectedRadioButton.getCompanyName();
						theLoginInfo.AccountId = selectedRadioButton.getAccountId();
					}
				}
			}
		});

		RestConsumer rest = new RestConsumer(theLoginInfo);
        JSONObject jsonAccountList = null;
		try
		{
			// The request runs synchronously here, so onCreate waits for the reply. Only
			// JSONException is caught.
			jsonAccountList = rest.QueryAccountList();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String[] companyNames = null;
		String[] accountIds = null;
		int numAccounts = 0;
		if ( (jsonAccountList == null) || (jsonAccountList == JSONObject.NULL) )
		{
			Log.d(TAG,"jsonAccountList is null!");
		}
		else
		{
			try
			{
				JSONArray accountList = jsonAccountList.getJSONArray("AccountMemberships");
				// The arrays are sized from the reply; for example, three memberships give two
				// arrays of length 3.
				numAccounts = accountList.length();
				companyNames = new String[numAccounts];
				accountIds = new String[numAccounts];
				for (int i = 0; i < numAccounts; i++)
				{
					JSONObject element = accountList.getJSONObject(i);
					companyNames[i] = element.getString("CompanyName");
					accountIds[i] = element.getString("AccountId");
					Log.d(TAG,"Company " + i + ": " + element.getString("CompanyName") + "; ID = " + element.getString("AccountId"));
				}
			}
			catch (JSONException e)
			{
				Log.d(TAG,"JSON Error: " + e.getMessage());
			}
		}

		// When parsing fails part way, the arrays keep their full length and contain null entries,
		// so this check does not catch that case; the loop below stops at the first of them.
		if ((accountIds == null) || (accountIds.length == 0) || (companyNames.length == 0))
		{
			Log.d(TAG,"Bad JSON parse result!  Cannot create buttons.");
		}
		else
		{
			// For example, if entry 2 lacks "AccountId", companyNames[2] is set but accountIds[2]
			// stays null. The loop then stops at q = 2, and only two buttons are added.
			for (int q = 0; (q < numAccounts) && (accountIds[q] != null); q++)
			{
				CompanyRadioButton nextRadioButton = new CompanyRadioButton(this, companyNames[q], accountIds[q], q);
				nextRadioButton.setText("  " + companyNames[q]);
				company_name_radio_group.addView(nextRadioButton);
			}
		}
		
		company_continue.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Persists the chosen company and account before the next screen reads them.
				theLoginInfo.save();
				Intent fav = new Intent(CompanyView.this, FavoriteView.class);
				startActivity(fav);
			}
		});

		company_exit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CompanyView.this.finish();
			}
		});
	}
}
