/*
 * Shows the account's active alarms in an expandable list grouped by alarm group, and lets the
 * user acknowledge one of them. Each resume clears the collections, shows a progress dialog and
 * starts run() on a worker thread. run() stores the REST reply in the shared json field and posts
 * to dataHandler, which parses it on the main thread, sorts the alarms into groups, binds the
 * adapter and expands every group. Tapping an alarm opens a detail dialog, and its acknowledge
 * button starts an AlarmAcknowledge worker. That worker's handler reports the result in a toast
 * and then closes the activity.
 */
package com.renradex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renradex.helpers.TwentyFourHourTime;
import com.renradex.netdata.Alarm;
import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.RestConsumer;
import com.renradex.ui.AlarmAdapter;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmView extends ExpandableListActivity implements Runnable
{
	private static final String TAG = "AlarmView";

	/**
	 * Written by the worker threads and read only in a handler after their message arrives, so the
	 * handler always sees the value that thread finished with.
	 */
	private JSONObject json = null;
	
	/**
	 * Alarms in reply order, which the adapter also receives.
	 */
	private Vector<Alarm> alarms = new Vector<Alarm>();
	/**
	 * Runs parallel to alarmGroups: index j holds the alarms whose GroupName equals
	 * alarmGroups.get(j).
	 */
	private Vector<Vector<Alarm>> alarmsByGroup = new Vector<Vector<Alarm>>();
	/**
	 * Distinct group names, in the order each first appears in the reply.
	 */
	private Vector<String> alarmGroups = new Vector<String>();
	
	private  WatchItApplication theApplication;
	private  LoginInfo theLoginInfo;
	private ExpandableListView alarms_list;

	private Dialog ackDialog;
	private ProgressDialog loadDialog;
	/**
	 * Set in onResume and cleared in dataHandler, so a resume during a load starts no second
	 * thread.
	 */
	private boolean loading = false;
	
	private Activity viewContext;
	
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoritepoints);
        
        theApplication = (WatchItApplication)getApplicationContext();
        theLoginInfo = theApplication.getApplicationLoginInfo();
        
        viewContext = this;
    }
	
	/**
	 * Reloads on every resume, so the three collections are cleared first; otherwise each return
	 * to this screen would append duplicate alarms and groups. A load still under way keeps its
	 * dialog and fills the collections itself.
	 */
	public void onResume()
	{
		super.onResume();
		if (loading)
			return;
		loading = true;
		alarms.clear();
		alarmsByGroup.clear();
		alarmGroups.clear();
				
		loadDialog = ProgressDialog.show(this, "", "Loading...", true);
		
		Thread theThread = new Thread(this);
		theThread.start();
	}
	
	public void run()
	{
		RestConsumer rest = new RestConsumer(theLoginInfo);
		// Reset so that a failed query leaves null rather than the reply from an earlier load or
		// acknowledgement.
		json = null;
        
        try
        {
        	json = rest.QueryAlarmsAccountIdActive(theLoginInfo.AccountId);
		}
        catch (JSONException e)
        {
        	Log.d(TAG,"QueryAlarmsAccountIdActive() caused JSONException, unable to login with the credentials supplied!");
		}
        catch (Exception e)
        {
        	Log.d(TAG,"QueryAlarmsAccountIdActive() caused Exception, unable to login with the credentials supplied!");
        }
		
		// Posted even when the query failed, so the loading dialog is always dismissed; the
		// handler then sees json as null.
		dataHandler.sendEmptyMessage(0);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler dataHandler = new Handler()
	{
    	public void handleMessage(Message msg)
    	{
    		loading = false;
    		// A failed query only logs and skips the parse, so the dialog closes on an empty list.
    		if ((json == null) || (json == JSONObject.NULL))
    			Log.d(TAG,"JSON was null!");
    		else
    		try
    		{
    			// A missing "AlarmInstances" array or field throws JSONException and ends the
    			// loop, but alarms added before that are kept and shown.
    			JSONArray alarmInstances = json.getJSONArray("AlarmInstances");
    			for (int i = 0; i < alarmInstances.length(); i++) 
    			{
    				JSONObject alarmInstance = alarmInstances.getJSONObject(i);
    				TwentyFourHourTime tfhtAlarmDate = new TwentyFourHourTime();
        			TwentyFourHourTime.DateTime dtAlarmDate = tfhtAlarmDate.TimeStampParser(alarmInstance.getString("AlarmDate"));
    				TwentyFourHourTime tfhtAckDate = new TwentyFourHourTime();
        			TwentyFourHourTime.DateTime dtAckDate = tfhtAckDate.TimeStampParser(alarmInstance.getString("AckDate"));
        			
    				// Add each converted object to the array
    				alarms.addElement(
    						new Alarm( alarmInstance.getString("Id"), 
	    							alarmInstance.getString("AlarmGroup"),
	    							alarmInstance.getString("TagName"), 
	    							alarmInstance.getString("AlarmText"), 
	    							alarmInstance.getString("AlarmType"), 
	    							dtAlarmDate, 
	    							alarmInstance.getString("AlarmValue"), 
	    							alarmInstance.getString("CurrentValue"),
	    							alarmInstance.getBoolean("IsAck"), 
	    							alarmInstance.getString("AckMember"), 
	    							dtAckDate));
    				
    				// For example, groups "Pump", "Tank", "Pump" give alarmGroups [Pump, Tank] and
    				// two empty vectors in alarmsByGroup.
    				if (!alarmGroups.contains(alarmInstance.getString("AlarmGroup")))
    				{
    					alarmGroups.addElement(alarmInstance.getString("AlarmGroup"));
    					alarmsByGroup.addElement(new Vector<Alarm>());
    				}
    			}
    		} 
    		catch (JSONException e)
    		{
    			Log.d(TAG,e.getMessage());
    		}

    		loadDialog.dismiss();
    		
    		// Continuing that example, alarms 0 and 2 go into alarmsByGroup[0] and alarm 1 into
    		// alarmsByGroup[1]; group names are distinct, so each alarm lands in one group.
    		for (int i = 0; i < alarms.size(); i++)
    		{
    			for (int j = 0; j < alarmGroups.size(); j++)
    			{
    				if (alarms.get(i).GroupName.equals(alarmGroups.get(j)))
    				{
    					alarmsByGroup.get(j).add(alarms.get(i));
    				}
    			}
    		}

    		alarms_list = (ExpandableListView)findViewById(android.R.id.list);
    		alarms_list.setAdapter(new AlarmAdapter(viewContext, 0, alarmsByGroup, alarmGroups, alarms));
    		// Opens every group so all alarms are visible without tapping a header.
    		for (int i = 0; i < alarmGroups.size(); i++)
    		{
    			alarms_list.expandGroup(i);
    		}
    	}
	};

	/**
	 * The tapped view must carry its Alarm as its tag; the cast fails otherwise.
	 */
	public void alarmClickHandler(View buttonClicked)
	{
		Alarm currentAlarm = (Alarm)buttonClicked.getTag();
		
		ackDialog = new Dialog(this);
		ackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ackDialog.setContentView(R.drawable.alarm_ack_dialog);
		// The dialog is shown before its views are looked up; the lookups work because
		// setContentView has already inflated them.
		ackDialog.show();

		TextView alarmName = (TextView)ackDialog.findViewById(R.id.alarm_name);
        alarmName.setText(currentAlarm.AlarmText);
        
        TextView alarmDescription = (TextView)ackDialog.findViewById(R.id.alarm_description);
        alarmDescription.setText(currentAlarm.AlarmType + " Alarm");
        
        TextView alarmLimit = (TextView)ackDialog.findViewById(R.id.alarm_limit);
        alarmLimit.setText(currentAlarm.AlarmValueWithEngineeringUnits);
        
        TextView alarmValue = (TextView)ackDialog.findViewById(R.id.alarm_value);
        alarmValue.setText(currentAlarm.CurrentValueWithEngineeringUnits);
        
        TextView alarmDate = (TextView)ackDialog.findViewById(R.id.alarm_date);
        alarmDate.setText(currentAlarm.AlarmDate.toString());
        
        TextView alarmGroup = (TextView)ackDialog.findViewById(R.id.alarm_group);
        alarmGroup.setText(currentAlarm.GroupName);

		Button cancelButton = (Button)ackDialog.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				ackDialog.cancel();
			}
		});
		
		Button acknowledgeButton = (Button)ackDialog.findViewById(R.id.button_acknowledge);
		// Each dialog gets its own listener bound to this alarm, so acknowledging always targets
		// the alarm that was tapped.
		acknowledgeButton.setOnClickListener(new AlarmAcknowledge(currentAlarm));
	}

	/**
	 * Sends one alarm acknowledgement off the main thread and reports the outcome on it.
	 */
	private class AlarmAcknowledge implements Runnable, OnClickListener
	{
		private Alarm alarmToAck;
		
		private ProgressDialog saveDialog;
		
		public AlarmAcknowledge(Alarm alarm)
		{
			alarmToAck = alarm;
		}
		
		public void onClick(View v)
		{
			// Shown on the main thread before the worker starts, and dismissed only by ackHandler.
			saveDialog = ProgressDialog.show(AlarmView.this, "", "Acknowledging", true);
			Thread theThread = new Thread(this);
			theThread.start();
		}
		
		public void run()
		{
			boolean uploadSuccess = false;

			RestConsumer rest = new RestConsumer(theLoginInfo);
	        
	        try
			{
	        	// Writes the activity's shared json field. Only JSONException is caught here.
	        	json = rest.QueryAlarmsAckAlarmInstanceId(alarmToAck.Id);
	        	// Only a Result of 0 counts as success; no reply or any other value leaves
	        	// uploadSuccess false.
	        	if ((json != null) && (json.getInt("Result") == 0))
	        	{
	        		uploadSuccess = true;
	        	}
			}
			catch (JSONException e)
			{
				uploadSuccess = false;
				Log.d(TAG,"Acknowledge Alarm failed");
			}
			
			// arg1 carries the outcome to the handler: 1 for success, 0 for failure.
			Message runResult = Message.obtain();
			if (uploadSuccess)
				runResult.arg1 = 1;
			else
				runResult.arg1 = 0;
			ackHandler.sendMessage(runResult);
		}
		
		/**
		 * Initialised when the listener is built in alarmClickHandler on the main thread, so its
		 * messages are handled there.
		 */
		private Handler ackHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				saveDialog.dismiss();
				if (msg.arg1 == 1)
				{
					Toast resultNotification = Toast.makeText(AlarmView.this, "Acknowledgment Successful", Toast.LENGTH_LONG);
					resultNotification.show();
				}
				else
				{
					Toast resultNotification = Toast.makeText(AlarmView.this, "Acknowledgment Failed!", Toast.LENGTH_LONG);
					resultNotification.show();
				}
				// Closes the screen after either outcome, so the list is not reloaded to show the
				// new acknowledgement state.
				AlarmView.this.finish();
			}
		};
	}

}
