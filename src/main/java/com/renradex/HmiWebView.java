/*
 * Opens the page at the URL passed in the intent extra in a WebView with JavaScript and built-in
 * zoom controls enabled.
 */
package com.renradex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class HmiWebView extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmiwebview);
        
        WebView hmiWebView = (WebView)findViewById(R.id.hmiwebview);
        WebSettings webSettings = hmiWebView.getSettings();
        
        String hmiUrlExtended = null;
        
        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);
        
        // Enable zoom
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        
        webSettings.setUseWideViewPort(true);
        // Together with the wide viewport, this opens the page at 100 percent scale; the zoom
        // controls let the user shrink or enlarge it from there.
        hmiWebView.setInitialScale(100);

        // The URL is read from this extra and loaded as given.
        hmiUrlExtended = (String)getIntent().getSerializableExtra("com.renradex.hmiwebview.url");

        // Load the HMI data
        hmiWebView.loadUrl(hmiUrlExtended);
        
        return;
        
    }
	
}
