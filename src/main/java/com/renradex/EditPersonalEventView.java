package com.renradex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renradex.helpers.TwentyFourHourTime;
import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.MyEvent;
import com.renradex.netdata.RestConsumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one personal event passed in the intent and saves it to the server on a background thread,
 * rounding the schedule time to a 15-minute mark.
 */
public class EditPersonalEventView extends Activity {
	private static final String TAG = "EditPersonalEventView";
	private MyEvent editEvent;
	
	/**
	 * Back just closes the screen without saving.
	 */
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_personal_event);
		
		// The caller must pass the event under "Chosen MyEvent"; without it the setTitle call
		// throws.
		editEvent = (MyEvent)getIntent().getSerializableExtra("Chosen MyEvent");
		setTitle("Edit Event: " + editEvent.Name);
		
		
		Button cancelButton = (Button)findViewById(R.id.edit_personal_event_button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		
		Button saveButton = (Button)findViewById(R.id.edit_personal_event_button_save);
		saveButton.setOnClickListener(new SaveButtonListener(editEvent));
		
		/*
			EqualsEnable - Indicates whether this myevent does an equivalent discrete on/off check to trigger an event.
			GTValue - Greater than value this event has to trigger on.
			GTValueEnable - Indicates whether this event does a greater test to trigger an event.
			Include24Trend - Indicates whether a 24 hour trend will be sent as an attachment.
			LTValue - Less than value this event has to trigger on.
			LTValueEnable - Indicates whether this event does a less than test to trigger an event.
			ScheduleDays - Comma delimited list of days of the week as integers indicating the days of the week this event is active, or null if schedule is disabled.
			ScheduleEnable - Indicates whether a schedule is set using ScheduleDays and ScheduleTime to activate this myevent
			ScheduleTime - 24 hour time it is set for
			SendEmailEnable - Indicates whether the member wants an email.
			SendSMSPageEnable - Indicates whether the member wants an SMS piggy back SMTP page.
			SendTrendReportEnable - Indicates whether to send a trend report for the associated tag at the aperiodic time this event triggers.
		 */
		
		CheckBox sendTextMessage = (CheckBox)findViewById(R.id.send_text_message);
		sendTextMessage.setChecked(editEvent.SendSMSPageEnable);
		
		CheckBox sendEmail = (CheckBox)findViewById(R.id.send_email);
		sendEmail.setChecked(editEvent.SendEmailEnable);
		
		CheckBox sendTrendReport = (CheckBox)findViewById(R.id.send_trend_report);
		sendTrendReport.setChecked(editEvent.SendTrendReportEnable);
		
		CheckBox include24Chart = (CheckBox)findViewById(R.id.include_24chart);
		include24Chart.setChecked(editEvent.Include24Trend);
		
		CheckBox valueGreater = (CheckBox)findViewById(R.id.value_greater_check);
		valueGreater.setChecked(editEvent.GTValueEnable);
		
		EditText valueGreaterNumber = (EditText)findViewById(R.id.value_greater_text);
		valueGreaterNumber.setText(String.valueOf(editEvent.GTValue));
		
		CheckBox valueLess = (CheckBox)findViewById(R.id.value_less_check);
		valueLess.setChecked(editEvent.LTValueEnable);
		
		EditText valueLessNumber = (EditText)findViewById(R.id.value_less_text);
		valueLessNumber.setText(String.valueOf(editEvent.LTValue));
		
		CheckBox activeDiscreteCheck = (CheckBox)findViewById(R.id.active_discrete_check);
		activeDiscreteCheck.setChecked(editEvent.EqualsEnable);
		
		ToggleButton activeDiscreteToggle = (ToggleButton)findViewById(R.id.active_discrete_toggle);
		activeDiscreteToggle.setChecked(editEvent.EqualsValue);
		
		CheckBox activeTimeCheck = (CheckBox)findViewById(R.id.active_time_check);
		activeTimeCheck.setChecked(editEvent.ScheduleEnable);
		
		TimePicker activeTimePicker = (TimePicker)findViewById(R.id.active_time_picker);
		// ScheduleTime is expected as "HH:mm". With no colon the picker keeps its default;
		// non-numeric parts throw NumberFormatException.
		int colon = editEvent.ScheduleTime.indexOf(':');
		if (colon != -1) {
			String hour = editEvent.ScheduleTime.substring(0, colon);
			String min = editEvent.ScheduleTime.substring(colon + 1, editEvent.ScheduleTime.length());
			activeTimePicker.setCurrentHour(Integer.parseInt(hour));
			activeTimePicker.setCurrentMinute(Integer.parseInt(min));
		}
		
		Log.d(TAG, editEvent.ScheduleTime);
	}
	
	/**
	 * Handles the save tap: shows a progress dialog, builds the JSON off the UI thread, and
	 * reports through saveHandler, which then closes the screen.
	 */
	private class SaveButtonListener implements View.OnClickListener, Runnable {
		MyEvent oldMyEvent;
		private WatchItApplication theApplication;
		private LoginInfo theLoginInfo;
		private ProgressDialog saveDialog;
		private JSONObject newJSON;
		
		public SaveButtonListener(MyEvent oldMyEvent) {
			this.oldMyEvent = oldMyEvent;
		}
		
		@Override
		public void onClick(View v) {
			saveDialog = ProgressDialog.show(EditPersonalEventView.this, "", "Saving...", true);
			theApplication = (WatchItApplication)getApplicationContext();
			theLoginInfo = theApplication.getApplicationLoginInfo();
			
			Thread theThread = new Thread(this);
			theThread.start();
		}

		/**
		 * Returns true if a top-level "Result" is 0. If that key is absent,
		 * MemberActionsResult.Result equal to "Success" also counts. Anything else, or a null
		 * reply, is a failure.
		 */
		private boolean upload(JSONObject payload) {
			boolean success = false;
			RestConsumer rest = new RestConsumer(theLoginInfo);
			try {
				JSONObject json = rest.QueryActionsPersonalSaveAccountId(theLoginInfo.AccountId, payload);
				try {
					if (json == null) {
						Log.d(TAG, "JSON is NULL!");		
						return success;
					}
					if (json.getInt("Result") == 0) {
						success = true;
					}
				}
				catch (JSONException ee) {
					if (json.getJSONObject("MemberActionsResult").getString("Result").equals("Success")) {
						success = true;
					}
				}
			}
			catch (JSONException e) {				
			}
			return success;
		}

		@Override
		public void run() {
			// Fields not edited on this screen (Id, MemberId, ScheduleDays, tag and report ids,
			// Name, group) are copied from the original event so the save keeps them.
			newJSON = new JSONObject();
			boolean uploadSuccess = false;
			
			try {
				newJSON.put("AccountId", theLoginInfo.AccountId);
				newJSON.put("EqualsEnable", ((CheckBox)findViewById(R.id.active_discrete_check)).isChecked());
				newJSON.put("EqualsValue", ((ToggleButton)findViewById(R.id.active_discrete_toggle)).isChecked());
				// The threshold is sent exactly as typed; this screen does not check that it is a
				// number.
				newJSON.put("GTValue", ((EditText)findViewById(R.id.value_greater_text)).getText().toString());
				newJSON.put("GTValueEnable", ((CheckBox)findViewById(R.id.value_greater_check)).isChecked());
				newJSON.put("Id", oldMyEvent.Id);
				newJSON.put("Include24Trend", ((CheckBox)findViewById(R.id.include_24chart)).isChecked());
				newJSON.put("LTValue", ((EditText)findViewById(R.id.value_less_text)).getText().toString());
				newJSON.put("LTValueEnable", ((CheckBox)findViewById(R.id.value_less_check)).isChecked());
				newJSON.put("MemberId", oldMyEvent.MemberId);							
				newJSON.put("ScheduleDays", oldMyEvent.ScheduleDays);
				newJSON.put("ScheduleEnable", ((CheckBox)findViewById(R.id.active_time_check)).isChecked());
				TimePicker timePicker = (TimePicker)findViewById(R.id.active_time_picker);
				TwentyFourHourTime tfht = new TwentyFourHourTime();
				// Only the UTC date serves as a base; its hour and minute are replaced from the
				// picker.
				TwentyFourHourTime.DateTime timeNow = tfht.GetDateTimeUtcNow();
				timeNow.Hour = timePicker.getCurrentHour();				
				timeNow.Min = timePicker.getCurrentMinute();
				//Ensure that all times are only requested on fifteen minute intervals
				if (timeNow.Min > 52) {
					timeNow.Min = 0;
					timeNow.Hour++;
					if (timeNow.Hour == 24) {
						timeNow.Hour = 0;
					}
				}
				else {
					if (timeNow.Min > 37) {
						timeNow.Min = 45;
					}
					else {
						if (timeNow.Min > 22) {
							timeNow.Min = 30;
						}
						else {
							if (timeNow.Min > 7) {
								timeNow.Min = 15;
							}
							else {
								timeNow.Min = 0;
							}							
						}
					}
				}
				// Both parts are zero-padded, e.g. 9 and 5 give "09:05".
				String newHour;
				if (timeNow.Hour < 10) {
					newHour = "0" + Integer.toString(timeNow.Hour);
				}
				else {
					newHour = Integer.toString(timeNow.Hour);
				}
				String newMin;
				if (timeNow.Min < 10) {
					newMin = "0" + Integer.toString(timeNow.Min);
				}
				else {
					newMin = Integer.toString(timeNow.Min);
				}
				String time24 =  newHour + ":" + newMin; 
				newJSON.put("ScheduleTime", time24);
				// The same picker time goes into both ScheduleTime and ScheduleUTCTime; no
				// timezone conversion happens.
				newJSON.put("ScheduleUTCTime", time24);
				newJSON.put("SendEmailEnable", ((CheckBox)findViewById(R.id.send_email)).isChecked());
				newJSON.put("SendSMSPageEnable", ((CheckBox)findViewById(R.id.send_text_message)).isChecked());
				newJSON.put("SendTrendReportEnable", ((CheckBox)findViewById(R.id.send_trend_report)).isChecked());
				newJSON.put("TagId", oldMyEvent.TagId);
				newJSON.put("TrendReportId", oldMyEvent.TrendReportId);
				newJSON.put("Name", oldMyEvent.Name);
				newJSON.put("TagGroupId", oldMyEvent.TagGroupId);
				newJSON.put("TagGroupName", oldMyEvent.TagGroupName);		
				
				uploadSuccess = upload(newJSON);							
			}
			catch (JSONException e) {
				Log.d(TAG, e.getMessage());
			}
						
			// arg1 is 1 for success and 0 for failure, including a JSON build error.
			Message runResult = Message.obtain();
			if (uploadSuccess) {
				runResult.arg1 = 1;
			}
			else {
				runResult.arg1 = 0;
			}
			saveHandler.sendMessage(runResult);
		}
		
		/**
		 * saveDialog is dismissed and finish() is called whatever the outcome, so a failed save
		 * also closes the editor.
		 */
		private Handler saveHandler = new Handler() {
			public void handleMessage(Message msg) {				
				//Dismiss the progress dialog.
				saveDialog.dismiss();
				if (msg.arg1 == 1) {
					Toast resultNotification = Toast.makeText(EditPersonalEventView.this, "Save Successful. \r\n\r\nRounded minute to nearest 15 minute mark.", Toast.LENGTH_LONG);
					resultNotification.show();
				}
				else {
					Toast resultNotification = Toast.makeText(EditPersonalEventView.this, "Save Failed!", Toast.LENGTH_LONG);
					resultNotification.show();
				}
				finish();
			}
		};		
	}

}
