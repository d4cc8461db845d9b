/*
 * Collects the app's static settings and small helpers. Nested holder classes supply endpoint
 * URLs, preference keys, request codes and layout ratios. The static methods read string
 * resources, read and write one private SharedPreferences file, and do date, text and pixel
 * conversions. The api URLs are joined at class initialization from Domain, ApiDomain and
 * MemberSubcription, so they follow whatever isDebug and inHouse hold when api is first loaded.
 * getApiParams merges the fixed api values into the default parameter map built from the
 * application context.
 */
package com.tordavan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tordavan.BookApplication;

import java.util.Date;
import java.util.HashMap;

public class ResConfig {

    //support method
    public static String get(Context obj, String descr){
        // Looks up the string resource named descr in the app's own package; when none exists,
        // getIdentifier returns 0 and getString then throws Resources.NotFoundException.
        int resourceId = obj.getResources().getIdentifier(descr, "string", obj.getPackageName());
        return  obj.getResources().getString(resourceId);
    }

    public static boolean isFreeDownload(Context activity){
        // The api.freeDownload switch wins over any stored login. Otherwise free download is
        // granted only when a non-empty auth-server username has been saved; an absent key falls
        // back to the empty default and gives false.
        if(api.freeDownload) return true;

        SharedPreferences settings = activity.getSharedPreferences(other.Pref_name, Context.MODE_PRIVATE);
        return (settings.getString(other.AuthServerUsername, "").contentEquals(""))?false:true;
    }

    public static String getSharedPreferences(Context activity, String name){
        SharedPreferences settings = activity.getSharedPreferences(other.Pref_name, Context.MODE_PRIVATE);
        // Returns the empty default when name was never stored, so callers cannot tell a missing
        // value from a stored empty one.
        return settings.getString(name,"");
    }

    public static void setSharedPreferences(Context activity, String name, String value){
        SharedPreferences settings = activity.getSharedPreferences(other.Pref_name, Context.MODE_PRIVATE);
        // commit() writes synchronously before returning, and its success flag is dropped.
        settings.edit().putString(name, value).commit();
    }

    public static int getDateDifferent(Date date1, Date date2){
        // Counts whole days from date1 to date2: the millisecond gap is divided by 86,400,000 and
        // truncated toward zero, so 36 hours gives 1 and -36 hours gives -1.
        return (int)((date2.getTime() - date1.getTime())/(1000*60*60*24));
    }

    public static boolean hasChinese(String str){
        // Tests one UTF-16 unit at a time against the range U+4E00 to U+9FA5 and stops at the
        // first hit. An empty string gives false, and characters stored as surrogate pairs never
        // match.
        for(int i=0; i<str.length(); i++){
            String c= str.substring(i,i+1);
            if(c.matches("[\u4E00-\u9FA5]")) {
                return true;
            }
        }
        return false;
    }

    public static int px2dip(Context c, float pxValue) {
        final float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive input; for example, 100 px
        // at density 1.5 gives 66.67 + 0.5, which becomes 67.
        return (int) (pxValue / scale + 0.5f);
    }

    //Class
    public static class api{

        public static boolean isDebug = false;
        public static boolean inHouse = false;
        public static boolean freeDownload = false;

        /**
         * These ternaries run once, when api is initialized, so changing inHouse or isDebug later
         * does not change the derived strings.
         */
        public static String GaTrackingId = (inHouse)?"YOUR_INHOUSE_GA_TRACKING_ID":"YOUR_GA_TRACKING_ID";

        public static String Domain = (inHouse)?"http://test.api.magazine.example/":"http://api.magazine.example/";
        public static String DomainThumbImg = (inHouse)?"http://img.test.magazine.example":"http://img.test.magazine.example";
        /**
         * Must stay below Domain, because static fields initialize in textual order; each endpoint
         * below is built by appending a path to ApiDomain.
         */
        public static String ApiDomain = Domain + "Newsstand/Eps/";
        public static String ApiVersion = "2";
        public static String Device = (isDebug)?"35":"2";
        public static String Scale = "5";
        public static String AppId = (isDebug)?"82":"25";
        public static String MemberSubcription = (isDebug)?"http://dev.members.example/mapi/eps/index.php":"http://www.members.example/mapi/eps/index.php";


        public static String ADS_UnitId = "YOUR_AD_UNIT_ID";


        public static String Pagesize = "999";
        public static String GetToken = ApiDomain + "userToken";
        public static String GetIssueById = ApiDomain + "issueByID";
        public static String BookListApiUrl = ApiDomain + "issueByFilter";
        public static String ReleaseNoticeUrl = ApiDomain + "releaseNotice";
        public static String GetTermsApi = ApiDomain + "policyAndTerms";
        public static String GetBookWeblink = ApiDomain + "getBookWeblink";
        public static String FaqUrl = ApiDomain + "faq";
        public static String LoginAuthServer = ApiDomain + "loginAuthServer";
        public static String AddGCMRegistrationID = ApiDomain + "addRegistrationID";

