package com.renradex;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renradex.helpers.TwentyFourHourTime;
import com.renradex.netdata.FindPointsData;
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
 * Live point lookup: every change to the search box starts a new query thread, and results reach
 * the list through a Handler.
 */
public class FindPointsView extends ExpandableListActivity
{
	private final static String TAG = "FindPointsView";
	
	private String searchString;
	
	private WatchItApplication theApplication;
	private LoginInfo          theLoginInfo;
	private ExpandableListView points_list;
	private	Activity 		   viewContext;
	private TextView search_box;
	private FavoriteAdapter findPointsAdapter;
	
	private ProgressBar findpointsProgressIndicator;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpoints);

        // Get our global application
        theApplication = (WatchItApplication)getApplicationContext();
        
        // Grab the login information
        theLoginInfo = theApplication.getApplicationLoginInfo();
        
        // Get our search box
        search_box = (TextView) findViewById(R.id.findpoints_searchbox);
        
        viewContext = this;
        
        // create a dummy result to set up the result adapter
        findPointsAdapter = new FavoriteAdapter(viewContext, R.drawable.favorite_list_item, new Vector<Vector<Tag>>(), new Vector<String>());
        // Set up the list view
        points_list = (ExpandableListView)findViewById(android.R.id.list);
		points_list.setAdapter(findPointsAdapter);
		
		// Apply our text watcher to the search box
        search_box.addTextChangedListener(new PointSearch());
        
        // Grab the find points view progress indicator
        findpointsProgressIndicator = (ProgressBar) findViewById(R.id.find_progress);
        
        return;
    }
    
    /**
     * Each text change starts a new thread, which reads searchString once; replies come back in
     * completion order, and the list takes only the one for the text now in the box.
     */
    public class PointSearch implements TextWatcher, Runnable
    {

    	public void onTextChanged(CharSequence s, int start, int before, int count) 
        {
    		// Show the progress indicator
    		
    		findpointsProgressIndicator.setVisibility(View.VISIBLE);
    		
        	// Read once by run() on the worker thread, so a quicker keystroke can change it first;
        	// that search's result is then dropped for the newer one.
        	searchString = s.toString(); 
        	Thread theThread = new Thread(this);
             theThread.start();
             return;
        }
    
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
    
        public void afterTextChanged(Editable s) {}
        
        public void run()
        {
        	// Call to the REST consumer
        	
        	RestConsumer rest = new RestConsumer(theLoginInfo);
        	String searchString = FindPointsView.this.searchString;
        	JSONObject json = null;
        	
        	Vector<Tag> tags = new Vector<Tag>();
    		Vector<Vector<Tag>> tagsByGroup = new Vector<Vector<Tag>>();
    		// New on every run, so each search begins with empty groups.
    		Vector<String> tagGroups = new Vector<String>();
        	
        	// Empty text skips the query and still posts empty data, which clears the list.
        	if (searchString.length() > 0)
        	{
	        	// We'll need to add null checks everywhere or we might just want to add a catch
	        	// statement that records it but doesn't break anything to ensure that we have a fault
	        	// tolerant application.
	        	try 
	            {
	            	// Call the query
	        		json = rest.QueryDatapointsAccountIdLookup(theLoginInfo.AccountId,searchString);
	            } 
	        	catch (JSONException e) 
	            {
	            	Log.d(TAG, "QueryDatapointsAccountIdLookup caused JSONException, unable to login with the credentials supplied!");
	            } 
	        	catch (Exception e) 
	        	{
	        		Log.d(TAG, "QueryDatapointsAccountIdLookup caused Exception, unable to login with the credentials supplied!");
	        	} 
	        	
	        	// Check to see if we failed to retrieve our data point array
	    	    if (json == null || json == JSONObject.NULL)
	    	    {
	    	    	// If we are here there was an error with the query and something bad happened!
	    	    	Log.d(TAG, "JSON was null!");
	    	    }
	    	    else
	    	    {
		    	try 
		        {
		    		// Get the "DataPoints" array from our response.  
			        JSONArray tagsArray = json.getJSONArray("DataPoints");
			        
			        // Iterate through all the tags we have gotten, we'll create a Tag object for each
			        for (int i = 0; i < tagsArray.length(); i++)
			        {
		 				String  tagName = null;
		 				String  groupName = null;
		 				String  tagDescription = null;
		 				Boolean alarmed = false;
		 				Boolean acknowledged = false;
		 				String  lastUpdatedTimeStamp = null;
		 				String  quality = null;
		 				String  currentValue = null;
		 				String  tagId = null;
		 				String  units = null;
			        	
					    JSONObject dataPointObject = tagsArray.getJSONObject(i);
					    JSONObject tagObject = dataPointObject.getJSONObject("Tag");
					    
					    try
	    				{
	    					JSONArray	jsonAlarmArrayObject = dataPointObject.getJSONArray("CurrentAlarms");
	    					
	    					// Check for alarms in the array
	    					for (int alarmCount = 0; alarmCount < jsonAlarmArrayObject.length(); alarmCount++)
	    					{
	    						JSONObject jsonCurrentAlarmObject = jsonAlarmArrayObject.getJSONObject(alarmCount);
	    						// Acknowledged only while every alarm is.
	    						acknowledged = (!alarmed || acknowledged) && jsonCurrentAlarmObject.getBoolean("IsAck");
	    						
	    						// If we get here we have at least one alarm
	    						alarmed = true;
	    					}
	    				}
	    				catch (JSONException e)
	    				{
	    					Log.d(TAG, e.getMessage());
	    				}
						
						tagId = tagObject.getString("Id");
						groupName = tagObject.getString("TagGroupName");
						tagName = tagObject.getString("Name");
						tagDescription = tagObject.getString("Description");
						lastUpdatedTimeStamp = tagObject.getString("LastUpdateTimeStamp");
						quality = tagObject.getString("Quality");
						currentValue = tagObject.getString("CurrentValue");
	    				units = tagObject.getString("EngineeringUnits");
	    				
	    				// Parse and format our timestamp
	    				TwentyFourHourTime time24 = new TwentyFourHourTime();
	    				TwentyFourHourTime.DateTime timeStamp = time24.TimeStampParser(lastUpdatedTimeStamp);
	    				
	    				
	    				// Add tag to our vector
	    				tags.addElement(new Tag(tagId, groupName, tagName, tagDescription, alarmed, acknowledged, timeStamp, quality, currentValue, units));
	    				
	    				// We also want to construct a manageable groups and associated tags data structure from those groups
	    		    	if (!tagGroups.contains(tagObject.getString("TagGroupName")))
	    		    	{
	    		    		tagGroups.addElement(tagObject.getString("TagGroupName"));
	    		    		tagsByGroup.addElement(new Vector<Tag>());
	    		    	}
		    	
			        } // end for loop
						
		        } 
		        catch (JSONException e) 
		        {
		        	Log.d(TAG, "JSON error parsing tags: " + e.getMessage());
		        }
	    	    }
		        
		        // Propagate the grouped tags data
        	for (int i = 0; i < tags.size(); i++)
        	{
    	    	for (int e = 0; e < tagGroups.size(); e++)
    	    	{
    	    		if (tags.get(i).GroupName.equals(tagGroups.get(e)))
    	    		{
    	    			tagsByGroup.get(e).add(tags.get(i));
    	    		}
    	    	}
        	}
	       } // end if
		    	
			// tagsByGroup and tagGroups are fresh per run, so the message carries this run's lists
			// alone.
			FindPointsData theData = new FindPointsData(tagsByGroup, tagGroups);
			Message runResult = Message.obtain();
			runResult.obj = theData;		        	
			runResult.getData().putString("searchString", searchString);
			 
	        findHandler.sendMessage(runResult);
	            
	        return;
        }
             
        /**
         * Created with the thread that builds PointSearch, the main thread inside onCreate, so
         * handleMessage can touch the views.
         */
        private Handler findHandler = new Handler()
        {
        	public void handleMessage(Message msg)
        	{
        		// A search for an older text is dropped; the one for the text now in the box follows.
        		if (!msg.getData().getString("searchString").equals(searchString))
        			return;
        		FindPointsData theData = (FindPointsData)msg.obj;
        		points_list.setOnChildClickListener(new TagSelectListener(theData.getTagsByGroup(), viewContext));
        		// Groups are passed first and tag lists second, the reverse of the FavoriteAdapter
        		// constructor.
        		findPointsAdapter.updateAdapterData(theData.getTagGroups(), theData.getTagsByGroup());
        		findPointsAdapter.notifyDataSetChanged();
        		// Hide the progress indicator
        		findpointsProgressIndicator.setVisibility(View.GONE);
        	}
        };
        
        
        
    } // end PointSearch class
    
}
