/*
 * Runs startup housekeeping on a worker thread. It creates a .nomedia marker, starts
 * auto-download, asks the server whether this build is still accepted, shows release notes once
 * after a version change, caches the FAQ list and wipes old cache and pdf folders once. Results
 * that need UI go through the Handler made in the constructor: what 1 carries an upgrade URL for a
 * popup that can't be dismissed, and what 2 carries release-note text for a dismissable popup. The
 * activity is held weakly, and the handler drops messages once it is gone. The constructor must
 * run on a thread with a Looper, because new Handler() binds to the calling thread's looper.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavan.BookApplication;
import com.tordavan.download.DownloadTaskManager;
import com.tordavan.download.util.ToolUtil;
import com.tordavan.util.ApiDefaultParams;
import com.tordavan.util.DensityUtil;
import com.tordavan.util.DiskLruCache;
import com.tordavan.util.Http;
import com.tordavan.util.MD5;
import com.tordavan.util.ResConfig;

import hk.com.edigest.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 偵測版本是否有更新
 * 下載重要檔案
 */
public class BackgroudThread extends Thread {

    /**
     * Disk cache used to store the FAQ JSON array under an MD5-derived key.
     */
    private DiskLruCache mDiskCache;
    private WeakReference<Activity> nowActivity;
    /**
     * The one popup this thread may show; while it is non-null, showPopupWin refuses to open
     * another.
     */
    private PopupWindow popupWin;
    private Context appContext;
    private Handler mHandler;

    /**
     * Preference key for the last version whose release notes were handled.
     */
    private String OldVersionTag = "OldVersion";
    /**
     * Preference key whose value "done" marks that the one-time file cleanup has run.
     */
    private String DelOldFilesTag = "delOldFiles";

    public BackgroudThread(WeakReference<Activity> nowActivity) {

        this.nowActivity = nowActivity;
        // The weak reference must still resolve here, or get() returns null and this call throws;
        // only the application context is kept for background work.
        this.appContext = nowActivity.get().getApplicationContext();
        mDiskCache = DiskLruCache.openCache(this.appContext, null, null);

        // 準備好handler用來處理ui事件
        setHandler();
    }

    @Override
    public void run() {

        super.run();

        //新建.nomedia，保職影音檔不被相機讀進去
        final File externalCacheDir = appContext.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the marker is
        // skipped; otherwise it goes into the cache folder's parent so the media scanner skips the
        // whole app directory.
        final File noMediaFile = externalCacheDir == null ? null : new File(externalCacheDir.getParentFile() + File.separator + ".nomedia");
        if (noMediaFile != null && !noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile(); //新建檔名
            } catch (IOException e) {
                // A failed create is only logged; the exists check retries it on the next run.
                e.printStackTrace();
            }
        }

        //取自動下載
        DownloadTaskManager mgr = DownloadTaskManager.getInstance(this.appContext);
        mgr.autoDownload();


        //版本更新和更新說明
        String nowVersion = ApiDefaultParams.getVersion(appContext);
        String oldVersion = ResConfig.getSharedPreferences(appContext, OldVersionTag);

        // An empty stored value is treated as a first launch: the current version is recorded, so
        // a fresh install shows no release notes.
        if (oldVersion.contentEquals(""))
        {
            ResConfig.setSharedPreferences(appContext, OldVersionTag, nowVersion);
            oldVersion = nowVersion;
        }

        //偵測是否有新版本
        Http mHttp = Http.getInstance();
        HashMap<String, String> params = ResConfig.getApiParams();
        // A null reply is treated as no answer, and the flow continues to release notes as if the
        // version were accepted.
        String getData = mHttp.postUrlContent(ResConfig.api.SystemVersionUpdate, params);

