/*
 * Shows an HTML page from the effect's folder in a full-screen WebView, opened by tapping an
 * optional background thumbnail or by calling the public showFullWebView. onCreate resolves the
 * page path and its folder from the properties, and showFullWebView later reads that file, adds a
 * viewport meta tag, and loads it into a new WebView with a close button. The WebViewClient keeps
 * http and https links in the WebView, maps openwin links to files under the page folder, and
 * passes any other scheme to EffectManager.GotoUrl. The close button and onDestroy both release
 * the WebView through webViewDestroy.
 */
package effect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenWebView extends EffectModel{
	private String htmlFile = "";
	private String htmlData = "";
	/**
	 * Set only when the url file exists, and left empty otherwise; an empty value skips reading
	 * the HTML and is also the prefix for openwin lookups.
	 */
	private String htmlFolderPath = "";

	private ImageView closeButton;
	private ImageView FullWebviewBgImageView = null;
	private WebView webView = null;

	private String fullWebViewTagName = "FullWebView";
	/**
	 * Holds the outer instance so the anonymous WebViewClient can pass it on, since this inside
	 * that class means the client.
	 */
	private EffectModel currentEffectModel = this;

	public FullScreenWebView(Context context, FrameLayout parentView, JSONObject effectJObj, String filepath){
		super(context, parentView, effectJObj,filepath);
	}
	
	@Override
	public void onCreate() {

		String bgImageName = null;
		 
		try {
			// The thumbnail and its tap entry point are created only when backgroundImage is
			// present, is not the literal text null, and is not empty.
			if(propertiesJsonObj.has("backgroundImage") && 
					!propertiesJsonObj.getString("backgroundImage").contentEquals("null") && 
					!propertiesJsonObj.getString("backgroundImage").contentEquals(""))
			{
				bgImageName = effectFilePath + FS +propertiesJsonObj.getString("backgroundImage");
			}

			// If url is missing, getString throws, so htmlFile and htmlFolderPath stay empty, but
			// a background image already resolved is still shown.
			String url = propertiesJsonObj.getString("url");
			htmlFile = effectFilePath + FS +url;
			File file = new File(htmlFile);
			if(file.exists()){
				String[] temp = url.split("/");
				if(temp.length > 0){
					htmlFolderPath = effectFilePath + FS + url.replace(temp[temp.length-1], "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(bgImageName != null){
			Bitmap bgbmp = thumb(bgImageName, width, height);

			FullWebviewBgImageView = EffectManager.createImageView(context, left, top, width, height);
			FullWebviewBgImageView.setImageBitmap(bgbmp);

			parentView.addView(FullWebviewBgImageView);

			FullWebviewBgImageView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					showFullWebView(true);
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		webViewDestroy();
		
		super.onDestroy();
	}
	
	public void showFullWebView(){
		showFullWebView(false);
	}

	private void showFullWebView(boolean usingFullPageBgImage){
		FrameLayout pageView ;

		// The tap on the thumbnail passes true and gets a full-page frame, while the public
		// no-argument overload gets a full-screen frame.
		if(usingFullPageBgImage){
			pageView = EffectManager.createFullPageFrame(context, fullWebViewTagName);
		}else{
			pageView = EffectManager.createFullScreenFrame(context, fullWebViewTagName);
		}

		if(htmlFolderPath.contentEquals("") == false){

			try {	        
				FileInputStream fin = new FileInputStream(htmlFile); 
				// The byte count from available() sizes the buffer, and the single read fills it.
				int length = fin.available();

				byte [] buffer = new byte[length]; 
				fin.read(buffer);

				htmlData = EncodingUtils.getString(buffer, "UTF-8");

				fin.close();

				// insert a viewport meta tag before the closing head tag
				Pattern p = Pattern.compile("<[>^]*\\/[>^]*head[>^]*>");
				Matcher m = p.matcher(htmlData);	            
				htmlData = m.replaceFirst("<meta name = 'viewport' content='width=300'></head>");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Each call builds a fresh WebView and overwrites the field, and webViewDestroy releases
		// only the one held at that time.
		webView = new WebView(context);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setInitialScale(100);
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// The dialog needs an Activity context, taken from CellManager, and either button
				// settles the pending request through the handler.
				AlertDialog.Builder builder = new AlertDialog.Builder(CellManager.getInstance().getActivity());
				builder.setTitle("Invalid/Untrusted certificate");
				builder.setMessage("You're accessing a page with an untrusted or invalid certificate. Do you want to continue?");
				
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
						Toast.makeText(CellManager.getInstance().getActivity(), "Request cancelled", Toast.LENGTH_LONG).show();
					}
				});
				builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}
				});
				
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 // The default super call returns false, so the WebView loads web links itself.
				 if(url.startsWith("http://") || url.startsWith("https://")) {
					 return super.shouldOverrideUrlLoading(view, url);
				 }
				 if(url.startsWith("openwin://")){
					 String[] temp = url.split("/");
					 String fileName = temp[temp.length -2] + "/" +temp[temp.length-1];
					 File htmlFile = new File( htmlFolderPath + fileName);
					 if(htmlFile.exists() == true){
						 view.loadUrl("file://" + htmlFolderPath + fileName);
						 return true;
					 }else{
						 fileName = temp[temp.length-1];
						 htmlFile = new File(htmlFolderPath + fileName);
						 if(htmlFile.exists() == true){
							 view.loadUrl("file://" + htmlFolderPath + fileName);
							 return true;
						 }
					 }
				 }else{
					 
					 EffectManager.GotoUrl(context, "_self", url, htmlFolderPath, parentView, currentEffectModel);
				 }
				
				// Returning true stops the WebView from loading the URL itself, which covers
				// openwin links with no matching file and URLs passed to GotoUrl.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// The view stays transparent while loading, set at creation, and turns white once
				// the page finishes.
				view.setBackgroundColor(context.getResources().getColor(android.R.color.white));
				
				super.onPageFinished(view, url);
			}
		});
		
		webView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		
		// htmlData keeps its value from an earlier call, so an empty value here means no page was
		// ever read and the WebView stays blank.
		if(htmlData.contentEquals("") == false){	            
			// With the folder as base URL, relative links and resources in the page resolve
			// against the page's own directory.
			webView.loadDataWithBaseURL("file:///" + htmlFolderPath, htmlData, "text/html", "UTF-8","");
		}

		pageView.addView(webView);

		int buttonWidth = EffectManager.dip2px(context, 20);
		closeButton = EffectManager.createImageView(context, buttonWidth, buttonWidth, -2, -2);
		closeButton.setImageResource(android.R.drawable.btn_dialog);

		pageView.addView(closeButton);

		closeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The WebView is released before its frame is removed by tag.
				webViewDestroy();			
				EffectManager.removeFullScreenFrame(fullWebViewTagName);
			}
		});
	}
	
	private void webViewDestroy(){
		// Clearing the field after destroy makes a second call, such as onDestroy after the close
		// button, do nothing.
		if(webView != null){
			webView.onPause();
			webView.stopLoading();
			webView.loadUrl("");
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}
}
