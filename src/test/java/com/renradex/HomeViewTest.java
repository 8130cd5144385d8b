/*
 * Tests the home screen, which shows alarm and event counts from the server and gives the alarm
 * button a red, yellow or green background. openHome sets up the screen through a kept controller
 * and waits until the alarm button shows its counts, and the After method pauses that controller.
 * The tests cover each button's target, the colour when only acknowledged alarms remain, the
 * dialog for an account with nothing to show, switching company, logout and exit, and the event
 * view for an express login.
 */
package com.renradex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.renradex.netdata.RestConsumer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeViewTest extends AppTest
{
	private ActivityController<HomeView> controller;
	
	private HomeView openHome()
	{
		controller = Robolectric.buildActivity(HomeView.class).setup();
		HomeView home = controller.get();
		// The button text contains unAck only once the counts have arrived, so this waits for the
		// first load.
		waitFor(() -> alarms(home).getText().toString().contains("unAck"));
		return home;
	}
	
	@After
	public void stopPolling()
	{
		// Every test in this class calls openHome, so controller is set when this runs.
		controller.pause();
	}
	
	private static Button alarms(Activity home)
	{
		return (Button)home.findViewById(R.id.button_home_alarms);
	}
	
	private static String started(Activity home, int buttonId)
	{
		home.findViewById(buttonId).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so successive calls
		// see successive clicks' screens.
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}
	
	@Test
	public void countsAndTheAlarmColourComeFromTheService()
	{
		operator("100");
		HomeView home = openHome();
		// One acknowledged and two unacknowledged alarms give the red background.
		assertTrue(alarms(home).getText().toString().contains("Ack: 1 unAck: 2"));
		assertEquals(R.drawable.button_red, shadowOf(alarms(home).getBackground()).getCreatedFromResId());
		assertTrue(((Button)home.findViewById(R.id.button_home_company)).getText().toString().contains("2"));
		assertTrue(((Button)home.findViewById(R.id.button_home_personal)).getText().toString().contains("2"));
		
		assertEquals(AlarmView.class.getName(), started(home, R.id.button_home_alarms));
		assertEquals(CompanyEventView.class.getName(), started(home, R.id.button_home_company));
		assertEquals(PersonalEventView.class.getName(), started(home, R.id.button_home_personal));
		assertEquals(FavoriteView.class.getName(), started(home, R.id.button_home_favorite));
		assertEquals(FindPointsView.class.getName(), started(home, R.id.button_home_data));
		home.findViewById(R.id.button_home_about).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
	}
	
	@Test
	public void onlyAcknowledgedAlarmsShowYellow() throws Exception
	{
		RestConsumer rest = new RestConsumer(operator("100"));
		// Acknowledges A1 and A3 through RestConsumer before the screen opens, which the test name
		// ties to only acknowledged alarms remaining and the button turning yellow.
		rest.QueryAlarmsAckAlarmInstanceId("A1");
		rest.QueryAlarmsAckAlarmInstanceId("A3");
		HomeView home = openHome();
		assertEquals(R.drawable.button_yellow, shadowOf(alarms(home).getBackground()).getCreatedFromResId());
	}
	
	@Test
	public void withNoAlarmsOrEventsTheButtonsSayThereIsNothing()
	{
		operator("200");
		HomeView home = openHome();
		// Account 200 shows green, and clicking the alarm button shows a message instead of
		// starting the alarm list.
		assertEquals(R.drawable.button_green, shadowOf(alarms(home).getBackground()).getCreatedFromResId());
		alarms(home).performClick();
		assertEquals(home.getString(R.string.home_no_events), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Clearing the shadow's record means the next check sees only a dialog opened by the
		// company button.
		ShadowAlertDialog.reset();
		home.findViewById(R.id.button_home_company).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// No screen is started when there is nothing to show.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
	
	@Test
	public void switchCompanyLogoutAndExit()
	{
		operator("100");
		HomeView home = openHome();
		home.findViewById(R.id.button_home_switch).performClick();
		// Switching company finishes the screen with RESULT_OK, and the same activity still
		// handles the later clicks.
		assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
		assertTrue(home.isFinishing());
		
		home.findViewById(R.id.button_home_logout).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(WatchItActivity.class.getName(), login.getComponent().getClassName());
		// The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
		// Logout leaves an empty email in the application's login.
		assertEquals("", ((WatchItApplication)RuntimeEnvironment.getApplication()).getApplicationLoginInfo().Email);
		
		home.findViewById(R.id.button_home_exit).performClick();
		// Exit starts the device home screen through CATEGORY_HOME.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
	
	@Test
	public void anExpressLoginListsItsEventsInTheEventView()
	{
		loginAs("express@plant.example", "tank7", "300");
		HomeView home = openHome();
		assertEquals("Tank 7 inspection", firstEvent(home, R.id.button_home_company, "company"));
		assertEquals("Tank 7 over 38 ft", firstEvent(home, R.id.button_home_personal, "personal"));
	}
	
	/**
	 * Clicks the button, starts the EventView it launched, checks its type extra, and returns the
	 * name of the one event listed.
	 */
	private static String firstEvent(HomeView home, int buttonId, String type)
	{
		home.findViewById(buttonId).performClick();
		EventView events = next(home, EventView.class);
		assertEquals(type, events.getIntent().getStringExtra("com.renradex.eventviewtype"));
		ListView list = (ListView)events.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		return FavoriteViewTest.text(list.getAdapter().getView(0, null, list), R.id.express_event_name);
	}
}
