/*
 * Each Query method only lists path segments and hands them to request. request joins them under
 * ServerAddress, makes one HTTP call with Basic credentials and parses the reply as a JSON object.
 * Only QueryActionsPersonalSaveAccountId passes a body, so it alone POSTs and every other query
 * GETs. A connection failure or a status other than 200 is logged; a reply that is not a JSON
 * object throws JSONException to the caller.
 */
package com.renradex.netdata;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the plant-data web service. Each query's name is its path: every word after Query is
 * a lower-case path segment, and each parameter word is replaced by its argument. Each returns the
 * reply, or null when there is none (no server, refused credentials, an error status).
 */
public class RestConsumer
{
	private static final String TAG = "RestConsumer";
	
	/**
	 * Read on every request, so edits made to the shared LoginInfo between calls take effect at
	 * once.
	 */
	private LoginInfo theLoginInfo;
	
	public RestConsumer(LoginInfo loginInfo)
	{
		theLoginInfo = loginInfo;
	}
	
	public JSONObject QueryAccountList() throws JSONException
	{
		// Requests ServerAddress followed by /account/list.
		return request(null, "account", "list");
	}
	
	public JSONObject QueryHomescreenAccountId(String accountId) throws JSONException
	{
		return request(null, "homescreen", accountId);
	}
	
	public JSONObject QueryDatapointsAccountIdFavorite(String accountId) throws JSONException
	{
		return request(null, "datapoints", accountId, "favorite");
	}
	
	public JSONObject QueryDatapointsAccountIdLookup(String accountId, String text) throws JSONException
	{
		return request(null, "datapoints", accountId, "lookup", text);
	}
	
	public JSONObject QueryDatapointsAccountIdTagId(String accountId, String tagId) throws JSONException
	{
		return request(null, "datapoints", accountId, tagId);
	}
	
	public JSONObject QueryDatapointsAccountIdTagIdTrendImageWidthHeight(String accountId, String tagId, int width, int height) throws JSONException
	{
		// Width and height are sent as decimal text: 320 by 240 ends the path with
		// /trend/image/320/240.
		return request(null, "datapoints", accountId, tagId, "trend", "image", String.valueOf(width), String.valueOf(height));
	}
	
	public JSONObject QueryDatapointsAccountIdTagIdTrendImageWidthHeightStartEndInterval(String accountId, String tagId, int width, int height,
			String start, String end, String interval) throws JSONException
	{
		// A start value such as "2026-12-12T05:10:00" travels as a single segment, with each colon
		// encoded as %3A.
		return request(null, "datapoints", accountId, tagId, "trend", "image", String.valueOf(width), String.valueOf(height), start, end, interval);
	}
	
	public JSONObject QueryAlarmsAccountIdActive(String accountId) throws JSONException
	{
		return request(null, "alarms", accountId, "active");
	}
	
	public JSONObject QueryAlarmsAckAlarmInstanceId(String alarmInstanceId) throws JSONException
	{
		return request(null, "alarms", "ack", alarmInstanceId);
	}
	
	public JSONObject QueryActionsCompanyAccountId(String accountId) throws JSONException
	{
		return request(null, "actions", "company", accountId);
	}
	
	public JSONObject QueryActionsPersonalAccountId(String accountId) throws JSONException
	{
		return request(null, "actions", "personal", accountId);
	}
	
	public JSONObject QueryActionsPersonalSaveAccountId(String accountId, JSONObject myEvent) throws JSONException
	{
		return request(myEvent, "actions", "personal", "save", accountId);
	}
	
	public JSONObject QueryEventsCompany() throws JSONException
	{
		return request(null, "events", "company");
	}
	
	public JSONObject QueryEventsPersonal() throws JSONException
	{
		return request(null, "events", "personal");
	}
	
	/**
	 * GETs the path, or POSTs the body when there is one, with the login's credentials.
	 */
	private JSONObject request(JSONObject body, String... segments) throws JSONException
	{
		String reply;
		try
		{
			// ServerAddress is used exactly as typed; each segment adds its own leading slash.
			StringBuilder path = new StringBuilder(theLoginInfo.ServerAddress);
			for (String segment : segments)
			{
				// URLEncoder form-encodes and writes a space as +, which a path would read as a
				// literal plus, so it is changed to %20: "pump 1" becomes "pump%201". A slash
				// becomes %2F, so no argument can add a segment.
				path.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
			}
			HttpURLConnection connection = (HttpURLConnection)new URL(path.toString()).openConnection();
			String credentials = theLoginInfo.Email + ":" + theLoginInfo.Password;
			// NO_WRAP keeps the encoded credentials on one line; the default adds a line break
			// that would end the header.
			connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			connection.setRequestProperty("Accept", "application/json");
			if (body != null)
			{
				// Must be set before getOutputStream, which opens the connection; header changes
				// after that point are refused.
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// For a GET, this call is what sends the request; any status other than 200, including
			// other 2xx codes, gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.d(TAG, path + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) != -1; )
			{
				bytes.write(buffer, 0, count);
			}
			in.close();
			// Decoded only after every byte has arrived, so a multi-byte character split between
			// two reads stays whole.
			reply = bytes.toString("UTF-8");
		}
		catch (IOException e)
		{
			Log.d(TAG, "No reply: " + e.getMessage());
			return null;
		}
		// Parsed outside the try, so an empty reply or one that is not an object throws
		// JSONException instead of giving null.
		return new JSONObject(reply);
	}
}
