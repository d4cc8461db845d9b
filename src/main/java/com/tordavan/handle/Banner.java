/*
 * Builds a two-row banner area inside a given layout. The top row splits screen width between a
 * sliding pager on the left and a scrolling image strip on the right. The second row holds three
 * equal buttons that open web pages. The constructor lays out the views, then starts a GetApi
 * thread that loads banner JSON from the disk cache and then from the network. It posts to a
 * handler that fills both widgets with the arrays for the current banner type. The lifecycle
 * methods forward to both widgets, and the static bannerClick maps a banner URL scheme to
 * navigation.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.activity.WebViewActivity;
import com.tordavan.BookApplication;
import com.tordavan.activity.SubWebviewActivity;
import com.tordavan.activity.SubscriptionActivity;
import com.tordavan.util.ApiDefaultParams;
import com.tordavan.util.DensityUtil;
import com.tordavan.util.DiskLruCache;
import com.tordavan.util.Http;
import com.tordavan.util.MD5;
import com.tordavan.util.ResConfig;
import com.tordavan.view.ScrollImage;
import com.tordavan.view.SlideViewPager;

import hk.com.edigest.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// banner layout
public class Banner
{
    /**
     * Prefix that selects the "<type>_left" and "<type>_right" arrays from the banner JSON.
     */
    private String currentBannerType = "";
    /**
     * Written by GetApi's thread just before it posts a message; the handler reads it when that
     * message arrives.
     */
    private JSONObject bannerJson = null;
    private JSONArray bannerLeftArr, bannerRightArr;
    /**
     * MD5 of the constant "Banner", so every instance shares one cache entry whatever its banner
     * type.
     */
    private String CacheFileName = "";

    private DiskLruCache mDiskCache;
    private Http http;
    private Activity nowActivity;
    private Context appContext;

    private SlideViewPager slideViewPager;
    private ScrollImage scrollImage;
    private LinearLayout bannerPart1;
    private LinearLayout bannerPart2;
    private FrameLayout bannerLeftLayout;
    private FrameLayout bannerRightLayout;
    private int bannerLeftWidth = 0;
    private int bannerLeftHeight = 0;
    private int bannerRightWidth = 0;
    private int bannerRightHeight = 0;

    private Button buttonLink2, buttonLink3, buttonLink4;

    public Banner(Activity act, String bannerType, LinearLayout mainLayout)
    {
        this.nowActivity = act;
        this.appContext = nowActivity.getApplicationContext();

        //banner 在 book setting裡 需要分別顯示
        currentBannerType = bannerType;
        CacheFileName = MD5.Md5("Banner");

        http = Http.getInstance();
        mDiskCache = DiskLruCache.openCache(appContext, null, null);

        // ---- 加入畫面 --- //
        //part 1
        bannerPart1 = new LinearLayout(appContext);
        bannerPart1.setOrientation(LinearLayout.HORIZONTAL);

        DensityUtil dip = new DensityUtil(appContext);

        // The left width is a fraction of screen width, and the right column takes the remainder,
        // so the two columns fill the width exactly; heights follow from aspect ratios in
        // ResConfig.
        bannerLeftWidth = (int) (dip.getWidth() * ResConfig.imgScale.BannerLeft);
        bannerLeftHeight = (int) (bannerLeftWidth * ResConfig.imgScale.BannerLeftImg);
        bannerRightWidth = dip.getWidth() - bannerLeftWidth;
        bannerRightHeight = (int) (bannerRightWidth * ResConfig.imgScale.BannerRightImg);

        bannerLeftLayout = new FrameLayout(appContext);
        bannerLeftLayout.setLayoutParams(new ViewGroup.LayoutParams(bannerLeftWidth, bannerLeftHeight));
        bannerPart1.addView(bannerLeftLayout);

        //新增右畫面
        bannerRightLayout = new FrameLayout(appContext);
        // The right frame uses the left height so the row is even; bannerRightHeight is used only
        // for sizing ScrollImage.
        bannerRightLayout.setLayoutParams(new ViewGroup.LayoutParams(bannerRightWidth, bannerLeftHeight));
        bannerPart1.addView(bannerRightLayout);

        //part2 button link
        bannerPart2 = (LinearLayout) View.inflate(appContext, R.layout.banner_center, null);

        // If dip2px(80) gives 240 px on a 1080 px screen, each button is (1080-240)/3 = 280 px
        // wide with a 60 px left margin, so the buttons and margins use 1020 px.
        final int spaceWidth = dip.dip2px(80);
        int buttonWidth = (int) ((dip.getWidth() - spaceWidth) / 3f);

        int buttonHeight = (int) (buttonWidth * ResConfig.imgScale.BannerLinkButImg);
        int sideMargins = spaceWidth / 4;

        // One LayoutParams object is shared by all three buttons, so changing it would affect
        // every button.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        param.setMargins(sideMargins, 0, 0, 0);

        buttonLink2 = (Button) bannerPart2.findViewById(R.id.button2);
        buttonLink3 = (Button) bannerPart2.findViewById(R.id.button3);
        buttonLink4 = (Button) bannerPart2.findViewById(R.id.button4);

        buttonLink2.setLayoutParams(param);
        buttonLink3.setLayoutParams(param);
        buttonLink4.setLayoutParams(param);

        buttonLink2.setOnClickListener(new ButtonLink2_OnClick());
        buttonLink3.setOnClickListener(new ButtonLink3_OnClick());
        buttonLink4.setOnClickListener(new ButtonLink4_OnClick());

        //part 1 & part2
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(bannerPart1);
        mainLayout.addView(bannerPart2);

        //---------------scroll image-------------//
        slideViewPager = new SlideViewPager(nowActivity, bannerLeftWidth, bannerLeftHeight, bannerLeftLayout);
        scrollImage = new ScrollImage(nowActivity, bannerRightWidth, bannerRightHeight, 2, bannerRightLayout);

        //Get api
        GetApi getApi = new GetApi();
        // The fetch starts as soon as the banner is built; the constructor returns without waiting
        // for it.
        getApi.start();
    }

    //update bookList
    public void setBookList(BookListInterface bookList)
    {
        // Null checks let these forwarders be called at any point, even if a widget was never
        // created.
        if (slideViewPager != null)
            slideViewPager.setBookList(bookList);

        if (scrollImage != null)
            scrollImage.setBookList(bookList);
    }

    public void restartTimer()
    {
        if (slideViewPager != null)
            slideViewPager.restart();

        if (scrollImage != null)
            scrollImage.restart();
    }

    public void stopTimer()
    {
        if (slideViewPager != null)
            slideViewPager.stop();

        if (scrollImage != null)
            scrollImage.stop();
    }

    public void destroy()
    {
        if (slideViewPager != null)
            slideViewPager.destroy();

        if (scrollImage != null)
            scrollImage.destroy();
    }

    public static void bannerClick(Activity currentActivity, String bannerUrl, BookListInterface bookList){

        String nowBannerUrl = bannerUrl;
        Activity nowActivity = currentActivity;

        // 點選獨立banner裡面的網址,開啟新畫面
        if (nowBannerUrl.startsWith("http") || nowBannerUrl.startsWith("promotion://"))
        {
            BookApplication.setCurrentActivityName(SubWebviewActivity.class.getName());

            Intent in = new Intent(nowActivity, SubWebviewActivity.class);

            //活動公告
            if (nowBannerUrl.startsWith("promotion://")) {
                in.putExtra("action", "promotion");

                String url = nowBannerUrl.replace("promotion://", "http://");
                in.putExtra("url", url);

                nowActivity.startActivityForResult(in, ResConfig.other.Refresh_Page_RequestCode);
            }
            else {
                in.putExtra("action", "other");
                in.putExtra("url", nowBannerUrl);

                nowActivity.startActivity(in);
            }

            return;
        }

        //OPEN book setting?subscribe
        if (nowBannerUrl.startsWith("nav://bookshelf/subscribe") || nowBannerUrl.startsWith("action://bookshelf/open/subscription"))
        {
            Intent intent = new Intent(nowActivity, SubscriptionActivity.class);
            nowActivity.startActivity(intent);
            // The current screen is finished with no transition, so SubscriptionActivity replaces
            // it.
            nowActivity.finish();
            nowActivity.overridePendingTransition(0, 0);

            return;
        }

        // banner
        if (nowBannerUrl.startsWith("nav://") || nowBannerUrl.startsWith("preview://"))
        {
            String type = "";

            nowBannerUrl = nowBannerUrl.replace("nav://", "");
            nowBannerUrl = nowBannerUrl.replace("preview://", "");
            String[] arr = nowBannerUrl.split("/");

            if (arr.length >= 2) {
                type = arr[1];
            }

            if(arr.length == 1) {
                type = arr[0];
            }

            if (bookList != null && !type.contentEquals("")) {
                bookList.headerBannerClick(type);
            }
        }
    }

    // 到weekly suggest(editorpicks)頁面
    private class ButtonLink2_OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            GaTracker.sendEvent("Navigation", "Button Tapped", "Go To weekly suggest Page");

            BookApplication.setCurrentActivityName(WebViewActivity.class.getName());
            Intent intent = new Intent(appContext, WebViewActivity.class);

            // 到weekly suggest
            String requestUrl = ResConfig.api.ButtonLink2;
            // Only this button appends the default API parameters to its URL; the other two use
            // fixed URLs.
            String params = ApiDefaultParams.getApiDefaultParamsToString(appContext);
            intent.putExtra("url", requestUrl + params);

            nowActivity.startActivity(intent);
        }
    }

    // 到cbbc頁面
    private class ButtonLink3_OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            GaTracker.sendEvent("Navigation", "Button Tapped", "Go To cbbc search Page");

            BookApplication.setCurrentActivityName(WebViewActivity.class.getName());
            Intent intent = new Intent(appContext, WebViewActivity.class);

            intent.putExtra("url", ResConfig.api.ButtonLink3);
            nowActivity.startActivity(intent);
        }
    }

    // 到warrant part頁面
    private class ButtonLink4_OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            GaTracker.sendEvent("Navigation", "Button Tapped", "Go To warrant search Page");

            BookApplication.setCurrentActivityName(WebViewActivity.class.getName());
            Intent intent = new Intent(appContext, WebViewActivity.class);

            intent.putExtra("url", ResConfig.api.ButtonLink4);
            nowActivity.startActivity(intent);
        }
    }

    // get api
    private class GetApi extends Thread
    {
        private String Url;
        private Handler mHandler;

        public GetApi()
        {
            // The handler is created here, so it binds to the looper of the thread that constructs
            // Banner, not to this worker.
            Url = ResConfig.api.BannerUrl;

            // 宣告handler
            setHandler();
        }

        private void setHandler()
        {
            mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // The message carries no payload; the handler works only from the shared
                    // bannerJson.
                    if (bannerJson != null)
                    {
                        try
                        {
                            // optJSONArray returns null when the key is missing or not an array,
                            // and that side is then left untouched.
                            bannerLeftArr = bannerJson.optJSONArray(currentBannerType + "_left");
                            bannerRightArr = bannerJson.optJSONArray(currentBannerType + "_right");

                            if (bannerLeftArr != null)
                            {
                                //加入獨立banner指向標籤,有需要時再開啟
                                for (int i = 0; i < bannerLeftArr.length(); i++) {
                                    // Each item is tagged with its zone name, e.g. "home_left";
                                    // getJSONObject throws if an item is not an object, which
                                    // aborts filling both sides.
                                    bannerLeftArr.getJSONObject(i).put("zoneID", currentBannerType + "_left");
                                }

                                //ScrollImage
                                slideViewPager.setItems(bannerLeftArr);
                                slideViewPager.show();
                            }

                            if (bannerRightArr != null){
                                //加入獨立banner指向標籤,有需要時再開啟
                                for (int i = 0; i < bannerRightArr.length(); i++) {
                                    bannerRightArr.getJSONObject(i).put("zoneID", currentBannerType + "_right");
                                }

                                //ScrollImage
                                scrollImage.setItems(bannerRightArr);
                                scrollImage.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
        }

        public void run()
        {

            JSONObject json;
            String cacheStr;
            String httpStr;

            // The cached copy is shown first for a fast start, so the handler may run twice: once
            // for the cache and once for fresh data.
            cacheStr = mDiskCache.getString(CacheFileName);

            if (cacheStr != null) {
                try
                {
                    json = new JSONObject(cacheStr);
                    // Only an integer status of 1 counts as success; other values show nothing.
                    if (json.getInt("status") == 1)
                    {
                        bannerJson = json.getJSONObject("banners");
                        mHandler.obtainMessage(1).sendToTarget();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            httpStr = http.getUrlContent(Url);

            if (httpStr != null)
            {
                try
                {
                    //若快取內容與新資料相同直接跳過
                    String cacheBody = mDiskCache.getString(CacheFileName);

                    // A network reply identical to the cached text returns early, since that
                    // content was already posted above.
                    if (cacheBody != null && cacheBody.contentEquals(httpStr))
                        return;

                    //放入快取
                    mDiskCache.putString(CacheFileName, httpStr);

                    json = new JSONObject(httpStr);

                    if (json.getInt("status") == 1)
                    {
                        bannerJson = json.getJSONObject("banners");
                        mHandler.obtainMessage(1).sendToTarget();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
