/*
 * Shows a web page in an embedded WebView, with close, back, refresh and forward controls, and
 * picks the page from the intent's "action" extra. For "other" it loads the intent's "url" extra
 * at once. For promotion, product and the four subscription actions it first sets the
 * application's cache-clean and token-refresh flags. It then makes sure a device session is stored
 * in shared preferences, requesting one through HttpTask if absent, before init builds the
 * address. init runs either directly or from callback with status 101, and getDeviceSession must
 * assign preferences before the promotion or subscription URL builders read it.
 */
package com.tordavan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.tordavan.BookApplication;
import com.tordavan.handle.ActivityCallBackListener;
import com.tordavan.handle.GaTracker;
import com.tordavan.handle.HttpTask;
import com.tordavan.handle.ViewVisibility;
import com.tordavan.util.ApiDefaultParams;
import com.tordavan.util.ResConfig;

import hk.com.edigest.R;

import java.lang.ref.WeakReference;

public class SubWebviewActivity extends Activity implements ActivityCallBackListener, View.OnClickListener {

    private WebView webMain;
    private String url = "";
    private String action = "";
    /**
     * Holds this same instance so the anonymous WebViewClient can start activities from it.
     */
    private SubWebviewActivity subWebviewActivity;
    /**
     * Assigned only in getDeviceSession; getWebviewUrl_Promotion and getWebviewUrl read it, so
     * they depend on that call having run first.
     */
    private SharedPreferences preferences;
    private Button btnClose;
    private ImageView imgWebBack;
    private ImageView imgWebRefresh;
    private ImageView imgWebForward;

    /**
     * Values the "action" extra is compared against with contentEquals; the product and
     * subscription strings come from ResConfig, the other two are literals.
     */
    private static class ActionType{
        public static String Other = "other";
        public static String Promotion = "promotion";
        public static String Product = ResConfig.other.Product_Action;
        public static String Subscribe_1m = ResConfig.other.Subscribe_Action_1month;
        public static String Subscribe_3m = ResConfig.other.Subscribe_Action_3month;
        public static String Subscribe_6m = ResConfig.other.Subscribe_Action_6month;
        public static String Subscribe_12m = ResConfig.other.Subscribe_Action_12month;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subwebview);
        BookApplication.setCurrentActivityName(getLocalClassName());
        subWebviewActivity = this;
        ViewVisibility.showPageLoading(this);

        webMain = (WebView) findViewById(R.id.webMain);
        btnClose = (Button) findViewById(R.id.btnClose);
        imgWebBack = (ImageView) findViewById(R.id.imgWebBack);
        imgWebRefresh = (ImageView) findViewById(R.id.imgWebRefresh);
        imgWebForward = (ImageView) findViewById(R.id.imgWebForward);

        btnClose.setOnClickListener(this);
        imgWebBack.setOnClickListener(this);
        imgWebRefresh.setOnClickListener(this);
        imgWebForward.setOnClickListener(this);

