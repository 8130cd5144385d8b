/*
 * Fills the login fields from the shared LoginInfo. Each tap copies the fields back and starts a
 * worker thread that runs run(). The worker leaves the reply in json and posts an empty message.
 * loginHandler then closes the progress dialog on the UI thread, and either shows a toast or
 * records the Express flag and opens CompanyView.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.RestConsumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen: asks the server for the user's accounts, off the UI thread, and opens the
 * company list when it answers.
 */
public class WatchItActivity extends Activity implements Runnable
{
	private static final String TAG = "WatchItActivity";
	
	/**
	 * The worker thread writes this and loginHandler reads it, after the message the worker sends
	 * once it is done.
	 */
	private JSONObject json = null;
	
	private LoginInfo theLoginInfo;
	private ProgressDialog loadDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// The application owns this object, so the fields show what it loaded at start or was last
		// given.
		theLoginInfo = ((WatchItApplication)getApplicationContext()).getApplicationLoginInfo();
		
		final EditText login_email = (EditText)findViewById(R.id.login_email);
		final EditText login_password = (EditText)findViewById(R.id.login_password);
		final EditText login_address = (EditText)findViewById(R.id.login_address);
		login_email.setText(theLoginInfo.Email);
		login_password.setText(theLoginInfo.Password);
		login_address.setText(theLoginInfo.ServerAddress);
		
		Button login_button = (Button)findViewById(R.id.login_button);
		login_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The login info is the application's, so logout's reset replaces it.
				theLoginInfo = ((WatchItApplication)getApplicationContext()).getApplicationLoginInfo();
				theLoginInfo.Email = login_email.getText().toString();
				theLoginInfo.Password = login_password.getText().toString();
				theLoginInfo.ServerAddress = login_address.getText().toString();
				// Shown before the thread starts, so loadDialog is already set when the handler
				// dismisses it.
				loadDialog = ProgressDialog.show(WatchItActivity.this, "", "Logging in...", true);
				new Thread(WatchItActivity.this).start();
			}
		});
	}
	
	public void run()
	{
		// Cleared first, so a reply left by an earlier tap cannot count as this login's success.
		json = null;
		try
		{
			json = new RestConsumer(theLoginInfo).QueryAccountList();
		}
		catch (JSONException e)
		{
			Log.d(TAG, "QueryAccountList caused JSONException: " + e.getMessage());
		}
		// Sent on success and failure alike, so the dialog is always dismissed.
		loginHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there,
	 * where views and dialogs may be touched.
	 */
	private Handler loginHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			loadDialog.dismiss();
			if (json == null)
			{
				Toast.makeText(WatchItActivity.this, "Login failed: check the email, password and server address.", Toast.LENGTH_LONG).show();
				return;
			}
			// optBoolean gives false when the key is missing or is not a boolean.
			theLoginInfo.IsExpress = json.optBoolean("IsExpress");
			startActivity(new Intent(WatchItActivity.this, CompanyView.class));
		}
	};
}
