/*
 * Shows a web page full screen, taken from the "url" intent extra, under a row of three text
 * buttons that close the screen, go back and go forward. onCreate builds the views in code, adds a
 * time stamp to the address, sets up the WebView and loads the page. The WebView is kept in a
 * field so the button listeners, onPause and onDestroy all act on the same instance.
 */
package com.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import effect.EffectManager;

import util.ToolUtil;

public class WebViewActivity extends Activity{
	private WebView webview;
	
	private LinearLayout mainLayout;
	int butPadding = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title and fullscreen window settings are applied before content is set, since a
		// window feature can only be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		
		butPadding = EffectManager.dip2px(getApplicationContext(), 3);
		
		String url = getIntent().getStringExtra("url");
		
		// A non-empty address gets a systemT parameter set to the current milliseconds, so each
		// load uses a different URL. The separator depends on whether a query already exists:
		// "a/b" becomes "a/b?systemT=" plus the time, and "a/b?x=1" becomes "a/b?x=1&systemT="
		// plus the time.
		if (!url.contentEquals("")) {
			if( url.contains("?") ) 
			    url += "&systemT=" + System.currentTimeMillis();
			else
				url += "?systemT=" + System.currentTimeMillis();
		}
			
		
		ToolUtil.showLog("WebViewActivity=" + url);
		
		mainLayout = new LinearLayout(this); // Define a new layout
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.BLACK);
		
		setContentView(mainLayout); // Set the main content view to be the LinearLayout
		
		LinearLayout menuLayout = new LinearLayout(this); // Define a new layout
		menuLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		mainLayout.addView(menuLayout);
		
		webview = new WebView(getApplicationContext());

		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(final WebView view,
					final SslErrorHandler handler, SslError error) {
				// Any SSL certificate error cancels the request instead of proceeding, and a long
				// toast tells the user.
				handler.cancel();
				Toast.makeText(WebViewActivity.this,
						"Request cancelled", Toast.LENGTH_LONG)
						.show();
			}
		});
		webview.setWebChromeClient(new WebChromeClient());

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// The page is laid out at its own viewport width and then zoomed out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webview.loadUrl(url);
		
		// Add the webview to the main layout.
		mainLayout.addView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// Buttons are appended in call order, so the row reads close, back, forward from left to
		// right, above the WebView.
		createMenuItem(menuLayout, " \u00d7 ").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//<<
		createMenuItem(menuLayout, " < ").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview.goBack();
			}
		});
		
		//>>
		createMenuItem(menuLayout, " > ").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview.goForward();
			}
		});
	}
	
	/**
	 * Builds one bold 33sp text label with butPadding (3dp in pixels) on both sides and appends it
	 * to menuLayout at its natural size. It returns the label so the caller can attach a click
	 * listener.
	 */
	private TextView createMenuItem(LinearLayout menuLayout, String txt)
	{
		TextView close_button = new TextView(getApplicationContext());
		close_button.setText(txt);
		TextPaint tp = close_button.getPaint();
		tp.setFakeBoldText(true); // Set bold

		close_button.setTextSize(33);
		
		close_button.setPadding(butPadding, 0, butPadding, 0);
		
		menuLayout.addView(close_button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	
		return close_button;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(webview!=null) webview.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(webview!=null)
        {
        	// Loading is stopped and the views are detached before destroy. The field is then
        	// cleared so onPause and later calls skip the WebView.
        	webview.stopLoading();
        	webview.removeAllViews();
        	mainLayout.removeAllViews();
        	
        	webview.destroy();
        	webview = null;
        }
	}

}
