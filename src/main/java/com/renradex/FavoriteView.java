package com.renradex;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.renradex.helpers.StringFormatter;
import com.renradex.helpers.TwentyFourHourTime;
import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.RestConsumer;
import com.renradex.netdata.Tag;
import com.renradex.ui.FavoriteAdapter;
import com.renradex.ui.TagSelectListener;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favourite data points of the logged-in account, grouped by TagGroupName into an expandable list
 * with a menu that returns home.
 */
public class FavoriteView extends ExpandableListActivity implements Runnable
{
	private final static String TAG = "FavoriteView";
	
	private JSONObject json = null;
	
	private ExpandableListView favorite_points_list;
	private WatchItApplication theApplication;
	private LoginInfo          theLoginInfo;
	private ProgressDialog     loadDialog;
	private	Activity 		   viewContext;
	
	// We have tags that we are receiving using the web API
	private Vector<Tag> tags = new Vector<Tag>();
	/**
	 * Index e here lines up with index e in tagGroups; both grow only together, in dataHandler.
	 */
	private Vector<Vector<Tag>> tagsByGroup = new Vector<Vector<Tag>>();
	private Vector<String> tagGroups = new Vector<String>();
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoritepoints);
        
        // Set up the context menu for this view
        registerForContextMenu(findViewById(android.R.id.content));
        
        // Get our global application context
        theApplication = (WatchItApplication)getApplicationContext();
        
        // Grab the login information
        theLoginInfo = theApplication.getApplicationLoginInfo();
        
        // Initiate the progress dialog
        loadDialog = ProgressDialog.show(this,"","Loading...",true);
        
        viewContext = this;
        
        Thread theThread = new Thread(this);
        theThread.start();
        
        
        return;
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.send_to_home_menu, menu);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.send_to_home_menu, menu);
        return true;
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result = true;
		switch(item.getItemId()) 
		{
	    case R.id.home:
	        Intent home = new Intent(this, HomeView.class);
	        // Request code 0 matches the case in onActivityResult; finish() right after means this
	        // activity does not wait for that result.
	        startActivityForResult(home, 0);
	        finish();
	        result = true;
		break;
	    default:
	        result = super.onContextItemSelected(item);
		}
		return result;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean result = true;
        switch(item.getItemId()) 
        {
        case R.id.home:
            Intent home = new Intent(this, HomeView.class);
            startActivityForResult(home, 0);
            finish();
            result = true;
        break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	//See which child activity is calling us back.
    	switch (requestCode)
    	{
    	// Only request code 0 is handled; RESULT_OK closes this screen, any other result leaves it
    	// as it is.
    	case 0:
    		if(RESULT_OK == resultCode)
    		{
    			finish();
    		}
    		else
    		{
    			// Do nothing because nothing has changed
    		}
    		break;
    	}
    }
	
    @Override
    public void run()
    {
    	// Call to the REST consumer
    	RestConsumer rest = new RestConsumer(theLoginInfo);
    	
    	// We'll need to add null checks everywhere or we might just want to add a catch
    	// statement that records it but doesn't break anything to ensure that we have a fault
    	// tolerant application.
    	try 
        {
        	// Add the querying for our favorite tags over the network
    		json = rest.QueryDatapointsAccountIdFavorite(theLoginInfo.AccountId);
        } 
    	catch (JSONException e) 
        {
        	Log.d(TAG, "QueryDatapointsAccountIdFavorite caused JSONException, unable to login with the credentials supplied!");
        } 
    	catch (Exception e) 
    	{
    		Log.d(TAG, "QueryDatapointsAccountIdFavorite caused Exception, unable to login with the credentials supplied!");
    	} 
    	
    	// Sent on both success and failure; on failure json is null and the Handler shows an
    	// empty list.
    	dataHandler.sendEmptyMessage(0);
            
        return;
    }
    
    private Handler dataHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		JSONArray retrievedTags = null;
    		
    		// Check to see if we failed to retrieve our data point array
    	    if (json == null || json == JSONObject.NULL)
    	    {
    	    	// If we are here there was an error with the query and something bad happened!
    	    	Log.d(TAG, "JSON was null!");
    	    }
    	    else
    		try 
    		{
	    		// We have JSON data that we were able to download.  We'll now want to parse it!
    			retrievedTags = json.getJSONArray("DataPoints");
    			
    			// Iterate through all the tags we have gotten, we'll create a Tag object for each
    			for (int countTag = 0; countTag < retrievedTags.length(); countTag++)
    			{
    				String  tagName = null;
    				String  groupName = null;
    				String  tagDescription = null;
    				// Reset for every data point, so alarm state never leaks from the previous
    				// tag.
    				Boolean alarmed = false;
    				Boolean acknowledged = false;
    				String  lastUpdatedTimeStamp = null;
    				String  quality = null;
    				String  currentValue = null;
    				String  tagId = null;
    				String  units = null;    
    				JSONObject jsonDataPointObject = retrievedTags.getJSONObject(countTag);
    				JSONObject jsonTagObject = jsonDataPointObject.getJSONObject("Tag");
    				
    				// Own try block, so a missing CurrentAlarms array only leaves this tag
    				// unalarmed instead of ending the outer parse.
    				try
    				{
    					JSONArray	jsonAlarmArrayObject = jsonDataPointObject.getJSONArray("CurrentAlarms");
    					
    					// Check for alarms in the array
    					for (int alarmCount = 0; alarmCount < jsonAlarmArrayObject.length(); alarmCount++)
    					{
    						JSONObject jsonCurrentAlarmObject = jsonAlarmArrayObject.getJSONObject(alarmCount);
    						// Acknowledged only while every alarm is; e.g. alarms [false, true]
    						// leave acknowledged false.
    						acknowledged = (!alarmed || acknowledged) && jsonCurrentAlarmObject.getBoolean("IsAck");
    						
    						// If we get here we have at least one alarm
    						alarmed = true;
    					}
    				}
    				catch (JSONException e)
    				{
    					Log.d(TAG, e.getMessage());
    				}
    				

    				// Any missing Tag field throws to the outer catch, dropping this and all later
    				// data points.
    				tagId = jsonTagObject.getString("Id");
    				groupName = jsonTagObject.getString("TagGroupName");
    				tagName = jsonTagObject.getString("Name");
    				tagDescription = jsonTagObject.getString("Description");
    				lastUpdatedTimeStamp = jsonTagObject.getString("LastUpdateTimeStamp");
    				quality = jsonTagObject.getString("Quality");
    				currentValue = jsonTagObject.getString("CurrentValue");
    				units = jsonTagObject.getString("EngineeringUnits");
    				
    				// Parse and format our timestamp
    				TwentyFourHourTime time24 = new TwentyFourHourTime();
    				TwentyFourHourTime.DateTime timeStamp = time24.TimeStampParser(lastUpdatedTimeStamp);
    				
    				// Add tag to our vector. The value is formatted with at most 4 decimals and no
    				// decimal point for whole numbers, e.g. "12.0" becomes "12".
    				tags.addElement(new Tag(tagId, groupName, tagName, tagDescription, alarmed, acknowledged, timeStamp, quality, StringFormatter.FormatStringNumberToStringWithMaximumPrecisionButNoDecimalIfWholeNumber(currentValue, 4), units));
    				
    				// We also want to construct a manageable groups and associated tags data structure from those groups
    		    	if (!tagGroups.contains(jsonTagObject.getString("TagGroupName")))
    		    	{
    		    		tagGroups.addElement(jsonTagObject.getString("TagGroupName"));
    		    		tagsByGroup.addElement(new Vector<Tag>());
    		    	}	
    			}
    	    	
    		} 
    	    catch (JSONException e1) 
    	    {
    	    	Log.d(TAG, e1.getMessage());
    	    	
    	    }

    		// We're done loading our data get rid of the loading dialog
    		loadDialog.dismiss();
    		
    		// Propagate the grouped tags data
    		for (int i = 0; i < tags.size(); i++)
    		{
    	    	// Each tag goes into every group whose name equals its GroupName; since names are
    	    	// unique, that is exactly one group.
    	    	for (int e = 0; e < tagGroups.size(); e++)
    	    	{
    	    		if (tags.get(i).GroupName.equals(tagGroups.get(e)))
    	    		{
    	    			tagsByGroup.get(e).add(tags.get(i));
    	    		}
    	    	}
    		}
        	

    		// Put it into the list view for use by the users!
    		favorite_points_list = (ExpandableListView)findViewById(android.R.id.list);
    		// The listener receives the same tagsByGroup vectors the adapter shows, so child
    		// positions map to the same tags.
    		favorite_points_list.setOnChildClickListener(new TagSelectListener(tagsByGroup, viewContext));
    		favorite_points_list.setAdapter(new FavoriteAdapter(viewContext, R.drawable.favorite_list_item, tagsByGroup, tagGroups));
    		
    		// If our list of items are too long don't expand the default view, just show the groups collapsed and allow for the user
    		// to manually search through the list without scrolling forever.
    		if (tags.size() > 25)
    		{
    			// Over 25 tags all groups start collapsed so the list stays short; 25 or fewer
    			// start expanded.
    			for (int i = 0; i < tagGroups.size(); i++)
            	{
    				favorite_points_list.collapseGroup(i);
            	}
    		}
    		else
    		{
    			for (int i = 0; i < tagGroups.size(); i++)
            	{
    				favorite_points_list.expandGroup(i);
            	}
    		}
    	}
    };
    
}