        public static String BannerUrl="http://bannerads.magazine.example/api/1.1/Banner/getBannersByZone?zoneID=android_ed_left,android_ed_right&apiKey=YOUR_BANNER_API_KEY&selectBy=startdate&quantity=10";
        public static String GetSession = ApiDomain + "deviceSession";
        public static String SystemVersionUpdate = Domain + "Newsstand/System/availableVersion/";
        public static String GCM_ProjectID = "YOUR_GCM_PROJECT_ID";
        /**
         * Query-string actions are appended to MemberSubcription, whose base already switches on
         * isDebug.
         */
        public static String GetSubscriptionPrice = MemberSubcription + "?action=getSubscriptionPrice";
        public static String ButtonLink1 = "http://www.members.example/mobile/ipad2011/livenews/index.php"; //即時新聞
        public static String ButtonLink2 = MemberSubcription + "?action=editorchoice"; //今期選
        public static String ButtonLink3 = "http://m.partner.example/cgi/ipad/cbbc_search.cgi"; //牛熊證
        public static String ButtonLink4 = "http://m.partner.example/cgi/ipad/warrant_search.cgi"; //窩輪
    }

    public static class other{

        /**
         * Name of the single preference file that isFreeDownload, getSharedPreferences and
         * setSharedPreferences all open; AuthServerUsername is the key isFreeDownload reads from
         * it.
         */
        public static String Pref_name = "ed_bookshelf";
        public static String AuthServerUsername = "authServerUser";
        public static String Session = "new_session";
        public static String Token = "new_token";
        public static String DeviceId = "deviceid";
        public static String BroadCastFilter = "hk.com.edigest";
        public static String Product_Action = "product";
        public static String Subscribe_Action_1month = "hk.com.edigest.emag.1month";
        public static String Subscribe_Action_3month = "hk.com.edigest.emag.3month";
        public static String Subscribe_Action_6month = "hk.com.edigest.emag.6month";
        public static String Subscribe_Action_12month = "hk.com.edigest.emag.12month";
        public static String Subscribe_Action_1issue = "1issue";
        public static int Refresh_Page_RequestCode = 5;
        public static int ReaderActivityRequestCode = 200;

        public static int DownloadingLimit = 3;

    }

    public static class ActionType{

        public static final String Post = "post";
        public static final String Get = "get";

        public static final int GetSession = 101;
        public static final int GetToken = 102;
        public static final int GetIssue = 103;

    }

    public static class issueType{
        public static String ED = "ED";
        public static String Special = "Special";
        public static String Trial = "Trial";
    }

    public static class bannerType{
        public static String Weekly = "android_ed";
        public static String Special = "android_ed";
    }

    public static class pageType{
        public static String Weekly = "weekly";
        public static String Special = "special";
    }

    public static class imgScale{
        public static float BannerLeft = 0.67f;
        public static float BannerLeftImg = 0.583f;
        public static float BannerRightImg = 0.593f;
        public static float BannerLinkButImg = 0.22f;
        public static float CoverBGWidth = 0.89f;
        public static float CoverBGHeight = 0.63f;
        public static float BookCoverImg = 0.79f;
        public static float CenterNewBannerWidth = 0.32f;
        public static float CenterNewBannerHeight = 0.17f;
        public static float CenterHighlightWidth = 0.48f;
        public static float CenterHighlightHeight = 0.118f;
    }

    public static HashMap<String, String>getApiParams(){
        // Starts from the default map built for the application context, then adds the fixed api
        // values. The renames below copy entries out of this map, so they must come after this
        // load.
        HashMap<String, String> params = ApiDefaultParams.getApiDefaultParams(BookApplication.getAppContext());
        params.put("apiVersion",  api.ApiVersion);
        params.put("appID",  api.AppId);
        params.put("device",  api.Device);
        params.put("scale",  api.Scale);

        // Copies app_version, device_id and os_name into camelCase keys, leaving the originals in
        // place. A missing source key puts null under the new key, since HashMap.get returns null
        // and HashMap accepts null values.
        params.put("appVersion", params.get("app_version"));
        params.put("deviceID", params.get("device_id"));
        params.put("platform", params.get("os_name"));
        params.put("bundleID", BookApplication.getAppContext().getPackageName());
        return params;
    }

    public static void Log(String msg){
        // Logs at verbose level under the fixed tag "test".
        Log.v("test", msg);
    }

}
