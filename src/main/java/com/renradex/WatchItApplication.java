package com.renradex;

import android.app.Application;

import com.renradex.netdata.LoginInfo;

/**
 * The application: holds the one LoginInfo that every screen reads, starting from what was saved
 * last.
 */
public class WatchItApplication extends Application
{
	private static WatchItApplication theApplication;
	
	private LoginInfo theLoginInfo;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Static callers such as WatchItImageGetter reach resources through this; it is null until
		// onCreate runs.
		theApplication = this;
		theLoginInfo = LoginInfo.load(this);
	}
	
	public static WatchItApplication getWatchItApplicationContext()
	{
		return theApplication;
	}
	
	public LoginInfo getApplicationLoginInfo()
	{
		return theLoginInfo;
	}
	
	/**
	 * Forgets the saved login and starts over with an empty one.
	 */
	public void resetDefaultApplicationLoginInfo()
	{
		// This is a new object, so code holding the old one keeps the old values. The save writes
		// the empty fields over the saved ones.
		theLoginInfo = new LoginInfo(this);
		theLoginInfo.save();
	}
	
	public boolean IsAccessingWatchItExpress()
	{
		return theLoginInfo.IsExpress;
	}
}
