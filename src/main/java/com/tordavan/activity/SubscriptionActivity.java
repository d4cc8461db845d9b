/*
 * Shows a member-subscription web page in a WebView after BaseActivity's onInit check succeeds,
 * switched to the bought-record view when the intent's "boughtrecord" flag is set. onCreate reads
 * the device session from shared preferences. It then either loads at once through init, or
 * requests a session with HttpTask and waits for callback status 101. It also sets the
 * application's cache-clean and token-refresh flags. One specific JavaScript confirm message is
 * intercepted and replaced with a native dialog, and mailto links are sent out as send intents.
 */
package com.tordavan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tordavan.BookApplication;
import com.tordavan.handle.ActivityCallBackListener;
import com.tordavan.handle.DialogUtils;
import com.tordavan.handle.HttpTask;
import com.tordavan.handle.ViewVisibility;
import com.tordavan.util.ApiDefaultParams;
import com.tordavan.util.ResConfig;

import hk.com.edigest.R;

import java.lang.ref.WeakReference;

import modle.ArticlePageAdapter;

public class SubscriptionActivity extends BaseActivity implements ActivityCallBackListener {

    private WebView wbMain;
    private SubscriptionActivity subscriptionActivity;
    private SharedPreferences preferences;
    /**
     * Set from the "boughtrecord" extra; stays false when the intent or its extras are absent.
     */
    private boolean isBoughtrecord = false;

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        subscriptionActivity = this;
        checkNetwork = true;
        gaScreenName = "Subscription";

		/*
		 * 檢查機器的網絡狀態
		 */
        if(super.onInit() == false)
            return;

        Intent intent = getIntent();
        if(null != intent)
            if (intent.getExtras() != null) {
                isBoughtrecord = intent.getExtras().getBoolean("boughtrecord", false);
            }

        ViewVisibility.showPageLoading(this);

        wbMain = (WebView) findViewById(R.id.web_contain);

        preferences = getSharedPreferences(ResConfig.other.Pref_name, 0);
        String session = preferences.getString(ResConfig.other.Session, null);
        // Without a stored session, loading waits for callback(101) from the HttpTask that
        // received this activity as its listener; otherwise the page loads immediately.
        if(session == null) {
            HttpTask httpTask = new HttpTask(this, new WeakReference<ActivityCallBackListener>(this));
            httpTask.getSession();
        }else{
            init();
        }

        // Set on both branches, before any session request can finish.
        BookApplication.Weekly_cleanCache = true;
        BookApplication.Special_cleanCache = true;
        BookApplication.RefreshUserToken = true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(){
        // The URL is rebuilt on each call, so when init runs from callback it reads preferences
        // again.
        String url = getWebviewUrl(isBoughtrecord);

        wbMain.requestFocus();
        wbMain.getSettings().setJavaScriptEnabled(true);
        wbMain.getSettings().setSupportZoom(false);
        wbMain.getSettings().setDisplayZoomControls(false);
        wbMain.getSettings().setBuiltInZoomControls(false);
        wbMain.getSettings().setUseWideViewPort(true);
        wbMain.getSettings().setLoadWithOverviewMode(true);
        wbMain.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                Log.i("SubscriptionActivity", "onJsConfirm");
                // Only a confirm containing this exact text is cancelled, so the page's confirm
                // returns false, and DialogUtils.createNewAppAlert is shown instead; any other
                // confirm gets WebChromeClient's default handling.
                if(message.contains("\u6b64\u8a02\u95b1\u5c07\u6301\u7e8c\u81ea\u52d5\u66f4\u65b0\uff0c\u76f4\u5230\u53d6\u6d88\u70ba\u6b62")){
                    result.cancel();
                    if(subscriptionActivity != null)
                        DialogUtils.createNewAppAlert(subscriptionActivity).create().show();
                    return true;
                }else {
                    return super.onJsConfirm(view, url, message, result);
                }
            }
        });
        wbMain.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The user decides on each certificate error: Cancel aborts the load and shows a
                // toast, Continue lets the load go on.
                AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
                builder.setTitle("Invalid/Untrusted certificate");
                builder.setMessage("You're accessing a page with an untrusted or invalid certificate. Do you want to continue?");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        Toast.makeText(SubscriptionActivity.this, "Request cancelled", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.create().show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ViewVisibility.hidePageLoading(SubscriptionActivity.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A mailto link opens a send intent with the trimmed address; every other link
                // loads in this WebView, and returning true marks it handled.
                if (url.startsWith("mailto:")) {
                    String email = url.replaceFirst("mailto:", "").trim();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    subscriptionActivity.startActivity(intent);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
        });

        wbMain.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for ReaderActivityRequestCode hides the loading indicator and calls
        // ArticlePageAdapter.cleanInstance(); other request codes pass through.
        if(requestCode == ResConfig.other.ReaderActivityRequestCode) {
            ViewVisibility.hidePageLoading(SubscriptionActivity.this);
            ArticlePageAdapter.cleanInstance();
        }
    }
    

    @Override
    public void callback(int statusCode) {
        // 101 is the only status acted on; it loads the page once the session request reports
        // back.
        switch (statusCode) {
            case 101:
                init();
                break;
            default:
                break;
        }
    }

    private String getWebviewUrl(boolean isBoughtrecord){
        String token = preferences.getString(ResConfig.other.Token, null);
        String session = preferences.getString(ResConfig.other.Session, null);
        String purl = ResConfig.api.MemberSubcription + "?";
        purl += ApiDefaultParams.getApiDefaultParamsToString(getApplicationContext());
        // Example: with boughtrecord set and both values stored, the default params are followed
        // by "&action=boughtrecord", "&device_session=" and "&user_token=" in that order; a
        // missing session or token is simply omitted.
        if(isBoughtrecord)
            purl += "&action=boughtrecord";
        if(session != null)
            purl += "&device_session=" + session;
        if(token != null)
            purl += "&user_token=" + token;
        return purl;
    }
	
}
