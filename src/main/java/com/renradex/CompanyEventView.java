/*
 * Lists the company events for the selected account. onCreate shows a progress dialog and starts
 * run() on a worker thread, which stores the REST reply in json and posts to dataHandler. The
 * handler, on the main thread, turns each entry of "Actions" into a CompanyEvent with its id,
 * name, description, parsed UTC time and owner's name, then binds the list to the adapter. The
 * load happens once for each creation of the activity.
 */
package com.renradex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.renradex.helpers.TwentyFourHourTime;
import com.renradex.netdata.CompanyEvent;
import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.RestConsumer;
import com.renradex.ui.CompanyEventAdapter;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyEventView extends Activity implements Runnable
{
	private static final String TAG = "CompanyEventView";
	
	/**
	 * Written only by the worker thread and read only by dataHandler after the message is posted.
	 */
	private JSONObject json = null;
	
	/**
	 * Filled in reply order. It is never cleared, which is safe because the load runs once for
	 * each instance.
	 */
	private Vector<CompanyEvent> events = new Vector<CompanyEvent>();
	
	private  WatchItApplication theApplication;
	private  LoginInfo theLoginInfo;
    private ListView events_list;
    
    private ProgressDialog loadDialog;
    
    private Activity viewContext;
	
	/** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_company);
        
        theApplication = (WatchItApplication)getApplicationContext();
        theLoginInfo = theApplication.getApplicationLoginInfo();
        
        loadDialog = ProgressDialog.show(this, "", "Please wait.", true);
        
        viewContext = this;
        
        Thread theThread = new Thread(this);
		theThread.start();
    }
    
    public void run()
    {
    	RestConsumer rest = new RestConsumer(theLoginInfo);
        
        try
        {
        	json = rest.QueryActionsCompanyAccountId(theLoginInfo.AccountId);
		}
        catch (JSONException e)
        {
        	Log.d(TAG,"QueryActionsCompanyAccountId caused JSONException, unable to login with the credentials supplied!");
		}
        catch (Exception e)
        {
        	Log.d(TAG,"QueryActionsCompanyAccountId caused Exception, unable to login with the credentials supplied!");
        }
		
		// Posted whether or not the query succeeded, so the dialog is always dismissed.
		dataHandler.sendEmptyMessage(0);
    }
    
    /**
     * Created during construction on the main thread, so it can update the list view.
     */
    private Handler dataHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// As in AlarmView, a missing response skips the parse, and the dialog closes on an
			// empty list.
			if ((json == null) || (json == JSONObject.NULL))
			{
				Log.d(TAG,"JSON was null!");
			}
			else
			try
			{
				JSONArray retrievedEvents = json.getJSONArray("Actions");
				
	    		for (int i = 0; i < retrievedEvents.length(); i++)
	    		{
	    			JSONObject event = retrievedEvents.getJSONObject(i);
	    			TwentyFourHourTime tfht = new TwentyFourHourTime();
	    			String eventTimeUtc = event.getString("EventUtcTime");
	    			TwentyFourHourTime.DateTime eventTime = tfht.TimeStampParser(eventTimeUtc);
	    			
	    			// Each action needs an "Owner" object with FirstName and LastName. Otherwise
	    			// JSONException stops the loop, and only the events already added are listed.
	    			JSONObject eventOwner = event.getJSONObject("Owner");
	    			String firstName = eventOwner.getString("FirstName");
	    			String lastName = eventOwner.getString("LastName");
	    			
					CompanyEvent currentEvent = new CompanyEvent(event.getString("Id"),
																 event.getString("Name"),
																 event.getString("Description"),
																 eventTime,
																 firstName,
																 lastName);
					
					events.add(currentEvent);
				}
			} 
			catch (JSONException e)
			{
				Log.d(TAG,e.getMessage());
			}
			
			// Dismissed before the adapter is set, including after a failed or partial parse.
			loadDialog.dismiss();

			events_list = (ListView)findViewById(android.R.id.list);
	        events_list.setAdapter(new CompanyEventAdapter(viewContext, 0, events));
		}
	};
}
