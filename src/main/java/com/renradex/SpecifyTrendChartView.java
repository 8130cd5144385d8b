/*
 * Lets the user choose a time window and sampling interval for one tag's trend chart, then opens
 * TrendView with them. onCreate reads the tag and view size from the launching Intent, seeds three
 * CalendarDateTime fields (end now, start earlier, interval as an offset from midnight), and wires
 * the buttons. Three preset buttons build their own values when clicked, while the custom button
 * sends the fields. Five picker buttons open managed dialogs that onCreateDialog builds from the
 * current field values. Each dialog's listener writes back into one field and calls updateDisplay,
 * so the button labels follow the fields.
 */
package com.renradex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.renradex.helpers.CalendarDateTime;

import java.util.GregorianCalendar;

public class SpecifyTrendChartView extends Activity {	
	/**
	 * Start, end and interval of the custom chart. onCreate replaces all three, and the picker
	 * listeners and the custom button then read and change these same objects.
	 */
	CalendarDateTime _Start = new CalendarDateTime();	
	CalendarDateTime _End = new CalendarDateTime();
	CalendarDateTime _Interval = new CalendarDateTime();
	/**
	 * Tag identity from the launching Intent: _TagId is forwarded to TrendView and _TagName
	 * becomes the title. Either becomes null if its extra is absent, because getSerializableExtra
	 * returns null then.
	 */
	private String _TagId = "";
	private String _TagName = "";
	/**
	 * Default width and height, used when the Intent carries no size extra. Both are passed on
	 * unchanged to TrendView.
	 */
	private int _ViewWidth = 164;
	private int _ViewHeight = 164;
	
    /**
     * Ids handed to showDialog and switched on in onCreateDialog, so each must stay distinct.
     */
    static final int START_DATE_DIALOG_ID = 0;
    static final int START_TIME_DIALOG_ID = 1;
    static final int END_DATE_DIALOG_ID = 2;
    static final int END_TIME_DIALOG_ID = 3;
    static final int INTERVAL_DIALOG_ID = 4;
    
