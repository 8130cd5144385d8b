/*
 * Drives the login screen as the launcher starts it, entering the email, the password and the
 * local server's address. Right credentials lead to the company list and leave the application
 * marked as not express. A wrong password keeps the screen open with a toast. An express login
 * marks the application as using the express server.
 */
package com.renradex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest
{
	private WatchItActivity logIn(String email, String password)
	{
		Context app = RuntimeEnvironment.getApplication();
		// Starting from the package's launch intent also checks that this login screen is the
		// app's entry point.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WatchItActivity.class.getName(), launcher.getComponent().getClassName());
		WatchItActivity login = start(WatchItActivity.class, launcher);
		((EditText)login.findViewById(R.id.login_email)).setText(email);
		((EditText)login.findViewById(R.id.login_password)).setText(password);
		((EditText)login.findViewById(R.id.login_address)).setText(server.address());
		login.findViewById(R.id.login_button).performClick();
		return login;
	}
	
	@Test
	public void rightCredentialsReachTheCompanyList()
	{
		WatchItActivity login = logIn("operator@plant.example", "valve42");
		// peekNextStartedActivity leaves the intent queued, so next can still take it below.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		CompanyView companies = next(login, CompanyView.class);
		
		RadioGroup group = (RadioGroup)companies.findViewById(R.id.company_name_radio_group_layout);
		assertEquals(2, group.getChildCount());
		// The two leading spaces are part of the radio button's text. Child 1 is the second
		// company.
		assertEquals("  Hillside Creamery", ((RadioButton)group.getChildAt(1)).getText().toString());
		assertFalse(((WatchItApplication)RuntimeEnvironment.getApplication()).IsAccessingWatchItExpress());
	}
	
	@Test
	public void aWrongPasswordStaysWithAMessage()
	{
		WatchItActivity login = logIn("operator@plant.example", "wrong");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login failed"));
		// No screen started and the activity not finishing together show that the login stayed on
		// this screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
	
	@Test
	public void anExpressServerIsRecorded()
	{
		WatchItActivity login = logIn("express@plant.example", "tank7");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(((WatchItApplication)RuntimeEnvironment.getApplication()).IsAccessingWatchItExpress());
	}
}
