/*
 * Exercises the company and personal event lists and the personal event editor against the plant
 * data server. personalEvents sets up the list and waits for its adapter. saveFirstEvent opens the
 * first event, applies a change, saves and returns the toast. firstEvent loads the list again, so
 * a saved value is read back from the server. The tests cover list rows, a refused login closing
 * every loading dialog, a pause and resume during loading, and how the schedule time and
 * thresholds are saved.
 */
package com.renradex;

import static com.renradex.FavoriteViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.renradex.netdata.MyEvent;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EventsTest extends AppTest
{
	private static ExpandableListView personalEvents()
	{
		PersonalEventView events = Robolectric.setupActivity(PersonalEventView.class);
		ExpandableListView list = (ExpandableListView)events.findViewById(android.R.id.list);
		waitFor(() -> list.getExpandableListAdapter() != null);
		return list;
	}
	
	private static MyEvent firstEvent()
	{
		// Each call sets up a new screen, so the event returned reflects the server's data at that
		// moment.
		return (MyEvent)personalEvents().getExpandableListAdapter().getChild(0, 0);
	}
	
	/** Opens the first personal event, lets the change edit it, saves, and gives the message. */
	private static String saveFirstEvent(Consumer<EditPersonalEventView> change)
	{
		ExpandableListView list = personalEvents();
		// Flat position 1 is the first event under the first group, the same child that firstEvent
		// reads back.
		list.performItemClick(null, 1, 0);
		// The list's context is the screen that owns it, which next needs in order to find the
		// editor it started.
		EditPersonalEventView edit = next((PersonalEventView)list.getContext(), EditPersonalEventView.class);
		change.accept(edit);
		edit.findViewById(R.id.edit_personal_event_button_save).performClick();
		// The editor finishes once the save is handled, so the toast read next is the save's
		// result.
		waitFor(() -> edit.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}
	
	private static void setTime(EditPersonalEventView edit, int hour, int minute)
	{
		TimePicker time = (TimePicker)edit.findViewById(R.id.active_time_picker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
	}
	
	@Test
	public void companyEventsListWithTheirOwners()
	{
		operator("100");
		CompanyEventView events = Robolectric.setupActivity(CompanyEventView.class);
		ListView list = (ListView)events.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Filter 1 backwash", text(row, R.id.name_text));
		assertEquals("Dana Reyes", text(row, R.id.event_owner));
	}
	
	@Test
	public void aFailedQueryClosesTheDialogOfEveryEventScreen()
	{
		// The wrong password makes each screen's query fail, so all three loading dialogs must
		// close while the lists stay empty.
		loginAs("operator@plant.example", "wrong", "100");
		CompanyEventView company = Robolectric.setupActivity(CompanyEventView.class);
		EventView events = start(EventView.class, new Intent().putExtra("com.renradex.eventviewtype", "company"));
		Robolectric.setupActivity(PersonalEventView.class);
		// noDialogShowing checks every dialog ShadowDialog has recorded, so this one wait covers
		// all three screens.
		waitFor(AppTest::noDialogShowing);
		assertEquals(0, ((ListView)company.findViewById(android.R.id.list)).getAdapter().getCount());
		assertEquals(0, ((ListView)events.findViewById(android.R.id.list)).getAdapter().getCount());
	}
	
	@Test
	public void comingBackBeforeTheLoadEndsShowsEachPersonalEventOnce()
	{
		operator("100");
		ActivityController<PersonalEventView> screen = Robolectric.buildActivity(PersonalEventView.class);
		// The stand-in answers no one while its lock is held, so the first load is still under way
		// when the screen comes back.
		synchronized (server)
		{
			// setup starts the first load, and pause then resume runs the screen's resume path
			// again while that load is still blocked.
			screen.setup().pause().resume();
		}
		ExpandableListView list = (ExpandableListView)screen.get().findViewById(android.R.id.list);
		waitFor(() -> list.getExpandableListAdapter() != null && noDialogShowing());
		// One event per group means the second pass did not add the same events again.
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
	}
	
	@Test
	public void aPersonalEventSavesItsChangedSettings()
	{
		operator("100");
		ExpandableListView before = personalEvents();
		assertEquals(2, before.getExpandableListAdapter().getGroupCount());
		View row = before.getExpandableListAdapter().getChildView(0, 0, false, null, before);
		assertEquals(View.VISIBLE, row.findViewById(R.id.mail_image).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.phone_image).getVisibility());
		
		String message = saveFirstEvent(edit -> {
			assertTrue(((CheckBox)edit.findViewById(R.id.send_email)).isChecked());
			assertEquals("1200", ((EditText)edit.findViewById(R.id.value_greater_text)).getText().toString());
			((CheckBox)edit.findViewById(R.id.send_text_message)).setChecked(true);
			((EditText)edit.findViewById(R.id.value_greater_text)).setText("1250");
			// The picker is set to 9:38, yet the stored time below is 09:45, so the saved minute
			// is not always the one picked.
			setTime(edit, 9, 38);
		});
		assertTrue(message, message.startsWith("Save Successful"));
		MyEvent saved = firstEvent();
		assertTrue(saved.SendSMSPageEnable);
		assertEquals(1250, saved.GTValue);
		assertEquals("09:45", saved.ScheduleTime);
	}
	
	@Test
	public void minutesPastFiftyTwoRollOverToTheNextHourAndMidnight()
	{
		operator("100");
		// 23:53 is saved as 00:00, so the minute rolls into the next hour and the hour wraps from
		// 23 to 00.
		saveFirstEvent(edit -> setTime(edit, 23, 53));
		assertEquals("00:00", firstEvent().ScheduleTime);
	}
	
	@Test
	public void aThresholdThatIsNotANumberFailsToSave()
	{
		operator("100");
		// A non-numeric lower threshold makes the save fail. The reload below shows that the
		// text-message box checked in the editor was not stored.
		assertEquals("Save Failed!", saveFirstEvent(edit -> {
			((CheckBox)edit.findViewById(R.id.send_text_message)).setChecked(true);
			((EditText)edit.findViewById(R.id.value_less_text)).setText("low");
		}));
		assertFalse(firstEvent().SendSMSPageEnable);
	}
}