    private Button buttonDateStart;
    private Button buttonTimeStart;
    private Button buttonDateEnd;
    private Button buttonTimeEnd;
    private Button buttonInterval;
    
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener StartDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // monthOfYear arrives zero-based (0 for January) from DatePicker and is stored
                // unchanged. onCreateDialog hands getMonth() straight back to DatePickerDialog, so
                // CalendarDateTime must keep the same base for a round trip to work.
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {                	
                	_Start.setYear(year);
                	_Start.setMonth(monthOfYear);
                	_Start.setDay(dayOfMonth);
                    updateDisplay();
                }
            };

    /**
     * hour arrives in the range 0 to 23 because onCreateDialog opens this picker in 24-hour mode.
     */
    private TimePickerDialog.OnTimeSetListener StartTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
	              public void onTimeSet(TimePicker view, int hour, int minute){
	                  _Start.setHour(hour);
	                  _Start.setMinute(minute);
	                  updateDisplay();
	              }
	          };
	          
	 // the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener EndDateSetListener =
	           new DatePickerDialog.OnDateSetListener() {
	
	               // Mirrors the start-date listener but writes into _End.
	               public void onDateSet(DatePicker view, int year, 
	                                     int monthOfYear, int dayOfMonth) {                	
	               	_End.setYear(year);
	               	_End.setMonth(monthOfYear);
	               	_End.setDay(dayOfMonth);
	                   updateDisplay();
	               }
	           };
	
	private TimePickerDialog.OnTimeSetListener EndTimeSetListener =
	           new TimePickerDialog.OnTimeSetListener() {
	             public void onTimeSet(TimePicker view, int hour, int minute){
	                 _End.setHour(hour);
	                 _End.setMinute(minute);
	                 updateDisplay();
	             }
	         };
	         
	/**
	 * The interval is picked as an hour and minute on a time picker, so it can only be set from
	 * 00:00 to 23:59.
	 */
	private TimePickerDialog.OnTimeSetListener IntervalTimeSetListener =
	          new TimePickerDialog.OnTimeSetListener() {
	            public void onTimeSet(TimePicker view, int hour, int minute){
	                _Interval.setHour(hour);
	                _Interval.setMinute(minute);
	                updateDisplay();
	            }
	        };

    // updates the dates and times shown on the buttons
    private void updateDisplay() {
        // Must run only after onCreate has assigned all five buttons, otherwise setText is called
        // on a null field; onCreate calls it last for that reason.
        buttonDateStart.setText(_Start.ToDateString());
        buttonTimeStart.setText(_Start.ToTimeString());
        buttonDateEnd.setText(_End.ToDateString());
        buttonTimeEnd.setText(_End.ToTimeString());
        buttonInterval.setText(_Interval.ToTimeString());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	AlertDialog dialog;
        // Activity calls this only the first time showDialog is used with a given id, then reuses
        // that dialog. A reopened picker therefore shows the values it last held, not a fresh read
        // of the fields.
        switch (id) {
        case START_DATE_DIALOG_ID:
            dialog = new DatePickerDialog(this,
                        StartDateSetListener,
                        _Start.getYear(), _Start.getMonth(), _Start.getDay());
            break;
        case START_TIME_DIALOG_ID:
            // The final true opens the picker in 24-hour mode, matching the 0 to 23 hours the
            // listeners store.
            dialog = new TimePickerDialog(this,
            		StartTimeSetListener,
            		_Start.getHour(), _Start.getMinute(), true);
            break;
        case END_DATE_DIALOG_ID:
            dialog = new DatePickerDialog(this,
                        EndDateSetListener,
                        _End.getYear(), _End.getMonth(), _End.getDay());
            break;
        case END_TIME_DIALOG_ID:
            dialog = new TimePickerDialog(this,
            		EndTimeSetListener,
            		_End.getHour(), _End.getMinute(), true);
            break;
        case INTERVAL_DIALOG_ID:
            dialog = new TimePickerDialog(this,
            		IntervalTimeSetListener,
            		_Interval.getHour(), _Interval.getMinute(), true);
            break;
        // Unknown ids return null; this class only ever passes the five ids above to showDialog.
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specify_trend_chart);
        
        // Default custom window: end is set by setUtcNow, and start is a separate object moved by
        // AddTimeSpan(0, 0, -1, 0, 0), the same offset the last-24-hours button uses.
        _End = new CalendarDateTime();
        _End.setUtcNow();
        
        _Start = new CalendarDateTime();
	    _Start.setUtcNow();
	    _Start.AddTimeSpan(0, 0, -1, 0, 0);
    	// The interval is held as a time of day. It starts from a calendar set to midnight, and
    	// AddTimeSpan adds 10 in its fifth argument, so ToTimeString shows only the added span.
    	_Interval = new CalendarDateTime(new GregorianCalendar(2000,0,1,0,0));
    	_Interval.AddTimeSpan(0,0,0,0,10);
        
        // These keys must match the ones the launching screen puts into the Intent.
        _TagId = (String)this.getIntent().getSerializableExtra("com.renradex.specifytrendchartview.tagid");
        _TagName = (String)this.getIntent().getSerializableExtra("com.renradex.specifytrendchartview.tagname");
        // getIntExtra falls back to the field's initial 164 when the key is absent.
        _ViewWidth = this.getIntent().getIntExtra("com.renradex.specifytrendchartview.viewwidth", _ViewWidth);
        _ViewHeight = this.getIntent().getIntExtra("com.renradex.specifytrendchartview.viewheight", _ViewHeight);
        this.setTitle(_TagName);
        
        Button buttonViewLast24Hours =
            (Button) findViewById(R.id.buttonViewLast24Hours);
        Button buttonViewLast7Days =
            (Button) findViewById(R.id.buttonViewLast7Days);
        Button buttonViewLast30Days =
            (Button) findViewById(R.id.buttonViewLast30Days);
        Button buttonViewCustomTrendChart =
            (Button) findViewById(R.id.buttonViewCustomTrendChart);
        
        // add a click listener to the button
        buttonViewLast24Hours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The preset window is computed at click time, not in onCreate, so end reflects
            	// the moment of the tap. The presets ignore the custom fields and the pickers
            	// entirely.
            	CalendarDateTime end = new CalendarDateTime();
				end.setUtcNow();
				CalendarDateTime start = new CalendarDateTime();
				start.setUtcNow();
				// start differs from end only by -1 in AddTimeSpan's third argument. The 7-day and
				// 30-day buttons put -7 and -30 in that position.
				start.AddTimeSpan(0,0,-1,0,0);
            	CalendarDateTime interval = new CalendarDateTime(new GregorianCalendar(2000,0,1,0,0));
            	// The sampling interval here is 10 in the fifth argument. The 7-day preset instead
            	// uses 1 in the fourth argument, and the 30-day preset uses 4 in the fourth.
            	interval.AddTimeSpan(0,0,0,0,10);
            	// These extra keys must match the ones TrendView.onCreate reads. Start and end go
            	// as date-time strings, while the interval goes only as a time string.
            	Intent myIntent = new Intent(SpecifyTrendChartView.this, TrendView.class);
                myIntent.putExtra("com.renradex.trendviewtagid", _TagId);
                myIntent.putExtra("com.renradex.viewwidth", _ViewWidth);
                myIntent.putExtra("com.renradex.viewheight", _ViewHeight);
                myIntent.putExtra("com.renradex.trendview.startdatetime", start.ToDateTimeString());
                myIntent.putExtra("com.renradex.trendview.enddatetime", end.ToDateTimeString());
                myIntent.putExtra("com.renradex.trendview.interval", interval.ToTimeString());
                SpecifyTrendChartView.this.startActivity(myIntent);
            }
        });
        buttonViewLast7Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CalendarDateTime end = new CalendarDateTime();
				end.setUtcNow();
				CalendarDateTime start = new CalendarDateTime();
				start.setUtcNow();
				// Same construction as the 24-hour button, with -7 in the third argument.
				start.AddTimeSpan(0,0,-7,0,0);
            	CalendarDateTime interval = new CalendarDateTime(new GregorianCalendar(2000,0,1,0,0));
            	interval.AddTimeSpan(0,0,0,1,0);
            	Intent myIntent = new Intent(SpecifyTrendChartView.this, TrendView.class);
                myIntent.putExtra("com.renradex.trendviewtagid", _TagId);
                myIntent.putExtra("com.renradex.viewwidth", _ViewWidth);
                myIntent.putExtra("com.renradex.viewheight", _ViewHeight);
                myIntent.putExtra("com.renradex.trendview.startdatetime", start.ToDateTimeString());
                myIntent.putExtra("com.renradex.trendview.enddatetime", end.ToDateTimeString());
                myIntent.putExtra("com.renradex.trendview.interval", interval.ToTimeString());
                SpecifyTrendChartView.this.startActivity(myIntent);
            }
        });
        buttonViewLast30Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CalendarDateTime end = new CalendarDateTime();
				end.setUtcNow();
				CalendarDateTime start = new CalendarDateTime();
				start.setUtcNow();
				// Same construction again, with -30 in the third argument.
				start.AddTimeSpan(0,0,-30,0,0);
            	CalendarDateTime interval = new CalendarDateTime(new GregorianCalendar(2000,0,1,0,0));
            	interval.AddTimeSpan(0,0,0,4,0);
            	Intent myIntent = new Intent(SpecifyTrendChartView.this, TrendView.class);
                myIntent.putExtra("com.renradex.trendviewtagid", _TagId);
                myIntent.putExtra("com.renradex.viewwidth", _ViewWidth);
                myIntent.putExtra("com.renradex.viewheight", _ViewHeight);
                myIntent.putExtra("com.renradex.trendview.startdatetime", start.ToDateTimeString());
                myIntent.putExtra("com.renradex.trendview.enddatetime", end.ToDateTimeString());
                myIntent.putExtra("com.renradex.trendview.interval", interval.ToTimeString());
                SpecifyTrendChartView.this.startActivity(myIntent);
            }
        });
        
        buttonViewCustomTrendChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Sends the field values as they stand at the click, so whatever the pickers last
            	// set is what TrendView receives.
            	Intent myIntent = new Intent(SpecifyTrendChartView.this, TrendView.class);
                myIntent.putExtra("com.renradex.trendviewtagid", _TagId);
                myIntent.putExtra("com.renradex.viewwidth", _ViewWidth);
                myIntent.putExtra("com.renradex.viewheight", _ViewHeight);
                myIntent.putExtra("com.renradex.trendview.startdatetime", _Start.ToDateTimeString());
                myIntent.putExtra("com.renradex.trendview.enddatetime", _End.ToDateTimeString());
                myIntent.putExtra("com.renradex.trendview.interval", _Interval.ToTimeString());
                SpecifyTrendChartView.this.startActivity(myIntent);
            }
        });

        // capture our View elements
        
        buttonDateStart = (Button) findViewById(R.id.buttonDateStart);
        
        // add a click listener to the button
        buttonDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog routes to onCreateDialog with this id; the dialog's listener later
                // updates _Start.
                showDialog(START_DATE_DIALOG_ID);
            }
        });        

        buttonTimeStart = (Button) findViewById(R.id.buttonTimeStart);

        // add a click listener to the button
        buttonTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(START_TIME_DIALOG_ID);
            }
        });
        
        buttonDateEnd = (Button) findViewById(R.id.buttonDateEnd);
        
        // add a click listener to the button
        buttonDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(END_DATE_DIALOG_ID);
            }
        });     

        buttonTimeEnd = (Button) findViewById(R.id.buttonTimeEnd);

        // add a click listener to the button
        buttonTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(END_TIME_DIALOG_ID);
            }
        });
        
        // The interval button shows only ToTimeString of _Interval, because the date part of that
        // field is never used.
        buttonInterval = (Button) findViewById(R.id.buttonInterval);

        // add a click listener to the button
        buttonInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(INTERVAL_DIALOG_ID);
            }
        });

        // display the initial start, end and interval values
        updateDisplay();  
    }
}
