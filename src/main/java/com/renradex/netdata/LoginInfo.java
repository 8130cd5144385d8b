/*
 * Keeps each field under its own key in one private preference file; load builds an instance from
 * that file and save writes every field back.
 */
package com.renradex.netdata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the user typed at login, the company account chosen, and whether the server is an Express
 * server; save() keeps it for the next start.
 */
public class LoginInfo
{
	private static final String PREFERENCES = "LoginInfo";
	
	public String Email = "";
	public String Password = "";
	public String ServerAddress = "";
	public String AccountId = "";
	public String CompanyName = "";
	public boolean IsExpress = false;
	
	/**
	 * Kept so that save can reach the preference file without taking a context argument.
	 */
	private final Context theContext;
	
	public LoginInfo(Context context)
	{
		theContext = context;
	}
	
	public static LoginInfo load(Context context)
	{
		// Keys that were never saved read as "" or false, so on a first start the fields are
		// blank.
		SharedPreferences saved = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		LoginInfo info = new LoginInfo(context);
		info.Email = saved.getString("Email", "");
		info.Password = saved.getString("Password", "");
		info.ServerAddress = saved.getString("ServerAddress", "");
		info.AccountId = saved.getString("AccountId", "");
		info.CompanyName = saved.getString("CompanyName", "");
		info.IsExpress = saved.getBoolean("IsExpress", false);
		return info;
	}
	
	public void save()
	{
		// commit writes all the values in one edit before returning; the key names here must match
		// the ones load reads.
		theContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
			.putString("Email", Email)
			.putString("Password", Password)
			.putString("ServerAddress", ServerAddress)
			.putString("AccountId", AccountId)
			.putString("CompanyName", CompanyName)
			.putBoolean("IsExpress", IsExpress)
			.commit();
	}
}
