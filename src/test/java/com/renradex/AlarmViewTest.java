/*
 * Drives the alarm screen through Robolectric against the plant data server that AppTest starts
 * before each test. Both tests set the operator login on account 100 before the screen is created.
 * One test acknowledges the first alarm through its dialog, then opens a new screen to see the
 * acknowledgment recorded. The other stops the server first, expects a failure toast, and then
 * expects an empty list with the loading dialog closed.
 */
package com.renradex;

import static com.renradex.FavoriteViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlarmViewTest extends AppTest
{
	/**
	 * Waits with waitFor until the screen's load has installed an adapter, then inflates the child
	 * row at the given group and child with no recycled view. Without the wait, getChildView would
	 * be called on a null adapter.
	 */
	private static View alarmRow(AlarmView alarms, int group, int child)
	{
		ExpandableListView list = alarms.getExpandableListView();
		waitFor(() -> list.getExpandableListAdapter() != null);
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}
	
	@Test
	public void anAlarmIsAcknowledgedFromItsDialog()
	{
		operator("100");
		AlarmView alarms = Robolectric.setupActivity(AlarmView.class);
		View row = alarmRow(alarms, 0, 0);
		ExpandableListAdapter groups = alarms.getExpandableListView().getExpandableListAdapter();
		// Expects two groups, the first with two alarms. The second group is index 1, so its name
		// is checked by that index.
		assertEquals(2, groups.getGroupCount());
		assertEquals(2, groups.getChildrenCount(0));
		assertEquals("Filtration", groups.getGroup(1));
		assertEquals("Not acknowledged", text(row, R.id.alarm_ack_info));
		
		// The row's acknowledge button opens a dialog. ShadowDialog.getLatestDialog returns the
		// one just shown, and its content view holds the alarm's fields.
		row.findViewById(R.id.alarm_ack_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View shown = dialog.findViewById(android.R.id.content);
		assertEquals("HI Alarm", text(shown, R.id.alarm_description));
		assertEquals("1200 gpm", text(shown, R.id.alarm_limit));
		assertEquals("Intake", text(shown, R.id.alarm_group));
		dialog.findViewById(R.id.button_acknowledge).performClick();
		// waitFor idles the main looper until the screen finishes itself, and only after that is
		// the result toast read.
		waitFor(() -> alarms.isFinishing());
		assertEquals("Acknowledgment Successful", ShadowToast.getTextOfLatestToast());
		
		// A fresh screen loads the alarms again, so the acknowledged text comes from the server,
		// not from the old screen's rows.
		View acked = alarmRow(Robolectric.setupActivity(AlarmView.class), 0, 0);
		assertTrue(text(acked, R.id.alarm_ack_info).startsWith("Acknowledged by Dana Reyes"));
	}
	
	@Test
	public void withoutTheServerAcknowledgingFailsAndTheListComesBackEmpty()
	{
		operator("100");
		AlarmView alarms = Robolectric.setupActivity(AlarmView.class);
		View row = alarmRow(alarms, 0, 0);
		// Stopping the server after the row is shown makes the acknowledgment request fail, and
		// the server stays down for the reload below.
		server.stop();
		row.findViewById(R.id.alarm_ack_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_acknowledge).performClick();
		waitFor(() -> alarms.isFinishing());
		assertEquals("Acknowledgment Failed!", ShadowToast.getTextOfLatestToast());
		
		AlarmView again = Robolectric.setupActivity(AlarmView.class);
		// Taken right after setup, this is the new screen's loading dialog, which must be closed
		// once the failed load leaves an empty adapter.
		Dialog loading = ShadowDialog.getLatestDialog();
		ExpandableListView list = again.getExpandableListView();
		waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		assertFalse(loading.isShowing());
	}
}
