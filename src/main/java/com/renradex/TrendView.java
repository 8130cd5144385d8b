/*
 * Fetches a trend chart image for one tag and shows it. onCreate reads the tag, size and optional
 * window from the Intent, shows a progress dialog, and starts a thread that executes run. run
 * calls the REST query, stores the reply in json, then posts an empty message to dataHandler. On
 * the thread that created the handler, handleMessage turns the reply's Bytes array into a Bitmap,
 * displays it and dismisses the dialog.
 */
package com.renradex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.RestConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendView extends Activity implements Runnable{
	private static final String TAG = "TrendView";
	private JSONObject json = null;
	private ProgressDialog loadDialog;
	private WatchItApplication theApplication;
	private LoginInfo theLoginInfo;
	
	
	private String _TagId = null;
	private int _ViewWidth = 164;
	private int _ViewHeight = 164;
	private String _Start = null;
	private String _End = null;
	private String _Interval = null;
	private Bitmap _TrendBitmap = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trend);
		
		// If the start, end or interval extra is null, run falls back to the query without a
		// window.
		this._TagId = (String)this.getIntent().getSerializableExtra("com.renradex.trendviewtagid");
		this._ViewWidth = this.getIntent().getIntExtra("com.renradex.viewwidth", _ViewWidth);
		this._ViewHeight = this.getIntent().getIntExtra("com.renradex.viewheight", _ViewHeight);
		this._Start = (String)this.getIntent().getSerializableExtra("com.renradex.trendview.startdatetime");
		this._End = (String)this.getIntent().getSerializableExtra("com.renradex.trendview.enddatetime");
		this._Interval = (String)this.getIntent().getSerializableExtra("com.renradex.trendview.interval");
		
		theApplication = (WatchItApplication)getApplicationContext();
		
		theLoginInfo = theApplication.getApplicationLoginInfo();
		// Dismissed only in handleMessage, once run has posted its message.
		loadDialog = ProgressDialog.show(this, "", "Please wait.", true);
		Thread theThread = new Thread(this);
		theThread.start();
	}	
	
	private void SetImage(){
		if (_TrendBitmap != null){
			ImageView imageView = (ImageView)findViewById(R.id.TrendViewImage);
			imageView.setImageBitmap(_TrendBitmap);
		}
	}
	
	/**
	 * Created as a field with no Looper argument, so it binds to the thread that constructs the
	 * Activity; that lets handleMessage update views.
	 */
	private	Handler dataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(json == null || json==JSONObject.NULL){
					Log.d(TAG, "JSON was null!");
				}
				else{
					try{
						JSONArray jsonBytesArray = json.getJSONArray("Bytes");
						int numJsonBytesArray = jsonBytesArray.length();
						byte[] bytes = new byte[numJsonBytesArray];
						for(int i=0;i<numJsonBytesArray;i++){
							// Each element must be an Integer, or the cast fails into the outer
							// catch. byteValue keeps the low eight bits, so 65 stays 65 and 200
							// becomes -56.
							bytes[i] = ((Integer)jsonBytesArray.get(i)).byteValue();
						}
						// The array holds Base64 text, which is decoded here into the image's
						// encoded bytes.
						byte[] decodedBase64Bytes = Base64.decode(bytes, Base64.NO_WRAP);
						try{
							// decodeByteArray returns null for undecodable data, and SetImage then
							// leaves the view unchanged.
							_TrendBitmap = BitmapFactory.decodeByteArray(decodedBase64Bytes, 0, decodedBase64Bytes.length);
						}
						
				    	catch (Exception ex){
				    		Log.d(TAG, ex.getMessage());
				    		//TODO: Need to handle error condition
				    	}
					} catch (Exception ex)
			{
				Log.d(TAG, ex.getMessage());
				//TODO: Need to handle error condition
			}
				}
				SetImage();
				loadDialog.dismiss();
			
	    }
	};
	
	@Override
	public void run(){
		RestConsumer rest = new RestConsumer(theLoginInfo);
		// Reset first so that a failed query leaves null for the handler to detect.
		json = null;
		try{
			// The windowed query needs all three values; otherwise only the size is sent.
			if ((_Start != null) && (_End != null) && (_Interval != null)){
				json = rest.QueryDatapointsAccountIdTagIdTrendImageWidthHeightStartEndInterval(
						theLoginInfo.AccountId, _TagId, _ViewWidth,
						_ViewHeight, _Start, _End, _Interval);
			}else{
				json = rest.QueryDatapointsAccountIdTagIdTrendImageWidthHeight(
						theLoginInfo.AccountId, _TagId, _ViewWidth, _ViewHeight);
			}
    	}
    	catch (JSONException e){
    		Log.d(TAG, "QueryDatapointsAccountIdTagIdTrendImageWidthHeight caused JSONException, unable to login with the credentials supplied!");
    		//TODO:  Need to handle error condition
    	}
		catch (Exception e){
			Log.d(TAG, "QueryDatapointsAccountIdTagIdTrendImageWidthHeight caused Exception, unable to login with the credentials supplied!");
			//TODO:  Need to handle error condition
		}
		// Reached after both successful and failed queries, since every Exception is caught above.
		dataHandler.sendEmptyMessage(0);
	}
}