        if (getData != null)
        {
            try {
                JSONObject jObject = new JSONObject(getData);
                Boolean status = jObject.getBoolean("status");

                if (!status)
                {
                    String info = jObject.getString("info");
                    if (!info.contentEquals("")) {
                        String[] infoArr = info.split("\\|");
                        if (infoArr.length >= 2) {
                            String updateUrl = infoArr[1];
                            mHandler.obtainMessage(1, updateUrl).sendToTarget();
                            // Returning here skips release notes, the FAQ fetch and the file
                            // cleanup for this run.
                            return;
                        }
                    }
               }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Release notes are fetched only when the version differs from the one last recorded.
        if (!nowVersion.contentEquals(oldVersion))
        {
            getData = mHttp.postUrlContent(ResConfig.api.ReleaseNoticeUrl, params);

            if (getData != null)
            {
                try {
                    JSONObject jObject = new JSONObject(getData);
                    Boolean status = jObject.getBoolean("status");

                    if (status != null)
                    {
                        //更新緊版本
                        ResConfig.setSharedPreferences(appContext, OldVersionTag, nowVersion);

                        // The stored version was already advanced above, so a false status or a
                        // mismatched version still means these notes are not fetched again for
                        // this version.
                        if (status) {
                            JSONObject data = jObject.getJSONObject("data");
                            String version = data.getString("version");
                            // Notes are shown only when they describe the installed version; notes
                            // for any other version are ignored.
                            if (version != null && nowVersion.contentEquals(version)) {
                                String messege = data.getString("description");
                                mHandler.obtainMessage(2, messege).sendToTarget();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //Faq
        if (!BookApplication.GetApiFaq)
        {
            getData = mHttp.postUrlContent(ResConfig.api.FaqUrl, params);

            if (getData != null)
            {
                try {
                    JSONObject jObject = new JSONObject(getData);
                    Boolean status = jObject.getBoolean("status");

                    if (status)
                    {
                        BookApplication.GetApiFaq = true;
                        JSONArray jsonArr = jObject.getJSONArray("data");
                        // The cache key is the MD5 of the FAQ URL, so any reader of this entry
                        // must derive the key the same way.
                        String sqlKey = MD5.Md5(ResConfig.api.FaqUrl);

                        //存到cache
                        mDiskCache.putString(sqlKey, jsonArr.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //刪除舊有的圖片快取和PDF
        if (ResConfig.getSharedPreferences(appContext, DelOldFilesTag).contentEquals(""))
        {
            // The flag is written after both deletions whatever their outcome, so the cleanup runs
            // once per install.
            File cacheDir = appContext.getCacheDir();
            if (cacheDir.exists())
            {
                ToolUtil.deleteFile(cacheDir);
            }

            File pdfDir = new File(appContext.getFilesDir().getPath() + File.separator + "pdf");
            if (pdfDir.exists())
            {
                ToolUtil.deleteFile(pdfDir);
            }

            //標記已刪除
            ResConfig.setSharedPreferences(appContext, DelOldFilesTag, "done");
        }
    }

    private void setHandler() {
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {

                // The activity may have been destroyed before the message arrived; the message is
                // then dropped.
                if (nowActivity.get() == null) return;

                try
                {
                    if (msg.what == 1 || msg.what == 2)
                    {
                        String messageStr = (String) msg.obj;

                        //畫出升級通知layout
                        LayoutInflater inflater = LayoutInflater.from(nowActivity.get());
                        // Inflated without a parent, so layout params are set explicitly on the
                        // next line.
                        View layoutView = inflater.inflate(R.layout.update, null);
                        layoutView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                        TextView updateTitle = (TextView) layoutView.findViewById(R.id.updateTitle);
                        TextView updateContent = (TextView) layoutView.findViewById(R.id.updateContent);

                        //僅升級
                        if (msg.what == 1)
                        {
                            updateTitle.setText(ResConfig.get(appContext, "update_title"));
                            // For an upgrade, the URL from the server is appended to the localized
                            // body text.
                            updateContent.setText(ResConfig.get(appContext, "update_content") + messageStr);

                            // false makes the popup modal: no tap-outside close, and its close
                            // button exits the app.
                            showPopupWin(layoutView, false);
                        }

                        //僅release notice
                        if (msg.what == 2)
                        {
                            updateTitle.setText(ResConfig.get(appContext, "notice_title"));
                            // Linkify.ALL turns URLs, emails and phone numbers into links, and
                            // LinkMovementMethod is needed for taps on them to open.
                            updateContent.setAutoLinkMask(Linkify.ALL);
                            updateContent.setText(messageStr);
                            updateContent.setMovementMethod(LinkMovementMethod.getInstance());

                            showPopupWin(layoutView, true);
                        }
                    }

                } catch (Exception e) {
                    // Any failure while building the popup is logged instead of crashing the UI
                    // thread.
                    e.printStackTrace();
                }
            }
        };
    }

    private void showPopupWin(View view, final boolean canClose)
    {
        // Only one popup at a time; a second message arriving while one exists is dropped.
        if (popupWin != null) return;

        final Activity act = nowActivity.get();
        if (act == null) return;

        //取出windows最上層的layout, 好畫出popwindow, 否black底會變暗
        View parent = act.findViewById(R.id.layout_top_banner);
        // The activity's layout must contain layout_top_banner as the anchor; if it doesn't,
        // nothing is shown and popupWin stays null.
        if (parent == null) return;

        //生成一個popwindow view layout,這是option layout外側的容器
        View bigView = View.inflate(appContext, R.layout.options, null);
        bigView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        //生成一個popwindow
        popupWin = new PopupWindow(bigView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWin.setFocusable(true);

        // --------layout裡面加view-------- //
        //options內容layout
        DensityUtil dip = new DensityUtil(appContext);
        // The content box is 60% of screen width, e.g. 1080 px gives 648 px.
        int viewWidth = (int) (dip.getWidth() * 0.6f);
        RelativeLayout optionsLayout = (RelativeLayout) bigView.findViewById(R.id.optionsContent);
        LinearLayout.LayoutParams optionsContentWidth = new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        optionsLayout.setLayoutParams(optionsContentWidth);
        ((LinearLayout.LayoutParams) optionsLayout.getLayoutParams()).setMargins(0, 30, 0, 30);

        optionsLayout.addView(view);

        popupWin.showAtLocation(parent, Gravity.CENTER, 0, 0);

        //點layout後收起
        if (canClose) {
            // The content layout is later given a null click listener, which makes it clickable,
            // so taps inside it are consumed instead of reaching this backdrop handler.
            bigView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopupWin();
                }
            });
        }

        //按右上關閉後,會關閉程式
        View closeBtn = view.findViewById(R.id.updateClose);
        // In modal mode, closing finishes the activity and ends the process via System.exit(0), so
        // an unsupported build can't be used.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWin();

                if (!canClose) {
                    act.finish();
                    System.exit(0);
                }
            }
        });

        //禁用掉內容layout裡面的事件
        optionsLayout.setOnClickListener(null);
    }


    private void closePopupWin()
    {
        // popupWin is cleared only when it was still showing; a popup that is not showing stays
        // set and blocks new ones.
        if (popupWin == null) return;

        if (popupWin.isShowing())
        {
            popupWin.dismiss();
            popupWin = null;
        }
    }
}
