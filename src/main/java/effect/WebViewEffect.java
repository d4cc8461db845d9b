/*
 * Shows a web page inside a fixed-size frame of the effect layout, either loading a remote URL or
 * reading a local HTML file from the effect folder. onCreate reads the url, source, background and
 * interaction settings from the properties JSON, preloads and patches local HTML, and adds an
 * empty FrameLayout to the parent view. onStart then builds the WebView with createWebView and
 * places it in that frame, so onCreate must run first. afterStandardDropDown swaps in a fresh
 * WebView, and onDestroy tears down the current one.
 */
package effect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * WebViews are rendered to this view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewEffect extends EffectModel {
    private String url = "";
    private String source = "";
    private boolean useTransparentBackground = false;
    private boolean userInteraction = false;
    private String htmlData = "";
    /**
     * Folder holding the local HTML file, used as the base for relative links; stays null unless a
     * local file was found.
     */
    private String htmlFolderPath;
    /**
     * Local webview
     */
    private WebView webView;

    private FrameLayout frameLayout;

    /**
     * Lets the anonymous WebViewClient pass this effect to EffectManager.GotoUrl, where a bare
     * this would mean the client.
     */
    private EffectModel currentEffectModel = this;

    public WebViewEffect(Context context, FrameLayout parentView, JSONObject propertiesJsonObj,
            String effectFilePath) {
        super(context, parentView, propertiesJsonObj, effectFilePath);
    }

    @Override public void onCreate() {
        try {
            // getString and getBoolean throw JSONException on a missing key, which skips the
            // remaining settings and local loading but still creates the frame below.
            url = propertiesJsonObj.getString("url");
            source = propertiesJsonObj.getString("source");
            useTransparentBackground = propertiesJsonObj.getBoolean("useTransparentBackground");
            userInteraction = propertiesJsonObj.getBoolean("userInteraction");

            if (isLocalHtml()) {
                String rootPath = effectFilePath + FS + url;
                File checkFile = new File(rootPath);
                if (checkFile.exists()) {
                    // Strips the file name to get its folder: url "site/index.html" splits into
                    // ["site", "index.html"], so htmlFolderPath becomes effectFilePath + FS +
                    // "site/".
                    String[] pathList = url.split("/");
                    int pathSetLenth = pathList.length;
                    if (pathSetLenth > 0) {
                        String subPath = pathList[pathSetLenth - 1];
                        htmlFolderPath = effectFilePath + FS + url.replace(subPath, "");
                    }
                    try {
                        FileInputStream in = new FileInputStream(rootPath);
                        // Reads the file in one call, sizing the buffer from available().
                        int length = in.available();
                        byte[] buffer = new byte[length];
                        in.read(buffer);
                        htmlData = EncodingUtils.getString(buffer, "UTF-8");
                        in.close();
                        // Replaces the first match of this pattern with a fixed-width viewport
                        // meta tag followed by </head>.
                        Pattern pattern = Pattern.compile("<[>^]*\\/[>^]*head[>^]*>");
                        Matcher matcher = pattern.matcher(htmlData);
                        htmlData = matcher.replaceFirst(
                                "<meta name = 'viewport' content='" + "width=300"
                                        + "'></head>");
                        // Used as the base URL by loadDataWithBaseURL so relative resources
                        // resolve inside the HTML folder.
                        url = "file:///" + htmlFolderPath;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The frame takes the effect's position and size; the WebView is added to it later in
        // onStart.
        frameLayout = EffectManager.createFrameLayout(context, left, top, width, height);

        parentView.addView(frameLayout);
    }

    /**
     * Builds a new WebView and starts its load on each call; the caller must add it to the frame
     * and later destroy it.
     */
    public WebView createWebView() {

        WebView webView = new WebView(context);
        webView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Local pages get a fixed 100% initial scale, and file URLs may not read other files or
        // other origins.
        if (isLocalHtml()) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webView.setInitialScale(100);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                    SslError error) {
                // Asks the user whether to go past a certificate error; the load resumes only
                // through proceed and stops through cancel.
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(CellManager.getInstance().getActivity());
                builder.setTitle("Invalid/Untrusted certificate");
                String message = "You're accessing a page with an untrusted or invalid certificate."
                        + " Do you want to continue?";
                builder.setMessage(message);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        Toast.makeText(CellManager.getInstance().getActivity(), "Request cancelled",
                                Toast.LENGTH_LONG).show();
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
            public void onPageFinished(WebView view, String url) {
                // For non-transparent effects, local pages get their white background here rather
                // than when the WebView is created.
                EffectManager.removeEffectBgView(500);
                if (!useTransparentBackground) {
                    view.setBackgroundColor(Color.WHITE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is handed to EffectManager.GotoUrl with target _self and the HTML
                // folder; returning true keeps the WebView itself from navigating.
                EffectManager.GotoUrl(context, "_self", url, htmlFolderPath, parentView,
                        currentEffectModel);
                return true;
            }
        });

        if (useTransparentBackground) {
            webView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent
            ));
        } else {
            if (!isLocalHtml()) {
                webView.setBackgroundColor(Color.WHITE);
            }
        }

        // Without user interaction every touch is consumed, so the page never receives input.
        if (!userInteraction) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            if (isLocalHtml()) {
                // swallow the second touch of a double tap
                webView.setOnTouchListener(new View.OnTouchListener() {
                    long mLastTime = 0;
                    long mCurTime = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A press within 800 ms of the previous counted press is swallowed and
                        // mCurTime is set back to mLastTime, so the next press is measured from
                        // the earlier one: presses at 1000, 1500 and 1700 ms let only the first
                        // through, since 1500−1000 and 1700−1000 are both under 800.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mLastTime = mCurTime;
                            mCurTime = System.currentTimeMillis();
                            if (mCurTime - mLastTime < 800) {
                                mCurTime = mCurTime - (mCurTime - mLastTime);
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        }

        if (!isLocalHtml()) {
            webView.loadUrl(url);
        } else {
            // If the local file was missing or unreadable, htmlData is still empty and nothing is
            // loaded.
            if (!htmlData.contentEquals("")) {
                webView.loadDataWithBaseURL(url, htmlData, "text/html", "UTF-8", "");
            }
        }
        return webView;
    }

    @Override public void onStart() {
        // Needs the frameLayout that onCreate creates.
        webView = createWebView();
        frameLayout.addView(webView);
        super.onStart();
    }

    @Override public void onDestroy() {
        // Nulling the field makes a second call skip the teardown.
        if (webView != null) {
            //stop playing html
            webView.onPause();
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Swaps in a fresh WebView: the new one is added after the old, and one second later child 0,
     * the old one, is destroyed and removed. This relies on the old WebView being the frame's
     * first child, while the webView field already points at the new one.
     */
    public void afterStandardDropDown() {
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
            webView = createWebView();
            frameLayout.addView(webView);
            //delay
            new Handler() {
                public void handleMessage(Message msg) {
                    WebView v = (WebView) frameLayout.getChildAt(0);
                    v.removeAllViews();
                    v.destroy();
                    frameLayout.removeViewAt(0);
                }
            }.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * True only when source is exactly "local"; any other value means a remote URL.
     */
    private boolean isLocalHtml() {
        if (source.contentEquals("local")) {
            return true;
        }
        return false;
    }
}
