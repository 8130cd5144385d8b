package com.renradex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.renradex.helpers.TwentyFourHourTime;
import com.renradex.netdata.Event;
import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.RestConsumer;
import com.renradex.ui.EventAdapter;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing company or personal events, fetched on a worker thread and shown through a
 * Handler on the thread that created the activity.
 */
public class EventView extends Activity implements Runnable
{
	private final static String TAG = "EventView";
	
	private JSONObject json = null;
	
	private ListView   events_list;
	private WatchItApplication theApplication;
	private LoginInfo          theLoginInfo;
	private ProgressDialog     loadDialog;
	private	Activity 		   viewContext;
	
	private String _EventType = null;
	
	// Vector for holding our event objects
	private Vector<Event> events = new Vector<Event>();
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events);
        
        // Get our global application
        theApplication = (WatchItApplication)getApplicationContext();
        
        // Grab the login information
        theLoginInfo = theApplication.getApplicationLoginInfo();
        
        // Determine if we need to display personal or company events
        _EventType = (String)getIntent().getSerializableExtra("com.renradex.eventviewtype");
        // Any extra other than "company" falls to personal events; a missing extra makes equals
        // throw here, before any dialog or thread starts.
        if (_EventType.equals("company"))
        {
        	setTitle("Company Events");
        }
        else
        {
        	setTitle("Personal Events");
        }
        
        // Initiate the progress dialog
        loadDialog = ProgressDialog.show(this,"","Please wait.",true);
        
        // Kept so the Handler, an anonymous inner class, can hand the activity to the adapter.
        viewContext = this;
        
        // The query runs off the main thread; the dialog stays up until the Handler dismisses it.
        Thread theThread = new Thread(this);
        theThread.start();
        
        
        return;
    }
	
    @Override
    public void run()
    {
    	// Call to the REST consumer
    	RestConsumer rest = new RestConsumer(theLoginInfo);
    	
    	// TODO: We'll need to add null checks everywhere or we might just want to add a catch
    	// statement that records it but doesn't break anything to ensure that we have a fault
    	// tolerant application.
    	try 
        {
        	// Add the querying for our events over the network
    		if (_EventType.equals("company"))
    		{
    			json = rest.QueryEventsCompany();
    		}
    		else
    		{
    			json = rest.QueryEventsPersonal();
    		}
        } 
    	catch (JSONException e) 
        {
        	Log.d(TAG, "QueryEventsCompany caused JSONException, unable to login with the credentials supplied!");
        } 
    	catch (Exception e) 
    	{
    		Log.d(TAG, "QueryEventsCompany caused Exception, unable to login with the credentials supplied!");
    	} 
    	
    	// Sent even when the query failed, so the Handler always runs; json stays null then and
    	// the Handler shows an empty list.
    	dataHandler.sendEmptyMessage(0);
            
        return;
    }
    
    private Handler dataHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		
    		JSONArray retrievedEvents = null;
    		String eventTimeUtc;
    		
    		// Check to see if we failed to retrieve our event array
    	    if (json == null || json == JSONObject.NULL)
    	    {
    	    	// If we are here there was an error with the query and something bad happened!
    	    	Log.d(TAG, "JSON was null!");
    	    }
    	    else
    		try 
    		{
	    		// We have JSON data that we were able to download.  We'll now want to parse it!
    			retrievedEvents = json.getJSONArray("Events");
    			
    			// Iterate through all the events we have gotten, we'll create an Event object for each
    			for (int countEvent = 0; countEvent < retrievedEvents.length(); countEvent++)
    			{
    				String name = null;
    				String description = null;
    				// A bad entry, or a missing Name, Description or Date, throws out of the whole
    				// loop; events parsed before it are kept and later ones are dropped.
    				JSONObject jsonEvent = retrievedEvents.getJSONObject(countEvent);
    				name = jsonEvent.getString("Name");
    				description = jsonEvent.getString("Description");
    				eventTimeUtc = jsonEvent.getString("Date");
    				TwentyFourHourTime tfht = new TwentyFourHourTime();
    		    	TwentyFourHourTime.DateTime eventTime = tfht.TimeStampParser(eventTimeUtc);
    				Event event = new Event(name, description, eventTime);
    				events.add(event);
    			}
    	    	
    		} 
    	    catch (JSONException e1) 
    	    {
    	    	Log.d(TAG, e1.getMessage());
    	    	
    	    }

    		// We're done loading our data get rid of the loading dialog
    		loadDialog.dismiss();
    		
    		// Put it into the list view for use by the users!
    		events_list = (ListView)findViewById(android.R.id.list);
    		// Resource id 0 goes to the adapter; what it does with that is up to EventAdapter.
    		events_list.setAdapter(new EventAdapter(viewContext, 0, events));
    	}
    };
	
}
