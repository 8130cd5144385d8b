/*
 * Shows the detail screen for one data point tag chosen on the previous screen. onCreate reads the
 * tag from the intent, sets the title, wires the buttons and starts a worker thread on run().
 * run() queries the REST service and fills a fresh TagDetail with the value, units, timestamp,
 * active alarms, Min/Max/Mean and a thumbnail bitmap. It then sends an empty message to
 * detailHandler, which copies those fields into the views on the UI thread. The two trend buttons
 * pass on the layout size that onWindowFocusChanged last recorded.
 */
package com.renradex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renradex.helpers.StringFormatter;
import com.renradex.helpers.TwentyFourHourTime;
import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.RestConsumer;
import com.renradex.netdata.Tag;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Runnable, so the worker thread started in onCreate executes run()
 * against this instance's fields.
 */
public class DataPointDetailView extends Activity implements Runnable {
	
	private static final String TAG = "DataPointDetailView";
	private WatchItApplication theApplication;
	private LoginInfo theLoginInfo;
	/**
	 * Set once in onCreate before the thread starts; run needs its Id, the title needs its Name,
	 * and the click listeners read both.
	 */
	private Tag detailTag;	
	/**
	 * Written by the worker thread in run and read by detailHandler. It is replaced with a new
	 * TagDetail at the start of each run, so values from an earlier query never carry over.
	 */
	private TagDetail currentTagDetail;
	
	/**
	 * One entry of the response's ActiveAlarms array. alarmType starts as "Unknown", but run
	 * overwrites it from "AlarmType".
	 */
	private class ActiveAlarm {
		private String alarmType;
		private boolean isAck;
		
		public ActiveAlarm() {
			this.alarmType = "Unknown";
		}
	}
	
	/**
	 * Strings start empty rather than null, so the handler's equals("NaN") checks do not throw
	 * when no TrendData arrived. A null BitmapSmall keeps the thumbnail hidden.
	 */
	private class TagDetail {
		private String Description;
		private String CurrentValue;
		private String EngineeringUnits;
		private TwentyFourHourTime.DateTime LastUpdateTimeStamp;
		private boolean InAlarm;
		private Vector<ActiveAlarm> activeAlarms;
		private String Low;
		private String High;
		private String Average;
		private Bitmap BitmapSmall;
		
		public TagDetail() {
			this.Description = "";
			this.CurrentValue = "";
			this.EngineeringUnits = "";
			this.LastUpdateTimeStamp = null;
			this.InAlarm = false;
			this.activeAlarms = new Vector<ActiveAlarm>();
			this.Low = "";
			this.High = "";
			this.Average = "";
			this.BitmapSmall = null;			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_detail);

		theApplication = (WatchItApplication)getApplicationContext();
		theLoginInfo = theApplication.getApplicationLoginInfo();
		// The key must match the one the calling screen used, and the extra must be a serialized
		// Tag.
		detailTag = (Tag)getIntent().getSerializableExtra("Chosen Tag");
		
		//Set the title of this view to that of the data point
		TextView pointTitle = (TextView)this.findViewById(R.id.point_title);
		pointTitle.setText(detailTag.Name);
		
