/*
 * Loads the account's personal events on a background thread and shows them in an expandable list
 * grouped by tag group name. onResume shows a progress dialog and starts a thread running run(),
 * which queries the server, stores the reply in json and then signals dataHandler. The handler, on
 * the UI thread, parses the events, builds the group lists, dismisses the dialog and binds the
 * adapter and click listener. Tapping an event opens an edit screen with that event passed as an
 * extra.
 */
package com.renradex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.MyEvent;
import com.renradex.netdata.RestConsumer;
import com.renradex.ui.PersonalEventAdapter;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalEventView extends Activity implements Runnable {

	private static final String TAG = "PersonalEventView";
	
	private LoginInfo theLoginInfo;
	
	private JSONObject json = null;
	
	private ExpandableListView events_list;
	
	private ProgressDialog loadDialog;
	
	/**
	 * True from the start of a load until the handler runs; it keeps a resume during a load from
	 * clearing the lists or starting a second thread.
	 */
	private boolean loading = false;
	
	private Vector<MyEvent> events = new Vector<MyEvent>();
	
	private Activity viewContext;
	
	/**
	 * Parallel to eventGroups: the vector at index i holds the events whose TagGroupName equals
	 * the name at index i of eventGroups.
	 */
	private Vector<Vector<MyEvent>> eventsByGroup = new Vector<Vector<MyEvent>>();
	private Vector<String> eventGroups = new Vector<String>();

	private WatchItApplication theApplication;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_personal);
        
        theApplication = (WatchItApplication) getApplicationContext();
		theLoginInfo = theApplication.getApplicationLoginInfo();
		            
		viewContext = this;		
		
    }
    
    
    @Override
    public void onResume() {
		super.onResume();
		// A load still under way keeps its dialog and fills the lists itself.
		if (loading)
			return;
		loading = true;
		// The lists persist across resumes and the handler appends to them, so they are emptied
		// before each reload to avoid duplicate rows.
		events.clear();
		eventsByGroup.clear();
		eventGroups.clear();
		
		loadDialog = ProgressDialog.show( this, "", "Loading...", true );
		
		// Create an instance of our background thread and run it
		Thread theThread = new Thread(this);
		
		theThread.start();
		
	} // end onResume
    
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch views.
     */
    private Handler dataHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			loading = false;
			// If the JSON object is null then the query failed, and the list shows no events
			if (json == null || json == JSONObject.NULL)
			{
				Log.d("PersonalEventView", "JSON was null!");
			}
			else 
			{
				
				try 
		    	{    			
					JSONArray rawEvents = json.getJSONArray("Actions");
					// A JSONException part way through keeps the events parsed before it and drops
					// the rest.
					for(int counter = 0; counter < rawEvents.length(); counter++)
					{
						JSONObject personalEvent = rawEvents.getJSONObject(counter);
						
						events.addElement(new MyEvent(personalEvent.getString("Id"), 
								personalEvent.getString("Name"), 
								personalEvent.getBoolean("Include24Trend"), 
								personalEvent.getBoolean("SendEmailEnable"), 
								personalEvent.getBoolean("SendSMSPageEnable"), 
								personalEvent.getBoolean("SendTrendReportEnable"), 
								personalEvent.getBoolean("ScheduleEnable"), 
								personalEvent.getString("ScheduleTime"), 
								personalEvent.getString("ScheduleUTCTime"), 
								personalEvent.getInt("LTValue"), 
								personalEvent.getBoolean("LTValueEnable"), 
								personalEvent.getBoolean("EqualsEnable"), 
								personalEvent.getBoolean("EqualsValue"), 
								personalEvent.getInt("GTValue"), 
								personalEvent.getBoolean("GTValueEnable"), 
								personalEvent.getString("MemberId"), 
								personalEvent.getInt("ScheduleDays"), 
								personalEvent.getString("TagId"), 
								personalEvent.getString("TrendReportId"), 
								personalEvent.getString("TagGroupId"), 
								personalEvent.getString("TagGroupName")
								));
							
						// Is this a new group? If so add an empty vector 
						// to the group selections data structure as well
						// as the name of the group
						if(!eventGroups.contains(personalEvent.getString("TagGroupName")))
						{
							// Groups are recorded in first-seen order, each with an empty vector
							// that is filled after parsing.
							eventGroups.addElement(personalEvent.getString("TagGroupName"));
							eventsByGroup.addElement(new Vector<MyEvent>());
						}
					}
				}			        				        			
		    	catch(JSONException ex)
		    	{
		    		Log.d(TAG, ex.getMessage());	    		
		    	} 
			}
			
			loadDialog.dismiss();
        	
			// Sorts events into their groups; for example events A in g1, B in g2 and C in g1 give
			// groups [g1, g2] and vectors [[A, C], [B]].
			for(int counter = 0; counter < events.size(); counter++)
				for(int groupCounter = 0; groupCounter < eventGroups.size(); groupCounter++)
					if(events.get(counter).TagGroupName.equals(eventGroups.get(groupCounter)))
						eventsByGroup.get(groupCounter).add(events.get(counter));
		
			events_list = (ExpandableListView) findViewById(android.R.id.list);
			
			// The listener shares the eventsByGroup vector the adapter displays, so group and
			// child positions index it directly.
			events_list.setOnChildClickListener(new PersonalEventListener(eventsByGroup));
			
			PersonalEventAdapter eventAdapter = new PersonalEventAdapter(viewContext, 0, eventsByGroup, eventGroups, events);
				
			events_list.setAdapter(eventAdapter);
			
			//Expand all groups
			for(int counter = 0; counter < eventGroups.size(); counter++)
			{
				events_list.expandGroup(counter);
			}
		}
    };
    

	@Override
	public void run()
	{
		RestConsumer rest = new RestConsumer(theLoginInfo);		
		// Cleared before the query so a failure leaves null, which the handler treats as no events
		// instead of reusing a previous load's data.
		json = null;
    	
    	try
    	{
    		// Query the personal events!
			json = rest.QueryActionsPersonalAccountId(theLoginInfo.AccountId);				
    	}
    	catch(JSONException ex)
    	{
    		Log.d(TAG, "QueryActionsPersonalAccountId caused JSONException, unable to login with the credentials supplied!");
    	}
		catch(Exception ex)
		{
			Log.d(TAG, "QueryActionsPersonalAccountId caused Exception, unable to login with the credentials supplied!");
		}
		
		// Signals the handler whether or not the query succeeded, so the dialog is dismissed on
		// failure too.
		dataHandler.sendEmptyMessage(0);
	}
	
	
private class PersonalEventListener implements ExpandableListView.OnChildClickListener
{	
	private Vector<Vector<MyEvent>> listenerEventsByGroup = new Vector<Vector<MyEvent>>();
	
	private PersonalEventListener(Vector<Vector<MyEvent>> theVector)
	{
		this.listenerEventsByGroup = theVector;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		Intent intent = new Intent(PersonalEventView.this, EditPersonalEventView.class);	  
		// Looks up the tapped event by its group and child position; returning true marks the
		// click as handled.
		intent.putExtra("Chosen MyEvent", listenerEventsByGroup.get(groupPosition).get(childPosition));
        PersonalEventView.this.startActivity(intent);
		
		return true;
	}		

}

}
