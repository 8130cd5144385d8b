/*
 * Maps the three icon names to drawables and returns null for any other source.
 */
package com.renradex.helpers;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.renradex.R;
import com.renradex.WatchItApplication;

/**
 * Gives the home buttons' icons for their img tags: "glass", "binoculars" and "alert".
 */
public class WatchItImageGetter implements Html.ImageGetter
{
	public Drawable getDrawable(String source)
	{
		int drawableId;
		if ("glass".equals(source))
		{
			drawableId = R.drawable.glass_icon;
		}
		else if ("binoculars".equals(source))
		{
			drawableId = R.drawable.binoc_icon;
		}
		else if ("alert".equals(source))
		{
			drawableId = R.drawable.alert_icon;
		}
		else
		{
			return null;
		}
		// Reads resources through the application stored in WatchItApplication.onCreate, so that
		// method must have run first.
		Drawable icon = WatchItApplication.getWatchItApplicationContext().getResources().getDrawable(drawableId);
		// Without bounds the drawable would be drawn at zero size in the text.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		return icon;
	}
}