        GaTracker gaTracker = new GaTracker(SubWebviewActivity.this.getApplicationContext());
        // getExtras() is called without a null check, so the activity must be started with extras;
        // a missing "action" key falls back to "other".
        action = getIntent().getExtras().getString("action", ActionType.Other);
        // The "other" branch needs no session or preferences, because its URL comes only from the
        // intent.
        if(action.contentEquals(ActionType.Other)){
            init();
            gaTracker.setScreenName("Ad Webview");
        }
        // An action matching neither this list nor "other" never reaches init, so no page loads
        // and the loading indicator stays visible.
        if(action.contentEquals(ActionType.Promotion) || action.contentEquals(ActionType.Product)
                || action.contentEquals(ActionType.Subscribe_1m) || action.contentEquals(ActionType.Subscribe_3m)
                || action.contentEquals(ActionType.Subscribe_6m) || action.contentEquals(ActionType.Subscribe_12m)){
            resetCleanCache();
            getDeviceSession();
            gaTracker.setScreenName("Subscription");
        }
        // Sent after whichever branch matched has set its screen name.
        gaTracker.sendScreenName();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(){

        // "other" uses the raw url extra, "promotion" appends query parameters to it, and every
        // remaining action builds a member-subscription address.
        if(action.contentEquals(ActionType.Other)){
            url = getWebviewUrl_Other();
        }else if(action.contentEquals(ActionType.Promotion)){
            url = getWebviewUrl_Promotion();
        }else{
            url = getWebviewUrl();
        }

        // An empty URL, from a missing url extra or an action getWebviewUrl does not handle,
        // returns before any WebView setup and leaves the loading indicator showing.
        if(url.contentEquals("")) return;

        webMain.requestFocus();
        webMain.getSettings().setJavaScriptEnabled(true);
        webMain.getSettings().setSupportZoom(false);
        webMain.getSettings().setBuiltInZoomControls(false);
        webMain.getSettings().setDisplayZoomControls(false);
        // Wide viewport with overview mode lays the page out at its declared width and scales it
        // down to fit the screen.
        webMain.getSettings().setUseWideViewPort(true);
        webMain.getSettings().setLoadWithOverviewMode(true);
        webMain.setWebChromeClient(new WebChromeClient());
        webMain.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SubWebviewActivity.this);
                builder.setTitle("Invalid/Untrusted certificate");
                builder.setMessage("You're accessing a page with an untrusted or invalid certificate. Do you want to continue?");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        Toast.makeText(SubWebviewActivity.this, "Request cancelled", Toast.LENGTH_LONG).show();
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
                // Runs for every finished page, including later in-page navigations, hiding the
                // indicator shown in onCreate.
                ViewVisibility.hidePageLoading(SubWebviewActivity.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A mailto link becomes an ACTION_SEND intent whose EXTRA_EMAIL holds the address
                // left after removing the prefix and trimming whitespace.
                if (url.startsWith("mailto:")) {
                    String email = url.replaceFirst("mailto:", "").trim();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain").putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    subWebviewActivity.startActivity(intent);
                    return true;
                } else {
                    // Every other link loads in this same WebView instead of another app;
                    // returning true tells WebView the host handled the navigation.
                    view.loadUrl(url);
                    return true;
                }
            }
        });

        webMain.loadUrl(url);
    }

    @Override
    public void callback(int statusCode) {
        // The HttpTask in getDeviceSession receives this activity as its listener; status 101 runs
        // init, and any other code is ignored.
        switch (statusCode) {
            case 101:
                init();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        GaTracker.gotoPreScreenName();

        Intent intent = new Intent();
        // Reports RESULT_OK with an empty intent for both the back key and the close button, since
        // btnClose routes here.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        switch (viewID){
            case R.id.btnClose:
                onBackPressed();
                break;
            case R.id.imgWebBack:
                // Back and forward move only when history exists in that direction, so taps at
                // either end do nothing.
                if(webMain.canGoBack()) webMain.goBack();
                break;
            case R.id.imgWebRefresh:
                webMain.reload();
                break;
            case R.id.imgWebForward:
                if(webMain.canGoForward()) webMain.goForward();
                break;
            default:
                break;
        }
    }

    private void getDeviceSession(){
        // Mode 0 is MODE_PRIVATE; with no stored session an HttpTask request is started and init
        // waits for callback, otherwise init runs now.
        preferences = getSharedPreferences(ResConfig.other.Pref_name, 0);
        String session = preferences.getString(ResConfig.other.Session, null);
        if(session == null) {
            HttpTask httpTask = new HttpTask(this, new WeakReference<ActivityCallBackListener>(this));
            httpTask.getSession();
        }else{
            init();
        }
    }

    private void resetCleanCache(){
        BookApplication.Weekly_cleanCache = true;
        BookApplication.Special_cleanCache = true;
        BookApplication.RefreshUserToken = true;
    }

    /**
     * Returns the intent's url extra, or "" when it is absent; shared by the "other" and promotion
     * paths.
     */
    private String getWebviewUrl_Other(){
        return getIntent().getExtras().getString("url", "");
    }

    private String getWebviewUrl_Promotion(){
        // Example: "page?a=1" becomes "page?a=1&" plus the default API params, then
        // "&device_session=" and "&user_token=" each only when stored; "page" without "?" gets "?"
        // instead of "&".
        String purl = getWebviewUrl_Other();
        if(purl.contentEquals("")) return "";
        String token = preferences.getString(ResConfig.other.Token, null);
        String session = preferences.getString(ResConfig.other.Session, null);
        if(purl.contains("?")){
            purl += "&";
        }else{
            purl += "?";
        }
        purl += ApiDefaultParams.getApiDefaultParamsToString(getApplicationContext());
        if(session != null)
            purl += "&device_session=" + session;
        if(token != null)
            purl += "&user_token=" + token;
        return purl;
    }

    private String getWebviewUrl(){
        // The base is ResConfig.api.MemberSubcription, not the intent's url, and the
        // action-specific parameters are appended after session and token.
        String token = preferences.getString(ResConfig.other.Token, null);
        String session = preferences.getString(ResConfig.other.Session, null);
        String purl = ResConfig.api.MemberSubcription + "?";
        purl += ApiDefaultParams.getApiDefaultParamsToString(getApplicationContext());
        if(session != null)
            purl += "&device_session=" + session;
        if(token != null)
            purl += "&user_token=" + token;

        // Only product and subscription actions yield a URL; anything else stays empty
        String result = "";
        Intent intent = getIntent();
        if(intent != null) {
            // Rereads "action" without a default; init only gets here for the product and
            // subscription actions onCreate matched, so the extra is present.
            String action = getIntent().getStringExtra("action");
            String issue = getIntent().getStringExtra("issueID");
            if(action.contentEquals(ActionType.Product)) {
                // Product passes the issueID extra as name, while subscriptions pass the action
                // string itself as name.
                result = purl + "&action=product&name=" + issue;
            }else if(action.contentEquals(ActionType.Subscribe_1m) || action.contentEquals(ActionType.Subscribe_3m)
                    || action.contentEquals(ActionType.Subscribe_6m) || action.contentEquals(ActionType.Subscribe_12m)){
                result = purl + "&action=subscribe&name=" + action;
            }
        }
        return result;
    }

}
