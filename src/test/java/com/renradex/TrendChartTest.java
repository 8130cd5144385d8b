/*
 * Uses Robolectric to drive the trend-chart choice screen. Each preset button or custom date, time
 * and interval picker sends TrendView an intent with start, end and interval extras. The test then
 * checks that TrendView shows a bitmap at the 320 by 200 size passed in. A separate test checks
 * that a failed data request leaves no dialog on screen.
 */
package com.renradex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TrendChartTest extends AppTest
{
	/**
	 * Set by openChartChoice, which each chart test calls first, because showTrend clicks buttons
	 * on this activity.
	 */
	private SpecifyTrendChartView chart;
	
	private void openChartChoice()
	{
		operator("100");
		// The width and height extras, 320 by 200, are the exact bitmap size that showTrend later
		// asserts.
		chart = start(SpecifyTrendChartView.class, new Intent()
				.putExtra("com.renradex.specifytrendchartview.tagid", "T101")
				.putExtra("com.renradex.specifytrendchartview.tagname", "Intake Pump Flow")
				.putExtra("com.renradex.specifytrendchartview.viewwidth", 320)
				.putExtra("com.renradex.specifytrendchartview.viewheight", 200));
	}
	
	/** Taps the button, checks the range that goes to TrendView, and that it shows the chart drawn at the view's size. */
	private Intent showTrend(int buttonId, String interval)
	{
		chart.findViewById(buttonId).performClick();
		// peekNextStartedActivity reads the intent the click started without removing it from
		// Robolectric's queue.
		Intent sent = shadowOf(chart).peekNextStartedActivity();
		assertEquals(interval, sent.getStringExtra("com.renradex.trendview.interval"));
		ImageView image = (ImageView)next(chart, TrendView.class).findViewById(R.id.TrendViewImage);
		// The drawable may not be set yet when TrendView starts, so the test polls for it before
		// reading the bitmap.
		waitFor(() -> image.getDrawable() != null);
		Bitmap trend = ((BitmapDrawable)image.getDrawable()).getBitmap();
		assertEquals(320, trend.getWidth());
		assertEquals(200, trend.getHeight());
		return sent;
	}
	
	@Test
	public void aFailedQueryClosesTheDialog()
	{
		// The wrong password makes the data request fail. The test passes only once no dialog is
		// left showing.
		loginAs("operator@plant.example", "wrong", "100");
		start(TrendView.class, new Intent().putExtra("com.renradex.trendviewtagid", "T101"));
		waitFor(AppTest::noDialogShowing);
	}
	
	private static long daysSpanned(Intent sent)
	{
		// Duration.toDays truncates, so a span of 7 days and 10 minutes still counts as 7.
		return Duration.between(LocalDateTime.parse(sent.getStringExtra("com.renradex.trendview.startdatetime")),
				LocalDateTime.parse(sent.getStringExtra("com.renradex.trendview.enddatetime"))).toDays();
	}
	
	@Test
	public void eachPresetShowsItsRange()
	{
		openChartChoice();
		// Each preset pairs a span with an interval: 1 day at 10 minutes, 7 days at 1 hour, and 30
		// days at 4 hours.
		assertEquals(1, daysSpanned(showTrend(R.id.buttonViewLast24Hours, "00:10")));
		assertEquals(7, daysSpanned(showTrend(R.id.buttonViewLast7Days, "01:00")));
		assertEquals(30, daysSpanned(showTrend(R.id.buttonViewLast30Days, "04:00")));
	}
	
	private static void pressSet(Dialog picker)
	{
		((AlertDialog)picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's callback reach the activity before the test
		// reads the button labels.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void theCustomRangeComesFromThePickers()
	{
		openChartChoice();
		LocalDate twoDaysAgo = LocalDate.now(ZoneOffset.UTC).minusDays(2);
		chart.findViewById(R.id.buttonDateStart).performClick();
		DatePickerDialog date = (DatePickerDialog)ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, hence getMonthValue() - 1.
		date.updateDate(twoDaysAgo.getYear(), twoDaysAgo.getMonthValue() - 1, twoDaysAgo.getDayOfMonth());
		pressSet(date);
		chart.findViewById(R.id.buttonTimeStart).performClick();
		TimePickerDialog time = (TimePickerDialog)ShadowDialog.getLatestDialog();
		time.updateTime(6, 30);
		pressSet(time);
		chart.findViewById(R.id.buttonInterval).performClick();
		TimePickerDialog interval = (TimePickerDialog)ShadowDialog.getLatestDialog();
		// The interval uses a time picker too, so 0 hours 45 minutes becomes the "00:45" interval
		// extra checked below.
		interval.updateTime(0, 45);
		pressSet(interval);
		assertEquals(twoDaysAgo.toString(), ((Button)chart.findViewById(R.id.buttonDateStart)).getText().toString());
		assertEquals("06:30", ((Button)chart.findViewById(R.id.buttonTimeStart)).getText().toString());
		
		Intent sent = showTrend(R.id.buttonViewCustomTrendChart, "00:45");
		// The start extra joins the picked date and time with T and adds zero seconds, for example
		// the date two days ago followed by T06:30:00.
		assertEquals(twoDaysAgo + "T06:30:00", sent.getStringExtra("com.renradex.trendview.startdatetime"));
	}
}
