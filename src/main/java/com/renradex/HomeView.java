/*
 * Shows a home screen of navigation buttons and keeps three of them updated with alarm and event
 * counts fetched from the server. onResume starts a Timer whose background thread calls
 * DataGatherTask every PERIOD milliseconds and stores the result in theData. It then posts a
 * UI-thread runnable that recolors and relabels the alarm, company and personal buttons. onPause
 * cancels that timer, so polling runs only while the activity is in the foreground. The click
 * handlers set up in onCreate read theData to choose between opening an alarm or event list and
 * showing a no-events dialog, and they do nothing before the first poll has stored a result.
 */
package com.renradex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.renradex.helpers.WatchItImageGetter;
import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.RestConsumer;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeView extends Activity {
	
	/**
	 * A zero delay makes the first poll run as soon as onResume schedules the timer, rather than
	 * after one full period.
	 */
	public static final int 		DELAY 	= 0; 	//milliseconds
	/**
	 * Counts are refreshed every 30 seconds while the activity is resumed.
	 */
	public static final int 		PERIOD 	= 30000; //milliseconds
	
	/**
	 * Created fresh in each onResume and cancelled in onPause; a cancelled java.util.Timer cannot
	 * schedule new tasks, which is why onResume builds a new one each time.
	 */
	private Timer theTimer;      
	
	/**
	 * Counts from one poll of the home screen query; a failed or partial query leaves the counts
	 * it could not read at zero.
	 */
	public class DataGathered {
		public int NumAckedAlarms;
		public int NumUnAckedAlarms;
		public int NumPersonalEvents;
		public int NumCompanyEvents;
		
		public DataGathered() {
			NumAckedAlarms = 0;
			NumUnAckedAlarms = 0;
			NumPersonalEvents = 0;
			NumCompanyEvents = 0;
		}
	};
	
	/**
	 * Written by the timer thread and read by the click handlers and the UI runnable; it stays
	 * null until the first poll finishes, so the alarm and event buttons ignore taps until then.
	 */
	private DataGathered theData;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        
        //Set up buttons
        Button home_exit = (Button) findViewById(R.id.button_home_exit);
        Button home_switchcompany = (Button) findViewById(R.id.button_home_switch);
        Button home_logout = (Button) findViewById(R.id.button_home_logout);
        Button home_favorite = (Button) findViewById(R.id.button_home_favorite);
        Button home_alarms = (Button) findViewById(R.id.button_home_alarms);
        Button home_data = (Button) findViewById(R.id.button_home_data);
        Button home_about = (Button) findViewById(R.id.button_home_about);
        Button home_company = (Button) findViewById(R.id.button_home_company);
        Button home_personal = (Button) findViewById(R.id.button_home_personal);
        
        // The img source name is resolved by WatchItImageGetter, and the break tags push the
        // caption below the icon.
        home_data.setText(Html.fromHtml("<img src=\"glass\"  /><br /><br /><br />Find Data Points", 
        		new WatchItImageGetter(), null));
        
        home_about.setText(Html.fromHtml("<img src=\"binoculars\"  /><br /><br /><br />About Watch*IT OPC", 
        		new WatchItImageGetter(), null));
        
        home_switchcompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK to the activity that started this one for a result and closes,
				// so the caller can react to the switch request.
				setResult(Activity.RESULT_OK);
				finish();					
			}				
		});		  
        
        home_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();
				// After finishing, launches the device home screen; FLAG_ACTIVITY_NEW_TASK is
				// needed to bring the launcher up in its own task.
				Intent intent = new Intent(Intent.ACTION_MAIN); 
			    intent.addCategory(Intent.CATEGORY_HOME);  
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			    startActivity(intent);  
			}				
		});
        
        home_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(HomeView.this, FindPointsView.class);				
		        startActivity(intent);
			}				
		});
        
        home_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				Toast msg = Toast.makeText(HomeView.this, "Logging out", Toast.LENGTH_SHORT);
				msg.show();
				WatchItApplication theApplication = (WatchItApplication) getApplicationContext();
				// Resets the login info held by the application object before returning to the
				// login screen.
				theApplication.resetDefaultApplicationLoginInfo();
				//Navigate to the login view
				Intent intent = new Intent(HomeView.this, WatchItActivity.class);
				// CLEAR_TOP removes the activities above an existing login activity in the task,
				// this one included, instead of stacking a new login screen on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	            startActivity(intent);
				
			}
		});	
        
        home_about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				Toast msg = Toast.makeText(HomeView.this, "Opening www.product-home.example", Toast.LENGTH_LONG);
				msg.show();
				// ACTION_VIEW hands the web address to whichever installed app handles it, usually
				// a browser.
				Intent browse = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://www.product-home.example"));                                 
				startActivity(browse);
			}
		});	
        
        home_favorite.setOnClickListener(new View.OnClickListener() {
        	
			public void onClick(View v) {
				Intent intent = new Intent(HomeView.this, FavoriteView.class);				
		        startActivity(intent);
			}
		});	   
        
        
        home_alarms.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) 
        	{
        		// Taps before the first poll completes are ignored, because theData is still null.
        		if (theData != null)
        		{
	        		// Only launch the alarms list if they actually exist
	        		if (theData.NumAckedAlarms > 0 || theData.NumUnAckedAlarms > 0)
	            	{
	            		Intent intent = new Intent(HomeView.this, AlarmView.class);				
	        	        startActivity(intent);
	            	}
	        		else 
	        		{
	    				// With both alarm counts zero, a dialog that back presses and outside taps
	    				// cannot dismiss says there is nothing to show; only its OK button closes
	    				// it.
	    				AlertDialog.Builder builder = new AlertDialog.Builder(HomeView.this);
	    				builder.setMessage(R.string.home_no_events)
	    			           .setCancelable(false)
	    			           .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    			               public void onClick(DialogInterface dialog, int id) {
	    			        	   	   
	    			                    dialog.cancel();
	    			               }
	    			           });
	    				AlertDialog noAlarms = builder.create();
	    				noAlarms.show();
	    			}		        	
        		}
			}
		});	   
        
        home_personal.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) 
        	{
        		if (theData != null)
        		{
	        		if (theData.NumPersonalEvents > 0)
	        		{
	        			WatchItApplication theApplication = (WatchItApplication) getApplicationContext();
						// In express mode one shared EventView is told by a string extra which
						// list to show; otherwise the dedicated personal event screen opens.
						if (theApplication.IsAccessingWatchItExpress() == true)
						{
							Intent intent = new Intent(HomeView.this, EventView.class);
							intent.putExtra("com.renradex.eventviewtype", "personal");
		        	        startActivity(intent);
						}
						else 
						{
							Intent intent = new Intent(HomeView.this, PersonalEventView.class);				
		        	        startActivity(intent);
						}
		        	        
	        		}
	        		else
	        		{
	    				AlertDialog.Builder builder = new AlertDialog.Builder(HomeView.this);
	    				builder.setMessage(R.string.home_no_events)
	    			           .setCancelable(false)
	    			           .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    			               public void onClick(DialogInterface dialog, int id) {
	    			        	   	   
	    			                    dialog.cancel();
	    			               }
	    			           });
	    				AlertDialog noEvents = builder.create();
	    				noEvents.show();
	    			}
        		}
			}
		});	
        
        
        home_company.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) 
        	{
        		if (theData != null)
        		{
	        		if (theData.NumCompanyEvents > 0)
	        		{
	        			WatchItApplication theApplication = (WatchItApplication) getApplicationContext();
						// Mirrors the personal events handler, passing "company" as the event view
						// type in express mode.
						if (theApplication.IsAccessingWatchItExpress() == true)
						{
							Intent intent = new Intent(HomeView.this, EventView.class);
							intent.putExtra("com.renradex.eventviewtype", "company");
		        	        startActivity(intent);
						}
						else 
						{
							Intent intent = new Intent(HomeView.this, CompanyEventView.class);				
		        	        startActivity(intent);
						}
	        		}
	        		else
	        		{
	    				AlertDialog.Builder builder = new AlertDialog.Builder(HomeView.this);
	    				builder.setMessage(R.string.home_no_events)
	    			           .setCancelable(false)
	    			           .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    			               public void onClick(DialogInterface dialog, int id) {
	    			        	   	   
	    			                    dialog.cancel();
	    			               }
	    			           });
	    				AlertDialog noEvents = builder.create();
	    				noEvents.show();
	    			}
        		}
			}
		});	 
        
               
    } // end onCreate
    
    
    @Override
    public void onPause() {
    	super.onPause();
        
    	// Stops further polls; a task already running is not interrupted and may still post its UI
    	// update.
    	theTimer.cancel();	
    }
    
    
         
    @Override
    public void onResume() {
		super.onResume();
		
		// Declared final so the anonymous TimerTask and Runnable below can use them.
		final Button home_company	= (Button) findViewById(R.id.button_home_company);	
		final Button home_personal	= (Button) findViewById(R.id.button_home_personal);	
		final Button home_alarms 	= (Button) findViewById(R.id.button_home_alarms);
		
		
		// Login info is read once per resume, so every poll in this cycle queries with the same
		// account.
		final LoginInfo theLoginInfo = WatchItApplication.getWatchItApplicationContext().getApplicationLoginInfo();
		
		theTimer = new Timer();
		
		theTimer.scheduleAtFixedRate(
			    new TimerTask() {
			        public void run() {			        	
			        	
			        	// Runs on the Timer's background thread, which keeps the network query off
			        	// the UI thread.
			        	theData = DataGatherTask(theLoginInfo);
			        	
			        	Log.d("HomeView", "theData.NumAckedAlarms = " + theData.NumAckedAlarms);
			        	Log.d("HomeView", "theData.NumUnAckedAlarms = " + theData.NumUnAckedAlarms);
			        	Log.d("HomeView", "theData.NumPersonalEvents = " + theData.NumPersonalEvents);
			        	Log.d("HomeView", "theData.NumCompanyEvents = " + theData.NumCompanyEvents);
			        	
			        	// Has to be run on the UI thread as it alters an existing item
			        	runOnUiThread(new Runnable() 
				        {
				            public void run()
				            {	
				            	// Read once, so the counts below all come from one poll.
				            	DataGathered theData = HomeView.this.theData;
				            	// Green when there are no alarms, yellow when every alarm is
				            	// acknowledged, red when any is unacknowledged; for example 3
				            	// acked and 0 unacked gives yellow, while 3 acked and 1 unacked
				            	// gives red.
				            	if (theData.NumAckedAlarms == 0 && theData.NumUnAckedAlarms == 0) 
				    			{
				    				home_alarms.setBackgroundResource(R.drawable.button_green);
				    			}
				    			else if (theData.NumUnAckedAlarms == 0)
				    			{
				    			   	home_alarms.setBackgroundResource(R.drawable.button_yellow);
				    			}	 
				    			else
				    			{
				    			   	home_alarms.setBackgroundResource(R.drawable.button_red);
				    			}			
				    			// The label shows both counts, for example Ack: 3 unAck: 1.
				    			home_alarms.setText(Html.fromHtml("<img src=\"alert\"  /><big>Alarms Ack: <b>" + theData.NumAckedAlarms + "</b>   unAck: <b>" + theData.NumUnAckedAlarms + "</b></big><br /><br />Current Alarm Conditions", 
				    					new WatchItImageGetter(), null));
				    			 
				    			if (theData.NumCompanyEvents == 1) {
				    				home_company.setText(Html.fromHtml("<big><b>&nbsp;1</big></b><br /><br /><br />Company Events"));
				    			}
				    			else {
				    				home_company.setText(Html.fromHtml("<big><b>&nbsp;" + theData.NumCompanyEvents + "</big></b><br /><br /><br />Company Events"));
				    			}
				    				          
				    			if (theData.NumPersonalEvents == 1) {
				    				home_personal.setText(Html.fromHtml("<big><b>&nbsp;1</big></b><br /><br /><br />Personal Events"));
				    			}
				    			else {
				    				home_personal.setText(Html.fromHtml("<big><b>&nbsp;" + theData.NumPersonalEvents + "</big></b><br /><br /><br />Personal Events"));
				    			}
				            }
				        });
			        } 			        
			    }, 
			    DELAY, 
			    PERIOD);    
    } // end onResume 
    
    /**
     * Builds a DataGathered from one home screen query for the login's account and never throws a
     * JSONException: a failed query or a null result returns all zeros.
     */
    private DataGathered DataGatherTask(LoginInfo login)
    {
    	DataGathered theDataGathered = new DataGathered();
    	RestConsumer rest = new RestConsumer(login);
    	
    	JSONObject json = null;
    	
		try
		{
			json = rest.QueryHomescreenAccountId(login.AccountId);
		}
		catch(JSONException ex)
		{
			Log.d("debug", "DataGatherTask failure at QueryHomescreenAccountId: " + ex.getMessage());
		}
		
		// JSONObject.NULL is checked separately because it is a sentinel object distinct from a
		// Java null.
		if (json != null && json != JSONObject.NULL)
		{
    		try 
	    	{    		    			
	    		// Fields are read in this order and parsing stops at the first missing or
	    		// malformed one; for example if CompanyEvents is missing, both alarm counts are
	    		// kept and both event counts stay zero.
	    		theDataGathered.NumAckedAlarms = json.getInt("AckedAlarms");
	    		theDataGathered.NumUnAckedAlarms = json.getInt("UnAckedAlarms");
	    		theDataGathered.NumCompanyEvents = json.getInt("CompanyEvents");
	    		theDataGathered.NumPersonalEvents = json.getInt("PersonalEvents");
	    	}
	    	catch(JSONException ex)
	    	{
	    		Log.d("debug", "JSON error getting data: " + ex.getMessage());    		
	    	}    	    		
    	}
    	else
    	{
    		Log.d("debug", "DataGatherTask failure after QueryHomescreenAccountId, json is null!");
    	}	
    	
    	return theDataGathered;    	
    }
    
}