		//Register listeners for the various onscreen buttons
		Button tagDetailButtonBack = (Button)findViewById(R.id.tag_detail_button_back);
		tagDetailButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		Button buttonSpecifyTrendChart = (Button)findViewById(R.id.button_specify_trend_chart);
		buttonSpecifyTrendChart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DataPointDetailView.this, SpecifyTrendChartView.class);
				intent.putExtra("com.renradex.specifytrendchartview.tagid", detailTag.Id);
				intent.putExtra("com.renradex.specifytrendchartview.tagname", detailTag.Name);
				// Width and height are read when the button is clicked, so they hold whatever
				// onWindowFocusChanged stored last.
				intent.putExtra("com.renradex.specifytrendchartview.viewwidth", _ViewWidth);
				intent.putExtra("com.renradex.specifytrendchartview.viewheight", _ViewHeight);
				startActivity(intent);				
			}
		});

		ImageButton buttonTrendThumbnail = (ImageButton)findViewById(R.id.trend_thumbnail);
		buttonTrendThumbnail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DataPointDetailView.this, TrendView.class);
				intent.putExtra("com.renradex.trendviewtagid", detailTag.Id);
				intent.putExtra("com.renradex.viewwidth", _ViewWidth);
				intent.putExtra("com.renradex.viewheight", _ViewHeight);
				startActivity(intent);				
			}
		});
		
		
		// The network query runs off the UI thread; only detailHandler touches the views with its
		// results.
		Thread theThread = new Thread(this);
		theThread.start();
	}
	
	/**
	 * The 164 defaults are what the trend screens receive if a button is clicked before the window
	 * first changes focus.
	 */
	private int _ViewWidth = 164;
	private int _ViewHeight = 164;
	/**
	 * Runs on both gaining and losing focus. By then the layout has been measured, so getWidth and
	 * getHeight return real pixel sizes.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		View view = findViewById(R.id.LayoutOfDataPointDetail);
		_ViewWidth = view.getWidth();
		_ViewHeight = view.getHeight();
	}

	@Override
	public void run() {
		RestConsumer rest = new RestConsumer(this.theLoginInfo);
		JSONObject json = null;
		
		//Get a new tag detail record every time this thread runs
		this.currentTagDetail = new TagDetail();
		
		try {			
			// A JSONException here ends run without messaging the handler, so the views keep their
			// layout defaults.
			json = rest.QueryDatapointsAccountIdTagId(theLoginInfo.AccountId, detailTag.Id);
		} catch (JSONException e) {
			Log.d(TAG, "QueryDatapointsAccountIdTagId failed : " + e.getMessage());			
			return;
		}
		
		if ((json != null) && (json != JSONObject.NULL)) {
			JSONObject tag;							
			try {
				tag = json.getJSONObject("Tag");
				if ((tag == null) || (tag == JSONObject.NULL)) {
					Log.d(TAG, "json.getJSONObject(\"Tag\") returned null!");
					return;
				}
				else {							
					TwentyFourHourTime time24 = new TwentyFourHourTime();
					this.currentTagDetail.LastUpdateTimeStamp = time24.TimeStampParser(tag.getString("LastUpdateTimeStamp"));					
					this.currentTagDetail.Description = tag.getString("Description");					
					// The raw value string is passed through the formatter with 4 as its precision
					// argument before display.
					this.currentTagDetail.CurrentValue = StringFormatter.FormatStringNumberToStringWithMaximumPrecisionButNoDecimalIfWholeNumber(tag.getString("CurrentValue"), 4) ; 									
					this.currentTagDetail.EngineeringUnits = tag.getString("EngineeringUnits");
					// Reset to false here; only a non-empty ActiveAlarms array sets it to true.
					this.currentTagDetail.InAlarm = false;
				}
				// Alarms are parsed in their own try, so a missing or malformed array does not
				// discard the Tag fields already read. Alarms added before a failure stay in the
				// list. For example, with three alarms where the second lacks "IsAck", the first
				// alarm is kept and InAlarm stays true.
				try {
					JSONArray jsonActiveAlarms = json.getJSONArray("ActiveAlarms");
					if (jsonActiveAlarms != null && jsonActiveAlarms != JSONObject.NULL) {
						int numActiveAlarms = jsonActiveAlarms.length();
						if (numActiveAlarms > 0) {
							this.currentTagDetail.InAlarm = true;
							for(int i = 0; i < numActiveAlarms; i++) {
								JSONObject jsonActiveAlarm = jsonActiveAlarms.getJSONObject(i);
								ActiveAlarm activeAlarm = new ActiveAlarm();
								activeAlarm.alarmType = jsonActiveAlarm.getString("AlarmType");
								activeAlarm.isAck = jsonActiveAlarm.getBoolean("IsAck");
								this.currentTagDetail.activeAlarms.addElement(activeAlarm);
							}
						}
					}
				}
				catch (JSONException ee) {}
				try {
					JSONObject jsonTrendData = json.getJSONObject("TrendData");
					//If Trend Data is supplied.
					if (jsonTrendData != null && jsonTrendData != JSONObject.NULL) {
						this.currentTagDetail.High = jsonTrendData.getString("Max");
						this.currentTagDetail.Low = jsonTrendData.getString("Min");
						this.currentTagDetail.Average = jsonTrendData.getString("Mean");
						// Each JSON integer is narrowed to a byte; for example, 200 becomes -56.
						// The bytes are Base64 text, decoded without line wrapping, and the result
						// is handed to BitmapFactory as an image.
						JSONArray jsonBytesArray = jsonTrendData.getJSONArray("Bytes");
						int numJsonBytesArray = jsonBytesArray.length();
						byte[] bytes = new byte[numJsonBytesArray];
						for (int i = 0; i < numJsonBytesArray; i++) {
							// Entries must be JSON integers. Any other type throws
							// ClassCastException, which the outer catch handles, leaving
							// BitmapSmall null.
							bytes[i] = ((Integer)jsonBytesArray.get(i)).byteValue();
						}
						byte[] decodedBase64Bytes = Base64.decode(bytes, Base64.NO_WRAP);
						
						try {
							// decodeByteArray returns null for data it cannot read as an image; in
							// that case the handler leaves the thumbnail hidden.
							this.currentTagDetail.BitmapSmall = BitmapFactory.decodeByteArray(decodedBase64Bytes, 0, decodedBase64Bytes.length);
						}
						catch (Exception ex) {
							Log.d(TAG, ex.getMessage());
						}
					}
				}
				catch (Exception ex2) {
					Log.d(TAG, ex2.getMessage());						
				}
			}
			catch (JSONException e) {					
				Log.d(TAG, "QueryDatapointsAccountIdTagId gave an incomplete Tag : " + e.getMessage());
				return;
			}
			
			// Sent once the "Tag" object has been read, even if later parsing failed. A
			// JSONException while reading "Tag" returns above without messaging the handler.
			detailHandler.sendEmptyMessage(0);
		}
		else {
			Log.d(TAG, "QueryDatapointsAccountIdTagId returned a null json!");
		}
	}


	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * messages sent from run are handled there and may update views.
	 */
	private Handler detailHandler = new Handler() {
		public void handleMessage(Message msg) {
            TextView tagCurrentValue = (TextView)findViewById(R.id.tag_current_value);            
            if (currentTagDetail.InAlarm) {
            	tagCurrentValue.setTextColor(Color.RED);
            	TextView inAlarmTextLabel = (TextView)findViewById(R.id.inalarm_text_label);
            	inAlarmTextLabel.setVisibility(View.VISIBLE);
            	TextView inAlarmText = (TextView)findViewById(R.id.inalarm_text);
            	inAlarmText.setVisibility(View.VISIBLE);
            	inAlarmText.setTextColor(Color.RED);
            	String alarmTypeText = "";
            	// Alarms are joined with " | ". For example, an acknowledged "High" alarm and an
            	// unacknowledged "Low" alarm become "High (Ack) | Low (unAck)".
            	for(int i = 0; i < currentTagDetail.activeAlarms.size(); i++) {
            		ActiveAlarm activeAlarm = currentTagDetail.activeAlarms.elementAt(i);
            		if (i == currentTagDetail.activeAlarms.size() - 1) {
            			alarmTypeText += activeAlarm.alarmType + (activeAlarm.isAck ? " (Ack)" : " (unAck)");
            		}
            		else {
            			alarmTypeText += activeAlarm.alarmType + (activeAlarm.isAck ? " (Ack)" : " (unAck)") + " | ";
            		}
            	}
            	inAlarmText.setText(alarmTypeText);
            }
        	else {
        		// Green marks a value with no active alarms.
        		tagCurrentValue.setTextColor(Color.GREEN);
        	}
        	tagCurrentValue.setText(currentTagDetail.CurrentValue);
        	
        	TextView tagEngineeringUnits = (TextView)findViewById(R.id.tag_engineering_units);
        	tagEngineeringUnits.setText(currentTagDetail.EngineeringUnits);
        	
        	TextView tagTime = (TextView)findViewById(R.id.tag_time);
        	tagTime.setText(currentTagDetail.LastUpdateTimeStamp.toString());
        	
        	TextView tagLow = (TextView)findViewById(R.id.tag_low);
        	// A "NaN" statistic is shown as a dash instead of being formatted; for example, Low
        	// "NaN" displays "Low  -".
        	if (currentTagDetail.Low.equals("NaN")) {
            	tagLow.setText("Low  " + "-");
        	}
        	else {
        		tagLow.setText("Low  " + StringFormatter.FormatStringNumberToStringWithMaximumPrecisionButNoDecimalIfWholeNumber(currentTagDetail.Low, 4));
        	}
        	
        	TextView tagHigh = (TextView)findViewById(R.id.tag_high);
        	if (currentTagDetail.High.equals("NaN")) {
            	tagHigh.setText("High" + " -");
        	}
        	else {
        		tagHigh.setText("High " + StringFormatter.FormatStringNumberToStringWithMaximumPrecisionButNoDecimalIfWholeNumber(currentTagDetail.High, 4));
        	}
        	
        	TextView tagAverage = (TextView)findViewById(R.id.tag_average);
        	if (currentTagDetail.Average.equals("NaN")) {
        		// The label uses a four-per-em space and a six-per-em space after "Avg ", both in
        		// the dash case and the number case.
        		tagAverage.setText("Avg \u2005\u2006-");
        	}
        	else {
        		tagAverage.setText("Avg \u2005\u2006" + StringFormatter.FormatStringNumberToStringWithMaximumPrecisionButNoDecimalIfWholeNumber(currentTagDetail.Average, 4));
        	}
        	
        	TextView tagDescription = (TextView)findViewById(R.id.tag_description);
        	tagDescription.setText("Description: " + currentTagDetail.Description);
        	
        	// The thumbnail button and its hint appear only when a bitmap was decoded. The
        	// button's minimum and maximum size are both pinned to the bitmap's pixel size, and
        	// the bitmap is drawn as its background.
        	if ((currentTagDetail.BitmapSmall != null)) {
        		TextView textViewClickToEnlarge = (TextView)findViewById(R.id.textViewClickToEnlarge);
        		textViewClickToEnlarge.setVisibility(View.VISIBLE);
        		ImageButton buttonTrendThumbnail = (ImageButton)findViewById(R.id.trend_thumbnail);
        		buttonTrendThumbnail.setVisibility(View.VISIBLE);
        		buttonTrendThumbnail.setMinimumHeight(currentTagDetail.BitmapSmall.getHeight());
        		buttonTrendThumbnail.setMaxHeight(currentTagDetail.BitmapSmall.getHeight());
        		buttonTrendThumbnail.setMinimumWidth(currentTagDetail.BitmapSmall.getWidth());
        		buttonTrendThumbnail.setMaxWidth(currentTagDetail.BitmapSmall.getWidth());
            	BitmapDrawable bitmapDrawable = new BitmapDrawable(currentTagDetail.BitmapSmall);
            	buttonTrendThumbnail.setBackgroundDrawable(bitmapDrawable);        		
        	}
        	
        }
	};
}
