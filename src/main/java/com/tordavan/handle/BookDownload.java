/*
 * Runs the issue detail popup of a bookshelf screen. It keeps issue JSON keyed by issueID and
 * shows one popup per issue with a cover, a cell per book file, and either a download button, a
 * status text or subscription options. It starts or resumes the download of every book file of an
 * issue through DownloadTaskManager. Per-file status codes (1 downloading, 2 complete, 3 decoding,
 * 4 unzipping, 0 after a failed download was dropped) and percentages sit in two maps that the
 * download callbacks write and the click handlers read. Worker threads wait on global flags, then
 * post back through Handlers, which touch the popup only while its references are still set.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavan.BookApplication;
import com.tordavan.activity.SubscriptionActivity;
import com.tordavan.download.DownloadTaskManager;
import com.tordavan.download.classinterface.CallbackListener;
import com.tordavan.util.DensityUtil;
import com.tordavan.util.ResConfig;
import com.tordavan.view.Arc;

import hk.com.edigest.R;

import imagemanager.ImageManager;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import modle.DBOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  期刊PopWin視窗下載相關方法
 */
public class BookDownload {
    /**
     * Log tag used by the verbose messages of the two waiting threads.
     */
    private static final String TAG = BookDownload.class.getSimpleName();

    /**
     * The activity inflates layouts, starts activities and posts to the UI thread; the application
     * context below is used for toasts, broadcasts, database helpers and the managers.
     */
    private Activity nowActivity;
    private Context appContext;
    /**
     * Holds one row per issue whose download was started, with the issue JSON; starting an issue
     * again deletes its old row and files first.
     */
    private IssueDownloadDBOpenHelper issueDownloadDB;
    /**
     * The ordered issue list given to initData(ArrayList); it is the caller's own list object, and
     * getDownloadedIssue removes entries from it in place.
     */
    private ArrayList<JSONObject> issueJsonList = new ArrayList<>();
    /**
     * issueID to issue JSON, filled by both initData variants and by API results; the popup, the
     * download click and refreshAccess all read from here.
     */
    private HashMap<String, JSONObject> issueListDataHash = new HashMap<>();
    /**
     * fileID to status for the files of the popup rendered last; replaced in showPopupWinDetail,
     * then overwritten by callbacks and read by the checkFile methods.
     */
    private HashMap<String, Integer> bookListStaus = new HashMap<>();
    /**
     * fileID to the last percentage a callback reported; the entry is removed on finish or on
     * errors that drop the file.
     */
    private HashMap<String, Integer> bookListProgress = new HashMap<>();
    /**
     * The view the popup is centred on in showAtLocation.
     */
    private ViewGroup viewParent;
    //PopupWin
    private PopupWindow popupWin;
    //ImageLoader
    private ImageManager imageManager;
    /**
     * Runs the downloads, keeps a record per fileID and answers batch status queries.
     */
    private DownloadTaskManager downloadTaskManager;
    //期刊PopWin
    private View viewPopup;
    //issue info
    private TextView issueDownloadView;
    /**
     * These view fields are rebound every time showPopupWinDetail runs, so callbacks of earlier
     * downloads write into whichever popup was rendered last.
     */
    private ImageView imgIssueDownload;
    private View subIssue1,subMonth1,subMonth3,subMonth6,subMonth12;
    private TextView subIssue1_Price,subMonth1_Price,subMonth3_Price,subMonth6_Price,subMonth12_Price;
    private LinearLayout layout_sub_issue;

    /**
     * Opens a finished book when its cell is tapped.
     */
    private BookReader bookReader;
    /**
     * Statuses of every file across issueJsonList, filled only by getDownloadedIssue.
     */
    private HashMap<String, Integer> allBookListStaus = new HashMap<>();
    /**
     * ApiData receives only the weak reference, so the callback is also kept in a strong field;
     * without it the callback object could be collected while the request runs.
     */
    private ApiData apiData_Issue;
    private ApiDataCallBack apiDataCallBack;
    private WeakReference<ApiData.LoadApiDataCallBack> apiDataCallBack_WeakReference;
    /**
     * Last remaining-time label built by showRemainTime. It is shared by all files:
     * setProgressValueView reapplies it to any cell and finish() resets it to null.
     */
    private String timeStr = null;
    /**
     *  Constructors
     *
     * @param pActivity  nowActivity
     * @param vGroup_Parent  viewParent
     */
    public BookDownload(Activity pActivity,ViewGroup vGroup_Parent) {
        // All setup happens in init; no popup exists until showIssue is called.
        this.init(pActivity,vGroup_Parent);
    }
    /**
     *  init
     *
     * @param pActivity  nowActivity
     * @param vGroup_Parent  viewParent
     */
    private void init(Activity pActivity,ViewGroup vGroup_Parent) {
        // Resolves the issue-download helper, image manager, reader and download manager once. The
        // limit of 20 set on the manager is separate from the ResConfig.other.DownloadingLimit
        // check made by the download click.
        this.nowActivity = pActivity;
        this.appContext = pActivity.getApplicationContext();
        this.viewParent = vGroup_Parent;

        //issueDownloadDB
        this.issueDownloadDB = IssueDownloadDBOpenHelper.getInstance(this.appContext);

        //imageLoader init
        this.imageManager = ImageManager.from(this.appContext,"BookDownload");

        //readBook
        this.bookReader = new BookReader(this.nowActivity);

        //downloadTask
        this.downloadTaskManager = DownloadTaskManager.getInstance(this.appContext);
        //設定同時下載數量
        this.downloadTaskManager.setDownloadFileLimit(20);
    }
    /**
     * 取得已下載完成的期數
     * @return ArrayList
     */
    public ArrayList<JSONObject> getDownloadedIssue(){
        //取得所有下載檔案
        ArrayList<String> bookIds = new ArrayList<>();
        // First pass collects every fileID of every issue so the status lookup is one batch call.
        for (int i = 0; i < this.issueJsonList.size(); i++){
            // An issue without a bookData array adds no IDs.
            JSONArray bookData = this.issueJsonList.get(i).optJSONArray("bookData");
            for (int b = 0; bookData != null && b < bookData.length(); b++){
                JSONObject item = bookData.optJSONObject(b);
                bookIds.add(item.optString("fileID"));
            }
        }
        //取得下載狀態
        this.allBookListStaus = this.selDownloadStatus(bookIds);
        //取得沒有完成下載檔案的index
        ArrayList arrayList = new ArrayList();
        // Second pass marks the index of each issue that has at least one unfinished file.
        for (int i = 0; i < this.issueJsonList.size(); i++){
            JSONArray bookData = this.issueJsonList.get(i).optJSONArray("bookData");
            for (int b = 0; bookData != null && b < bookData.length(); b++){
                JSONObject item = bookData.optJSONObject(b);
                // An issue is dropped when any of its files has no status record or a status other
                // than 2 (complete). An issue with an empty or missing bookData array is kept. Each
                // index is queued only once, even if several of its files are unfinished.
                String fileID = item.optString("fileID");
                //先判斷資料庫有沒有資料
                if (!(this.allBookListStaus.get(fileID) != null && this.allBookListStaus.get(fileID) == 2)) {
                    //放入待刪除
                    if (!arrayList.contains(i))
                        arrayList.add(i);
                }
            }
        }
        //從尾部刪除
        for (int i = arrayList.size()-1; i >= 0; i--){
            // Indices were collected in ascending order, so removing from the end leaves the
            // earlier indices valid. Example: issues [A, B, C] where A has a file at status 1 and
            // C a file with no record give indices [0, 2]; C is removed first, then A, and the
            // method returns [B].
            if ((int)arrayList.get(i) < this.issueJsonList.size())
                this.issueJsonList.remove(this.issueJsonList.get((int)arrayList.get(i)));
        }
        // Returns the same list object that initData stored, now pruned.
        return this.issueJsonList;
    }
    /**
     * 設定JSONArray的數據
     * @param issueListData JSONArray
     */
    public void initData(JSONArray issueListData) {
        // Fills only the issueID map and leaves issueJsonList untouched. An entry without issueID
        // throws and stops the loop, keeping the entries read before it; a repeated issueID
        // replaces the earlier JSON.
        if (issueListData != null && issueListData.length() != 0) {
            try {
                for (int i=0; i< issueListData.length(); i++) {
                    JSONObject jsonObject = issueListData.getJSONObject(i);
                    issueListDataHash.put(jsonObject.getString("issueID"), jsonObject);
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }
    /**
     * 設定ArrayList的數據
     * @param pArrayList ArrayList
     */
    public void initData(ArrayList<JSONObject> pArrayList) {
        // Stores the caller's list itself, so later pruning by getDownloadedIssue changes that
        // list too.
        this.issueJsonList = pArrayList ;
        // Same map filling as the JSONArray variant, including stopping at the first entry without
        // issueID.
        if (pArrayList != null && pArrayList.size() != 0) {
            try {
                for (int i=0; i< pArrayList.size(); i++) {
                    JSONObject jsonObject = pArrayList.get(i);
                    this.issueListDataHash.put(jsonObject.getString("issueID"), jsonObject);
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }
    /**
     * 處理封面上的點擊動作 (訂閱頁面 / 開啟期數)
     * @param pBundle Bundle
     */
    public void readerClick(Bundle pBundle) {
        // A null bundle or an unknown url does nothing; a missing url key reads as an empty
        // string.
        if(pBundle != null) {
            String url = pBundle.getString("url", "");
            // Exact match: the subscription page replaces the current activity, which is finished
            // and opened with no transition animation.
            if (url.contentEquals("action://bookshelf/open/subscription")) {
                Intent it = new Intent(appContext, SubscriptionActivity.class);//跳轉到訂閱頁面
                nowActivity.startActivity(it);
                nowActivity.finish();
                nowActivity.overridePendingTransition(0, 0);//取消動畫效果
            } else if (url.contains("action://bookshelf/read?issue=")) {
                //action://bookshelf/read?issue=
                String issueID = url.replace("action://bookshelf/read?issue=", "");
                if (!issueID.contentEquals("")) {
                    showIssue(issueID);
                }
            } else if (url.contains("preview://")) {
                //preview://issueID/...
                String[] list = url.replace("preview://", "").split("/");
                if (list.length == 0)
                    return;
                String issueID = list[0];
                if (!issueID.contentEquals("")) {
                    showIssue(issueID);
                }
            }
        }
    }
    /**
     * 展示指定期數的popWin
     * @param pIssueID 期數ID
     */
    public void showIssue(String pIssueID) {
        // Public entry point; also reached from readerClick.
        this.showPopupWin(pIssueID);
    }
    /**
     * 展示popWin
     * @param pIssueID 期數ID
     */
    private void showPopupWin(String pIssueID) {
        // Any earlier popup is dismissed before a new layout is inflated; closePopWin clears the
        // references only if that window is still showing.
        if (popupWin != null || viewPopup != null)
            this.closePopWin();
        this.viewPopup = View.inflate(nowActivity, R.layout.popupwin, null);
        //期刊資料
        JSONObject issueList = this.issueListDataHash.get(pIssueID);
        //popupWin內容
        LinearLayout layout_content = viewPopup.findViewById(R.id.winContent);
        //布局寬度
        int pWidth = (int) (new DensityUtil(this.nowActivity).getWidth() * 0.9);
        // The popup takes 90% of the DensityUtil width and the cover that width divided by 2.2.
        // Example: 1080 gives 972 and a cover 441 px wide (972 / 2.2 = 441.8, truncated); the
        // cover height is that width divided by ResConfig.imgScale.BookCoverImg.
        int pWidth_Cover = (int) (pWidth / 2.2f);
        int pHeight_Cover = (int) (pWidth_Cover / ResConfig.imgScale.BookCoverImg);
        layout_content.setLayoutParams(new LinearLayout.LayoutParams(pWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Setting even a null listener makes the content clickable, so taps inside it are consumed
        // and don't reach the outer close listener.
        layout_content.setOnClickListener(null);
        //封面
        ImageView img_Cover = viewPopup.findViewById(R.id.issueCover);
        LinearLayout.LayoutParams lParam_Cover = (LinearLayout.LayoutParams)img_Cover.getLayoutParams();
        lParam_Cover.width = pWidth_Cover;
        lParam_Cover.height = pHeight_Cover;
        img_Cover.setLayoutParams(lParam_Cover);
        img_Cover.setBackgroundResource(R.drawable.cover_bg);
        //點選結束
        viewPopup.setOnClickListener(
                new View.OnClickListener() {
                    // Taps on the dimmed area around the content close the popup.
                    @Override
                    public void onClick(View v) {
                        closePopWin();
                    }
                }
        );
        //popupWin
        popupWin = new PopupWindow(viewPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The window fills the screen and takes focus, shown centred over the parent view.
        popupWin.setFocusable(true);
        popupWin.showAtLocation(viewParent, Gravity.CENTER, 0, 0);

        ProgressBar pBar_Loading = viewPopup.findViewById(R.id.pbLoading);
        //是否需要取得指定期數的基本資料
        View popContent = viewPopup.findViewById(R.id.layout_popup_content);
        // The spinner stays until the issue data, and for paid issues the access state, is known.
        pBar_Loading.setVisibility(View.VISIBLE);
        // An issue not yet cached is fetched by a thread that first waits for the token refresh;
        // the detail is drawn later in ApiDataCallBack.getIssue.
        if (issueList == null) {
            new GetIssueDataByIdThread(pIssueID).start();
        } else {
            // The filter picks which cache flag WaitingFilterCacheThread waits on.
            String filter = issueList.optString("filter");
            String price = issueList.optString("price");
            popContent.setVisibility(View.VISIBLE);
            // Drawn at once when every book file has a download record, the app is in
            // free-download mode, or price is "0". optString gives an empty string for a missing
            // price, so such an issue counts as paid.
            if(this.checkIssueIsDownloaded(issueList) || ResConfig.isFreeDownload(this.appContext) || (price == null || price.equals("0"))) {
                //已下載/免費下載
                pBar_Loading.setVisibility(View.GONE);
                this.showPopupWinDetail(viewPopup, pIssueID,issueList,false);
            }else {
                // Paid issues are drawn with pFreeMember true, which hides all action controls
                // until the thread calls refreshAccess.
                this.showPopupWinDetail(viewPopup, pIssueID,issueList,true);
                //等待 cache 清理後刷新訂閱資料
                new WaitingFilterCacheThread(filter,pIssueID).start();
            }
        }
    }
    /**
     * 展示popWin的期數資料
     * @param pView popWin 的 View
     * @param pIssueID 期數ID
     * @param pJson 期數的Json
     * @param pFreeMember 是否需等待訂閱資料刷新
     */
    private void showPopupWinDetail(View pView,String pIssueID,JSONObject pJson,boolean pFreeMember) {
        // Sizes are worked out again the same way as in showPopupWin, so cover and layout agree.
        LinearLayout mLayout_Book = pView.findViewById(R.id.bookLayout);
        DensityUtil densityUtil = new DensityUtil(nowActivity);
        int pWidth = (int) (densityUtil.getWidth() * 0.9);
        int pWidth_Cover = (int) (pWidth / 2.2f);
        int pHeight_Cover = (int) (pWidth_Cover / ResConfig.imgScale.BookCoverImg);
        //期數基本資料
        TextView text_IssueNo = pView.findViewById(R.id.issueNo);
        TextView text_IssueDate = pView.findViewById(R.id.issueDate);
        ImageView img_IssueCover = pView.findViewById(R.id.issueCover);

        //新刊/trial版
        TextView txt_IssueStatus = pView.findViewById(R.id.txtIssueStatus);
        TextView txt_IssueVersion = pView.findViewById(R.id.txtIssueVersion);
        TextView txt_IssueWord = pView.findViewById(R.id.txtIssueWord);
        // Rebinds the shared view fields to this popup; refreshAccess and the callbacks use them
        // later.
        issueDownloadView = pView.findViewById(R.id.issueDownloadView); //下載期數-文字view
        imgIssueDownload = pView.findViewById(R.id.imgIssueDownload); //下載期數-圖片

        subIssue1 = pView.findViewById(R.id.subIssue1);
        subMonth1 = pView.findViewById(R.id.subMonth1);
        subMonth3 = pView.findViewById(R.id.subMonth3);
        subMonth6 = pView.findViewById(R.id.subMonth6);
        subMonth12 = pView.findViewById(R.id.subMonth12);

        subIssue1_Price = pView.findViewById(R.id.sub_1i_price);
        subMonth1_Price = pView.findViewById(R.id.sub_1m_price);
        subMonth3_Price = pView.findViewById(R.id.sub_3m_price);
        subMonth6_Price = pView.findViewById(R.id.sub_6m_price);
        subMonth12_Price = pView.findViewById(R.id.sub_12m_price);

        layout_sub_issue = pView.findViewById(R.id.layout_sub_issue);

        // The issueID tag is what IssueDownloadClick reads and what refreshAccess compares to
        // decide if this popup is still current.
        issueDownloadView.setTag(pIssueID); //controller Tag
        imgIssueDownload.setTag(pIssueID); //controller Tag

        subIssue1.setTag(pIssueID);
        // The second tag carries the product ID, used only in the analytics label of the
        // single-issue option.
        subIssue1.setTag(R.id.tag_first,pJson.optString("productID",""));
        subMonth1.setTag(pIssueID);
        subMonth3.setTag(pIssueID);
        subMonth6.setTag(pIssueID);
        subMonth12.setTag(pIssueID);

        imgIssueDownload.setOnClickListener(new IssueDownloadClick());

        subIssue1.setOnClickListener(new IssueProductClick(ResConfig.other.Product_Action));
        subMonth1.setOnClickListener(new IssueProductClick(ResConfig.other.Subscribe_Action_1month));
        subMonth3.setOnClickListener(new IssueProductClick(ResConfig.other.Subscribe_Action_3month));
        subMonth6.setOnClickListener(new IssueProductClick(ResConfig.other.Subscribe_Action_6month));
        subMonth12.setOnClickListener(new IssueProductClick(ResConfig.other.Subscribe_Action_12month));

        // Both status texts are drawn in red.
        txt_IssueStatus.setTextColor(Color.RED);
        issueDownloadView.setTextColor(Color.RED);

        //封面
        LinearLayout.LayoutParams lParam_Cover = (LinearLayout.LayoutParams)img_IssueCover.getLayoutParams();
        // The cover keeps the size set in showPopupWin and receives the image.
        lParam_Cover.width = pWidth_Cover;
        lParam_Cover.height = pHeight_Cover;
        img_IssueCover.setLayoutParams(lParam_Cover);
        img_IssueCover.setBackgroundResource(R.drawable.cover_bg);

        ArrayList<String> fileIDs = new ArrayList<>();
        ArrayList<JSONObject> book_List = new ArrayList<>(); //下載
        try {
            // These four keys are read with getString: a missing key throws, the catch at the end
            // logs it, and the popup keeps its listeners and sizes but gets no texts, books or
            // button states.
            String coreData_String = pJson.getString("issueNo");
            String coreData_ISODate = pJson.getString("portraitCover");
            String publicationDate = pJson.getString("publicationDate");
            String coreData_Filter = pJson.getString("filter");
            JSONArray coreData_bookData = pJson.optJSONArray("bookData");
            String coreData_ProductPrice = pJson.optString("price");
            String coreData_issueTitle = pJson.optString("issueTitle");
            // A missing access flag reads as false; free-download mode overrides it to true on the
            // next line.
            boolean className_Trial = pJson.optBoolean("access");       //刊期有權限
            String strDescription = pJson.optString("description");          //書籍簡介
            //免費下載時視為有權限
            className_Trial = ResConfig.isFreeDownload(appContext) ? true : className_Trial;
            //判別是否為新刊
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // publicationDate must match "yyyy-MM-dd HH:mm:ss" in the default locale; it is shown
            // as day/month/year.
            SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // A date that does not parse throws ParseException, which ends the rendering in the
            // catch below.
            Date isoDate = formatter.parse(publicationDate);
            String new_Expired = formatter2.format(isoDate);

            // The status label stays hidden unless one of the cases below applies.
            txt_IssueStatus.setVisibility(View.GONE);

            // Trial takes precedence: it is labelled free even when new. Otherwise the "new" label
            // needs ResConfig.getDateDifferent below 7, and the free label price "0".
            if(coreData_Filter.contentEquals(ResConfig.issueType.Trial)) {
                txt_IssueStatus.setVisibility(View.VISIBLE);
                txt_IssueStatus.setText(R.string.freeIssue);
            } else {
                if (ResConfig.getDateDifferent(isoDate, new Date()) < 7) {
                    txt_IssueStatus.setVisibility(View.VISIBLE);
                    txt_IssueStatus.setText(R.string.newIssue);
                }else if(coreData_ProductPrice != null && coreData_ProductPrice.equals("0")){
                    //Price = 0 免費下載
                    txt_IssueStatus.setVisibility(View.VISIBLE);
                    txt_IssueStatus.setText(R.string.freeIssue);
                }
            }

            // A zero price hides the whole subscription block; otherwise the four period options
            // show only while the date difference is below 9. The single-issue option is not
            // touched here.
            if(coreData_ProductPrice != null && coreData_ProductPrice.equals("0")) {
                //免費下載
                layout_sub_issue.setVisibility(View.GONE);
            } else if(ResConfig.getDateDifferent(isoDate, new Date()) < 9) {
                //顯示訂閱選項(1month.3month.6month.12month)
                subMonth1.setVisibility(View.VISIBLE);
                subMonth3.setVisibility(View.VISIBLE);
                subMonth6.setVisibility(View.VISIBLE);
                subMonth12.setVisibility(View.VISIBLE);
            }else {
                //隱藏訂閱選項
                subMonth1.setVisibility(View.GONE);
                subMonth3.setVisibility(View.GONE);
                subMonth6.setVisibility(View.GONE);
                subMonth12.setVisibility(View.GONE);
            }

            //publicationDate
            text_IssueNo.setText(coreData_String);
            text_IssueDate.setText(new_Expired);
            //封面
            String imageUri = imageManager.getThumbImgUrl(coreData_ISODate,pWidth_Cover, 0);
            // The thumbnail URL is built for the cover width, and the image is drawn at cover
            // width and height.
            imageManager.displayImage(img_IssueCover, imageUri,pWidth_Cover,pHeight_Cover,true);

            //書籍列表
            if(coreData_bookData != null) {
                // Cells, fileIDs and book JSON are added at the same index, so book_List.get(i) is
                // the book of fileIDs.get(i) in the status loop. Each cell is tagged with its
                // fileID.
                for (int i = 0; i < coreData_bookData.length(); i++) {
                    mLayout_Book.addView(this.getBookCellView(coreData_bookData.getJSONObject(i)));
                    fileIDs.add(coreData_bookData.getJSONObject(i).getString("fileID"));
                    book_List.add(coreData_bookData.getJSONObject(i));
                }
                //只有一個文件時顯示 description
                if(coreData_bookData.length() == 1) {
                    // With exactly one book, the issue description is shown under it.
                    LinearLayout layout_child_book = pView.findViewById(R.id.layout_child_book);
                    TextView txtDescription = new TextView(this.appContext);
                    txtDescription.setPadding(densityUtil.dip2px(10), 0, densityUtil.dip2px(10), 0);
                    txtDescription.setText(strDescription);
                    txtDescription.setTextColor(Color.BLACK);
                    layout_child_book.addView(txtDescription);
                }
            }
            //Trial/ED 以外的刊物改顯示標題
            if(!coreData_Filter.contentEquals(ResConfig.issueType.Trial) && !coreData_Filter.contentEquals(ResConfig.issueType.ED)) {
                // Issues that are neither Trial nor ED hide the word label and show the issue
                // title where the issue number was.
                txt_IssueWord.setVisibility(View.GONE);
                text_IssueNo.setText(coreData_issueTitle);
            }
            //-------- button
            if(coreData_Filter.contentEquals(ResConfig.issueType.Trial)) {
                // Trial issues also show the trial-version label.
                txt_IssueVersion.setText(R.string.trialVersion);
                txt_IssueVersion.setVisibility(View.VISIBLE);
            }
            //期數狀態
            this.bookListStaus = this.selDownloadStatus(fileIDs);
            // Aggregate state of this issue, from the IssueDownloadStatus constants rather than
            // the per-file codes.
            int issueDownloadStatus = IssueDownloadStatus.UnDownload;
            int downloadFinishCount = 0; //檢查是否已下載
            // Files with no status record are skipped: they are neither counted as finished nor
            // resumed.
            for (int i = 0; i < fileIDs.size(); i++) {
                if(this.bookListStaus.get(fileIDs.get(i)) != null) {
                    View bookView = mLayout_Book.findViewWithTag(fileIDs.get(i));
                    // Status 1 draws the cell with progress 0, which setProgressValueView shows as
                    // the "connecting" spinner until a callback reports.
                    if (this.bookListStaus.get(fileIDs.get(i)) == 1) {
                        //下載中
                        issueDownloadStatus = IssueDownloadStatus.Downloading;
                        this.setProgressValueView(bookView,0,"");
                    }else if(this.bookListStaus.get(fileIDs.get(i)) != 2){
                        //解碼/解壓檔案
                        issueDownloadStatus = IssueDownloadStatus.Downloading;
                        // Any other recorded status but 2 (for example 3, 4 or 0) is shown as
                        // processing with under a minute left.
                        this.setProgressLoadingView(bookView,"processing");
                        TextView txtRemainTime = bookView.findViewById(R.id.txtRemainTime);
                        txtRemainTime.setText("< 1 min");
                    }
                    //是否已下載
                    if(this.bookListStaus.get(fileIDs.get(i)) == 2) {
                        //已下載
                        downloadFinishCount++;
                    }else {
                        //未下載
                        //加到正在下載清單 廣播判斷flag
                        if(BookApplication.downloadingList.get(pIssueID) == null)
                            BookApplication.downloadingList.put(pIssueID,new ArrayList<String>());
                        // Every unfinished file with a record is listed under its issue in the
                        // global downloadingList and handed to the manager again with a fresh
                        // callback. finish() later removes it from that list.
                        BookApplication.downloadingList.get(pIssueID).add(fileIDs.get(i));
                        //繼續下載書籍
                        JSONObject downloadBookData = book_List.get(i);
                        String fileUrl = downloadBookData.optString("url");
                        downloadTaskManager.download(fileIDs.get(i), fileUrl,downloadBookData.toString(), new DownloadCallBackListener(fileIDs.get(i),pIssueID));
                    }
                }
            }
            //是否下載中
            if (issueDownloadStatus == IssueDownloadStatus.Downloading) {
                // One unfinished file is enough to show "downloading" and hide both the download
                // button and the subscription block.
                issueDownloadView.setVisibility(View.VISIBLE);
                imgIssueDownload.setVisibility(View.GONE);
                issueDownloadView.setText(R.string.downloading);
                layout_sub_issue.setVisibility(View.GONE);
            } else {
                // When the issue has no bookData or still waits for access (pFreeMember), all
                // three controls are hidden.
                if(coreData_bookData != null && !pFreeMember) {
                   // All files must have status 2. Example: 3 files with 3 finished show
                   // "downloaded"; an empty bookData array gives 0 == 0 and also shows
                   // "downloaded".
                   if (downloadFinishCount == fileIDs.size()) {
                        //已下載全部
                        issueDownloadView.setVisibility(View.VISIBLE);
                        imgIssueDownload.setVisibility(View.GONE);
                        issueDownloadView.setText(R.string.downloaded);
                       layout_sub_issue.setVisibility(View.GONE);
                    } else {
                        issueDownloadView.setVisibility(View.GONE);
                        // A free or accessible issue gets the download button. Otherwise the
                        // button is hidden, its listener removed, and the subscription options
                        // shown instead.
                        if((coreData_ProductPrice != null && coreData_ProductPrice.equals("0")) || className_Trial) {
                            //免費下載/有權限
                            imgIssueDownload.setVisibility(View.VISIBLE);
                            layout_sub_issue.setVisibility(View.GONE);
                        }else {
                            imgIssueDownload.setVisibility(View.GONE);//改為訂閱按鈕
                            imgIssueDownload.setOnClickListener(null);
                            layout_sub_issue.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    imgIssueDownload.setVisibility(View.GONE);
                    issueDownloadView.setVisibility(View.GONE);
                    layout_sub_issue.setVisibility(View.GONE);
                }
            }
            //=================Button End
            GaTracker.sendEvent("Bookshelf", "Show Issue Info", pIssueID + "/" + coreData_Filter);
        } catch (Exception exception) {
            // Any failure above ends the rendering here; whatever was set before it stays on
            // screen.
            exception.printStackTrace();
        }
    }
    /**
     * 刷新指定期數的 訂閱/付費狀態
     * @param pJson 期數的Json
     * @param pIssueID 期數ID
     */
    private void refreshAccess(JSONObject pJson,String pIssueID) {
        // Reads access and price the same way as showPopupWinDetail, with free-download mode
        // forcing access.
        boolean coreData_Access = pJson.optBoolean("access");
        coreData_Access = ResConfig.isFreeDownload(this.appContext) ? true : coreData_Access;
        // Acts only when the download button is tagged with this issue, i.e. the popup still shows
        // it; a late result for an issue the user already left changes nothing.
        String coreData_ProductPrice = pJson.optString("price");
        //只有查看中的期數生效
        if(((String)imgIssueDownload.getTag()).contentEquals(pIssueID)) {
            //有權限/免費
            if((coreData_ProductPrice != null && coreData_ProductPrice.equals("0")) || coreData_Access) {
                // Free or accessible: the download button replaces the subscription block.
                imgIssueDownload.setVisibility(View.VISIBLE);
                layout_sub_issue.setVisibility(View.GONE);
            }else {
                // Restricted: the button is hidden and loses its listener, and the subscription
                // block is filled with the cached prices.
                imgIssueDownload.setVisibility(View.GONE);  //改為訂閱按鈕
                imgIssueDownload.setOnClickListener(null);
                layout_sub_issue.setVisibility(View.VISIBLE);
                //存取受限制 > price取得
                String issue1 = "",month1 = "",month3 = "",month6 = "",month12 = "";
                // An empty price map leaves all five strings empty, so each label reads "$" and
                // every period option is hidden below.
                if(BookApplication.SubscriptionPrice.size() > 0) {
                    issue1 = BookApplication.SubscriptionPrice.get(ResConfig.other.Subscribe_Action_1issue);
                    month1 = BookApplication.SubscriptionPrice.get(ResConfig.other.Subscribe_Action_1month);
                    month3 = BookApplication.SubscriptionPrice.get(ResConfig.other.Subscribe_Action_3month);
                    month6 = BookApplication.SubscriptionPrice.get(ResConfig.other.Subscribe_Action_6month);
                    month12 = BookApplication.SubscriptionPrice.get(ResConfig.other.Subscribe_Action_12month);
                }
                //顯示
                subIssue1_Price.setText("$" + issue1);
                subMonth1_Price.setText("$" + month1);
                subMonth3_Price.setText("$" + month3);
                subMonth6_Price.setText("$" + month6);
                subMonth12_Price.setText("$" + month12);
                //沒有價錢則隱藏
                if(month1.contentEquals("")) {
                    // A period option is hidden only when its price is empty; the single-issue
                    // option is never hidden here.
                    subMonth1.setVisibility(View.GONE);
                }
                if(month3.contentEquals("")) {
                    subMonth3.setVisibility(View.GONE);
                }
                if(month6.contentEquals("")) {
                    subMonth6.setVisibility(View.GONE);
                }
                if(month12.contentEquals("")) {
                    subMonth12.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * 是否仍在等待指定刊物類型的 cache 清理
     * @param pFilter 過濾器
     * @return boolean
     */
    private boolean filterCacheFlag(String pFilter) {
        //周刊
        if(pFilter.contentEquals(ResConfig.issueType.Trial) || pFilter.contentEquals(ResConfig.issueType.ED))
            return BookApplication.Weekly_cleanCache;
        //特刊
        if(pFilter.contentEquals(ResConfig.issueType.Special))
            return BookApplication.Special_cleanCache;
        // Trial and ED share the weekly cache flag and Special has its own. A filter matching none
        // of the three returns false, so WaitingFilterCacheThread does not wait.
        return false;
    }
    /**
     * 書籍cell item view for layout
     * @param pJson 書籍的資料Json
     * @return View
     */
    private View getBookCellView(JSONObject pJson) {
        // Builds one book cell; the caller adds it to the popup's book layout.
        View bookCell = View.inflate(this.nowActivity, R.layout.popupwin_cell, null);
        FrameLayout frameLayout = bookCell.findViewById(R.id.frameLayout);
        ImageView bookCover = bookCell.findViewById(R.id.bookCover); //封面
        TextView txtTotalSize = bookCell.findViewById(R.id.txtTotalSize); //書籍大小

        // Size comes from the frame's layout params as inflated and is used for the thumbnail
        // request.
        int width = frameLayout.getLayoutParams().width;
        int height = frameLayout.getLayoutParams().height;

        String portraitCover = "", fileID = "", fileSize = "";
        // Keys are read in order, so a missing portraitCover also leaves fileID and fileSize
        // empty.
        try {
            portraitCover = pJson.getString("portraitCover");
            fileID = pJson.getString("fileID");
            fileSize = pJson.getString("fileSize");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        //封面
        bookCover.setBackgroundResource(R.drawable.cover_bg);
        String coverUrl = this.imageManager.getThumbImgUrl(portraitCover,width,0);
        this.imageManager.displayImage(bookCover, coverUrl,width,height,true);

        txtTotalSize.setText(fileSize);

        // The fileID tag lets the status loop and the download callbacks find this cell with
        // findViewWithTag.
        bookCell.setTag(fileID);
        bookCell.setOnClickListener(new ShowBookClick(fileID)); //新增事件

        return bookCell;
    }
    /**
     * 檢查指定期數的書籍是否都有下載紀錄
     * @param jsonObject 期數的Json
     * @return boolean
     */
    private boolean checkIssueIsDownloaded(JSONObject jsonObject) {
        // An issue without a bookData array counts as downloaded.
        JSONArray bookData = jsonObject.optJSONArray("bookData");
        if(bookData == null){
            return true;
        }
        //查詢是否下載
        ArrayList<String> fileIDs = new ArrayList<>();
        for (int i = 0; i < bookData.length(); i++) {
            JSONObject object = bookData.optJSONObject(i);
            fileIDs.add(object.optString("fileID"));
        }
        // Any record counts, whatever its status, so a file still at status 1 makes this return
        // true as long as every file has one.
        HashMap<String, Integer> bookListStaus = this.selDownloadStatus(fileIDs);
        //檢查數量是否相符
        boolean isFinished = (bookListStaus.size() == fileIDs.size());
        for (int i=0;i<fileIDs.size();i++) {
            if(!bookListStaus.containsKey(fileIDs.get(i))) {
                isFinished = false;
                break;
            }
        }
        return isFinished;
    }
    /**
     * get Download Status
     * @param pFileID 下載檔案ID
     * @return int
     */
    private int getDownloadStatus(String pFileID) {
        // A file with no entry reports 0.
        if(this.bookListStaus != null && this.bookListStaus.containsKey(pFileID))
            return this.bookListStaus.get(pFileID);
        return 0;
    }
    /**
     * set Download Status
     * @param pFileID 下載檔案ID
     * @param pStatus 目前下載狀態
     */
    private void setDownloadStatus(String pFileID,int pStatus) {
        this.bookListStaus.put(pFileID, pStatus);
    }
    /**
     * get Download Progress
     * @param pFileID 下載檔案ID
     * @return Integer
     */
    public Integer getDownloadProgress(String pFileID) {
        // null means no progress has been stored for the file yet.
        if(this.bookListProgress != null && this.bookListProgress.containsKey(pFileID))
            return this.bookListProgress.get(pFileID);
        return null;
    }
    /**
     * set Download Progress
     * @param pFileID 下載檔案ID
     * @param pProgress 目前下載進度
     */
    private void setDownloadProgress(String pFileID,int pProgress) {
        this.bookListProgress.put(pFileID, pProgress);
    }
    /**
     * del Download Progress
     * @param pFileID 下載檔案ID
     */
    private void delDownloadProgress(String pFileID) {
        this.bookListProgress.remove(pFileID);
    }
    /**
     * 檢查是否已下載完成
     * @param pFileID 下載檔案ID
     * @return boolean
     */
    public boolean checkFileComplete(String pFileID) {
        // True only for status 2, the state set by finish().
        return getDownloadStatus(pFileID) == 2;
    }
    /**
     * 檢查是否正在下載
     * @param pFileID 下載檔案ID
     * @return boolean
     */
    public boolean checkFileDownloading(String pFileID) {
        // Status 1 is set when a download starts, on every progress callback and after retry
        // errors.
        return getDownloadStatus(pFileID) == 1;
    }
    /**
     * 檢查是否正在解碼或解壓縮
     * @param pFileID 下載檔案ID
     * @return boolean
     */
    public boolean checkFileCompress(String pFileID) {
        // Statuses 3 and 4 are set by decodeCallback and unzipCallback.
        int iStaus = getDownloadStatus(pFileID);
        return iStaus == 3 || iStaus == 4;
    }
    /**
     * 設置進度容器顯示數據
     * @param arrViews View Array List
     * @param pProgress 進度
     * @param pText 進度顯示文字
     */
    public void setProgressValueView(ArrayList<View> arrViews, Integer pProgress, String pText) {
        // Applies the single-view variant to each view in turn.
        for (int i = 0; i < arrViews.size(); i++) {
            View view = arrViews.get(i);
            this.setProgressValueView(view, pProgress, pText);
        }
    }
    /**
     * 設置進度容器顯示數據
     * @param arrViews View Array List
     * @param pProgress 進度
     * @param pDownCurrent 已下載大小
     * @param pDownTotal 檔案總大小
     * @param pVelocity 下載速度
     * @param pText 進度顯示文字
     */
    public void setProgressValueView(ArrayList<View> arrViews, Integer pProgress,float pDownCurrent,float pDownTotal,float pVelocity, String pText) {
        // Like the variant above, plus the size and remaining-time labels of each view.
        for (int i = 0; i < arrViews.size(); i++) {
            View view = arrViews.get(i);
            this.setProgressValueView(view, pProgress, pText);
            this.showRemainTime(view, pProgress, pDownCurrent, pDownTotal, pVelocity);
        }
    }
    /**
     * 設置進度容器顯示數據
     * @param pView 進度容器
     * @param pProgress 進度
     * @param pText 進度顯示文字
     */
    public void setProgressValueView(View pView, Integer pProgress, String pText) {
        // A null or 0 progress falls through to the "connecting" spinner.
        if(pProgress != null && pProgress != 0) {
            if(pView.findViewById(R.id.loadingLayout) != null)
                pView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);

            if(pView.findViewById(R.id.progressBar) != null)
                pView.findViewById(R.id.progressBar).setVisibility(View.GONE);

            //download value
            TextView txtRemainTime = pView.findViewById(R.id.txtRemainTime);
            // Reuses the last remaining time computed for any file; nothing is written while it is
            // null.
            if (txtRemainTime != null && this.timeStr != null){
                txtRemainTime.setText(this.timeStr);
            }

            // The arc replaces the spinner and shows the percentage.
            Arc arc_Progress = pView.findViewById(R.id.progressBarArc);
            if(arc_Progress != null) {
                arc_Progress.setVisibility(View.VISIBLE);
                if(pProgress != null)
                    arc_Progress.setPercent(pProgress);
            }
            if(pText != null) {
                TextView progressBarText = pView.findViewById(R.id.progressBarText);
                if(progressBarText != null)
                    progressBarText.setText(pText);
            }
        }else {
            // Shown until the first non-zero percentage arrives.
            this.setProgressLoadingView(pView,"connecting");
        }
    }
    /**
     * 設置進度容器顯示載入中狀態
     * @param arrViews View Array List
     * @param pText 進度狀態
     */
    public void setProgressLoadingView(ArrayList<View> arrViews, String pText) {
        // Shows the spinner state on each view, and the remaining-time label reads under a minute
        // unless the state is "connecting".
        for (int i = 0; i < arrViews.size(); i++) {
            View view = arrViews.get(i);
            this.setProgressLoadingView(view, pText);
            TextView txtRemainTime = view.findViewById(R.id.txtRemainTime);
            nowActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (txtRemainTime != null && pText != null && !pText.equals("connecting")){
                        txtRemainTime.setText("< 1 min");
                    }

                }
            });
        }
    }
    /**
     * 設置進度容器顯示載入中狀態
     * @param pView 顯示區域
     * @param pText 進度狀態
     */
    private void setProgressLoadingView(View pView, String pText) {
        // The spinner is shown and the percentage arc hidden.
        if(pView.findViewById(R.id.loadingLayout) != null)
            pView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
        if(pView.findViewById(R.id.progressBar) != null)
            pView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        if(pView.findViewById(R.id.progressBarArc) != null)
            pView.findViewById(R.id.progressBarArc).setVisibility(View.GONE);

        // The remaining-time text is set through runOnUiThread and skipped for "connecting".
        nowActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //download value
                TextView txtRemainTime = pView.findViewById(R.id.txtRemainTime);
                if (txtRemainTime != null && pText != null && !pText.equals("connecting")){
                    txtRemainTime.setText("< 1 min");
                }
            }
        });


        // A null text leaves the label as it was.
        if(pText != null) {
            TextView progressBarText = pView.findViewById(R.id.progressBarText);
            if(progressBarText != null)
                progressBarText.setText(pText);
        }
    }
    /**
     * 隱藏進度容器
     * @param pView 顯示區域
     */
    private void setProgressViewHidden(View pView) {
        // Only the progress container is hidden; the cell itself stays.
        if(pView.findViewById(R.id.loadingLayout) != null)
            pView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    }
    /**
     * 取得指定的檔案id資料,批量取得
     * @param pIDs Array List
     * @return HashMap Integer
     */
    private HashMap<String, Integer> selDownloadStatus(ArrayList<String> pIDs) {
        // Converts the list to an array for the manager's batch lookup. Callers treat a fileID
        // missing from the result as having no record.
        String[] strings = new String[pIDs.size()];
        strings = pIDs.toArray(strings);
        return this.downloadTaskManager.findFileidStaus(strings);
    }
    /**
     * 註銷下載回調
     */
    public void DownloadCallbackRelease() {
        // Releases the callbacks registered with the download manager.
        downloadTaskManager.callbacokRelease();
    }
    /**
     * 關閉 popupWindow 並清除參考
     */
    public void closePopWin() {
        // References are cleared only when the window is showing; the waiting threads and Handlers
        // test these references to know the popup is gone.
        if (popupWin != null && popupWin.isShowing()) {
            popupWin.dismiss();
            popupWin = null;
            viewPopup = null;
        }
    }
    /**
     * get download count
     * @return int
     */
    private int getDownloadingCount() {
        // Number of tasks the manager reports as downloading; compared to
        // ResConfig.other.DownloadingLimit before a new issue starts.
        return this.downloadTaskManager.showDownloading().size();
    }
    /**
     * get download remainTime
     * @param pView 顯示區域
     * @param pProgress 進度
     * @param pDownCurrent 下載當前已下載大小
     * @param pDownTotal 下載檔案總大小
     * @param pVelocity 速度
     */

    public void showRemainTime(View pView,Integer pProgress,float pDownCurrent,float pDownTotal,float pVelocity) {
        TextView txtTotalSize = pView.findViewById(R.id.txtTotalSize);
        if(txtTotalSize != null) {
            // Bytes to megabytes with two decimals: 52,428,800 gives "Size:50.00MB". "###.00" has
            // no required integer digit, so 524,288 gives "Size:.50MB".
            DecimalFormat df = new DecimalFormat("###.00");
            txtTotalSize.setText("Size:"+ df.format(pDownTotal / 1024 / 1024 ) + "MB");
        }

        TextView txtRemainTime = pView.findViewById(R.id.txtRemainTime);
        if(txtRemainTime != null) {
            // Before any progress the estimate is "> 60 mins".
            if(pProgress == null || pProgress == 0) {
                //start
                txtRemainTime.setText("> 60 mins");
            }else {
                //剩餘分鐘數
                float remaining = (int) ((pDownTotal /1024 - pDownCurrent /1024) / pVelocity) / 60f + 1;
                // Bytes become KB and velocity is in kB/s, so whole seconds left are divided by 60
                // and 1 is added. Example: total 51,200 KB, done 20,480 KB, 512 kB/s gives 60 s,
                // so 1.0 + 1 = 2.0 and "2 mins". A velocity of 0 makes the quotient infinite, the
                // int cast gives Integer.MAX_VALUE, and the label is "> 60 mins".
                if(remaining > 60) {
                    //超過60分鐘
                    txtRemainTime.setText("> 60 mins");
                    this.timeStr = "> 60 mins";
                }else if(remaining < 1) {
                    txtRemainTime.setText("< 1 min");
                    this.timeStr = "< 1 min";
                }else {
                    // Truncated, so 2.9 shows "2 mins".
                    int remain = (int) remaining;
                    // Singular label for exactly one minute.
                    if (remain == 1){
                        txtRemainTime.setText(remain + " min");
                        this.timeStr = remain + " min";
                    }else {
                        txtRemainTime.setText(remain + " mins");
                        this.timeStr = remain + " mins";
                    }

                }
            }
        }
    }
    /**
     * 下載狀態
     */
    private static class IssueDownloadStatus{
        /**
         * Popup-level state only: here 2 means downloading, whereas a file status of 2 means
         * complete.
         */
        public static int UnDownload = 1;
        public static int Downloading = 2;
    }
    /**
     * 開始下載
     */
    private class IssueDownloadClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The issueID comes from the tag set in showPopupWinDetail.
            String currentIssueID = (String) view.getTag();
            //正在下載項目
            if (getDownloadingCount() >= ResConfig.other.DownloadingLimit) {
                // Nothing is deleted or started once the manager already lists the limit of active
                // downloads.
                Toast.makeText(appContext, R.string.download_limit,Toast.LENGTH_LONG).show();
                return;
            }
            //期數之前下載過則先刪除
            JSONObject issue_Delete = null;
            // An issue downloaded before is cleared first: bookmarks and download record of each
            // file, then the issue row. Any exception, such as a missing bookData array, skips the
            // rest of the cleanup but the new download still starts.
            if((issue_Delete = issueDownloadDB.find(currentIssueID)) != null) {
                try {
                    JSONArray bookData = issue_Delete.optJSONArray("bookData");
                    String[] fileID_arrays = new String[bookData.length()];
                    for (int b = 0; b < bookData.length(); b++) {
                        fileID_arrays[b] = bookData.getJSONObject(b).optString("fileID");
                    }

                    // dataBase delete Bookmark
                    DBOpenHelper dbOpenHelper = new DBOpenHelper(appContext);
                    for (int i = 0; i < fileID_arrays.length; i++) {
                        //刪除書籤
                        JSONObject record = downloadTaskManager.getRecord(fileID_arrays[i]);
                        // The record is read before delete so its filepath is still there;
                        // bookmarks are removed only for a non-empty path.
                        if (record != null) {
                            String filepath = record.optString("filepath");
                            if (!(filepath == null || filepath.contentEquals("")))
                                dbOpenHelper.deleteBookMarkByUnZipDirPath(filepath);
                        }
                        //刪除下載資料
                        downloadTaskManager.delete(fileID_arrays[i]);
                    }
                    //delete dataBase
                    issueDownloadDB.delete(currentIssueID);
                } catch (Exception exception) {
                    // Cleanup failures are only logged.
                    exception.printStackTrace();
                }
            }
            //寫入期數下載資料
            issueDownloadDB.add(currentIssueID, issueListDataHash.get(currentIssueID).toString());
            // The issue row is written from the cached JSON before any book starts. A missing
            // cached issue throws outside this try and stops the click.
            try {
                //書本
                String filter = issueListDataHash.get(currentIssueID).getString("filter");
                JSONArray bookData_Json = issueListDataHash.get(currentIssueID).getJSONArray("bookData");

                ArrayList<String> df_array = new ArrayList<>();
                for(int i = 0; i <bookData_Json.length(); i++) {
                    JSONObject book = bookData_Json.getJSONObject(i);
                    // issueFilter is added to the book object in place, so the data string handed
                    // to the manager carries it, and finish() reads it back for analytics.
                    book.put("issueFilter", filter); //add filter
                    String bookFileID = book.getString("fileID"); //fileID
                    String bookURL = book.getString("url");
                    // planID and bookTitle are required: a missing key throws, ending the loop
                    // with the earlier books already started, and the UI change and
                    // downloadingList entry below are skipped.
                    String planID = book.getString("planID");
                    String bookTitle = book.getString("bookTitle");

                    df_array.add(bookFileID);
                    //開始下載
                    downloadTaskManager.download(bookFileID,bookURL,book.toString(),new DownloadCallBackListener(bookFileID,currentIssueID));
                    // Status 1 and progress 0 are set right away, so redraws and ShowBookClick
                    // treat the file as downloading before the first callback.
                    setDownloadProgress(bookFileID, 0);
                    setDownloadStatus(bookFileID, 1);

                    GaTracker.sendEvent("Bookshelf", "Download Started", currentIssueID + "/" + planID + "/" + filter + "/" + bookTitle);
                }
                //更新 UI
                imgIssueDownload.setVisibility(View.GONE);
                // The button turns into the "downloading" text, and then the full list of started
                // fileIDs replaces any earlier downloadingList entry for the issue.
                issueDownloadView.setVisibility(View.VISIBLE);
                issueDownloadView.setText(R.string.downloading);
                //====
                BookApplication.downloadingList.put(currentIssueID, df_array);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
    /**
     * 訂閱按鈕
     */
    private class IssueProductClick implements View.OnClickListener {
        /**
         * The action constant chosen when the listener was attached in showPopupWinDetail.
         */
        private String action = "";
        public IssueProductClick(String pAction) {
            this.action = pAction;
        }
        @Override
        public void onClick(View view) {
            // The single-issue option is logged with the product ID from the second tag; the
            // period options are logged with their action name.
            if(this.action.contentEquals(ResConfig.other.Product_Action)) {
                GaTracker.sendEvent("Navigation", "Button Tapped", "Subscription/" + (String) view.getTag(R.id.tag_first));
            } else {
                GaTracker.sendEvent("Navigation", "Button Tapped", "Subscription/" + action );
            }
            if(nowActivity != null) {
                // After logging, each option shows the alert built by
                // DialogUtils.createNewAppAlert.
                DialogUtils.createNewAppAlert(nowActivity).create().show();
            }
        }
    }
    /**
     * 顯示書籍內容
     */
    private class ShowBookClick implements View.OnClickListener {
        String fileID = "";
        public ShowBookClick(String fileID) {
            this.fileID = fileID;
        }
        @Override
        public void onClick(View v) {
            //下載完成才開啟
            if(checkFileComplete(fileID)) {
                // Only cells whose file has status 2 open; taps on other cells do nothing.
                bookReader.showBook(fileID);
            }
        }
    }
    /**
     * DownloadCallBackListener
     */
    private class DownloadCallBackListener implements CallbackListener {
        /**
         * One listener per file, bound to the issue it belongs to so finish() can update that
         * issue's downloadingList entry.
         */
        private String fileID;
        private String issueID;
        /**
         * Time of the last progress redraw; starting at 0 lets the first callback redraw.
         */
        private long progressUpdateInterval = 0;
        private View popupWinView = null;

        public DownloadCallBackListener(String pFileID,String pIssueID) {
            this.fileID = pFileID;
            this.issueID = pIssueID;
        }
        /**
         * Also stores the popup's content view. True only when the popup is showing and holds a
         * cell tagged with this file, so callbacks of other issues leave the screen alone.
         */
        private boolean checkPopupWin() {
            if(popupWin != null && popupWin.isShowing()) {
                popupWinView = popupWin.getContentView();
                return popupWinView.findViewWithTag(this.fileID) != null;
            }
            return false;
        }
        @Override
        public void callback(int download_code) {
            //每次下載的百分比
            setDownloadProgress(this.fileID, download_code);
            // Percentage and status are stored on every call, even when the redraw is throttled,
            // so velocityReply and later redraws use the newest value.
            setDownloadStatus(this.fileID, 1);
            //控制時間頻率
            if((System.currentTimeMillis() - progressUpdateInterval) <= 500)
                return;

            // Redraws at most once per 500 ms; calls closer together return after storing the
            // value.
            progressUpdateInterval = System.currentTimeMillis();
            if(this.checkPopupWin()) {
                setProgressValueView(popupWinView.findViewWithTag(this.fileID), download_code, null);
            }
        }
        @Override
        public void finish() {
            //下載完成 & 解壓縮完成
            delDownloadProgress(this.fileID);
            // Status 2 lets ShowBookClick open the book; the shared time label is cleared for the
            // next download.
            setDownloadStatus(this.fileID, 2);
            timeStr = null;
            if(this.checkPopupWin()) {
                setProgressViewHidden(popupWinView.findViewWithTag(this.fileID)); //隱藏
            }
            // Without a downloadingList entry for the issue the method returns here, so no
            // broadcast or analytics event is sent.
            if(BookApplication.downloadingList.get(this.issueID) == null)
                return;
            BookApplication.downloadingList.get(this.issueID).remove(this.fileID);
            // The last file of the issue removes the entry and, if the popup shows this file,
            // switches the text to "downloaded".
            if(BookApplication.downloadingList.get(this.issueID).size() == 0) {
                BookApplication.downloadingList.remove(this.issueID);
                if(this.checkPopupWin())
                    issueDownloadView.setText(R.string.downloaded);
            }
            //BroadCast
            Intent Intent_DownloadFinish = new Intent(ResConfig.other.BroadCastFilter);
            // Broadcast on ResConfig.other.BroadCastFilter with the finished fileID, with
            // FLAG_ACTIVITY_NEW_TASK set on the intent.
            Intent_DownloadFinish.putExtra("fileID", this.fileID);
            Intent_DownloadFinish.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.sendBroadcast(Intent_DownloadFinish);

            //readJsonData
            try {
                // Reads the data string stored with the download record; issueID, planID,
                // issueFilter and bookTitle are all needed, and a missing one is only logged.
                String DownLoadData = downloadTaskManager.getRecord(this.fileID).getString("data");
                JSONObject dataJson = new JSONObject(DownLoadData);
                String bookTitle = dataJson.getString("bookTitle");
                String planID = dataJson.getString("planID");
                GaTracker.sendEvent("Bookshelf", "Download Completed", dataJson.getString("issueID") + "/" + planID + "/" + dataJson.getString("issueFilter") + "/" + bookTitle);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        @Override
        public void velocityReply(float velocity, float downloadedSize, float totalSize) {
            //kB/s
            Integer downloadProgress = getDownloadProgress(this.fileID);
            // Uses the last stored percentage; null means none yet, which the progress view shows
            // as "connecting". While this file is visible, the controls are also forced to the
            // downloading state.
            if (this.checkPopupWin()){
                setProgressValueView(popupWinView.findViewWithTag(this.fileID), downloadProgress, ((int)velocity + " kB/s"));
                showRemainTime(popupWinView.findViewWithTag(this.fileID), downloadProgress, downloadedSize, totalSize, velocity);
                issueDownloadView.setVisibility(View.VISIBLE);
                issueDownloadView.setText(R.string.downloading);
                layout_sub_issue.setVisibility(View.GONE);
                imgIssueDownload.setVisibility(View.GONE);
            }
        }
        @Override
        public void decodeCallback() {
            //解碼中
            setDownloadStatus(this.fileID, 3);
            // Status 3 marks decoding; the cell shows the processing spinner.
            if(this.checkPopupWin())
                setProgressLoadingView(popupWinView.findViewWithTag(this.fileID), "processing");
        }
        @Override
        public void unzipCallback() {
            //解壓縮中
            setDownloadStatus(this.fileID, 4);
            // Status 4 marks unzipping; the cell shows the processing spinner.
            if(this.checkPopupWin())
                setProgressLoadingView(popupWinView.findViewWithTag(this.fileID), "processing");
        }
        @Override
        public void errorCallback(int type_code, Object obj) {
            //查看是否需要處理檔案 刪除資料
            switch (type_code) {
                // Codes 1000 and 1002 to 1005 drop the record and set status 0, so the file no
                // longer counts as downloaded or downloading and its progress view is hidden.
                // Codes 1001 and 1006 go back to status 1 with progress 0 and show the
                // "connecting" spinner. Other codes change nothing here.
                case 1000:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                    //刪除資料
                    downloadTaskManager.delete(fileID);
                    delDownloadProgress(this.fileID);
                    setDownloadStatus(this.fileID, 0);
                    if(this.checkPopupWin())
                        setProgressViewHidden(popupWinView.findViewWithTag(this.fileID)); //隱藏
                    break;
                case 1001:
                case 1006:
                    //重設為下載中
                    setDownloadProgress(this.fileID, 0);
                    setDownloadStatus(this.fileID, 1);
                    if(this.checkPopupWin()) {
                        issueDownloadView.setVisibility(View.VISIBLE);
                        imgIssueDownload.setVisibility(View.GONE);
                        setProgressValueView(popupWinView.findViewWithTag(this.fileID), null, null);
                    }
                    break;
                default:
                    break;
            }
            //其他處理
            switch (type_code) {
                // Each listed code shows its string resource as the status text (when this file is
                // visible) and always as a long toast; other codes stay silent.
                case 1000:
                    if(this.checkPopupWin())
                        issueDownloadView.setText(R.string.download_unknow_err);
                    Toast.makeText(appContext, R.string.download_unknow_err, Toast.LENGTH_LONG).show();
                    break;
                case 1001:
                    if(this.checkPopupWin())
                        issueDownloadView.setText(R.string.network_err);
                    Toast.makeText(appContext, R.string.network_err, Toast.LENGTH_LONG).show();
                    break;
                case 1002:
                    if(this.checkPopupWin())
                        issueDownloadView.setText(R.string.storage_err);
                    Toast.makeText(appContext, R.string.storage_err, Toast.LENGTH_LONG).show();
                    break;
                case 1003:
                    if(this.checkPopupWin())
                        issueDownloadView.setText(R.string.decode_err);
                    Toast.makeText(appContext, R.string.decode_err, Toast.LENGTH_LONG).show();
                    break;
                case 1004:
                    if(this.checkPopupWin())
                        issueDownloadView.setText(R.string.unzip_err);
                    Toast.makeText(appContext, R.string.unzip_err, Toast.LENGTH_LONG).show();
                    break;
                case 1005:
                    if(this.checkPopupWin())
                        issueDownloadView.setText(R.string.download_limit_err);
                    Toast.makeText(appContext, R.string.download_limit_err, Toast.LENGTH_LONG).show();
                    break;
                case 1006:
                    if(this.checkPopupWin())
                        issueDownloadView.setText(R.string.download_retry_err);
                    Toast.makeText(appContext, R.string.download_retry_err, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 取得指定期數資料的線程,等待 token 刷新完成後向 API 取得資料
     */
    private class GetIssueDataByIdThread extends Thread {
        //目前查看的期數資料
        private String issueID = ""; //ID
        //event Handler
        private Handler handler;
        //Constructors
        public GetIssueDataByIdThread(String pIssueID) {
            // The Handler is built in the constructor, so it uses the Looper of the thread calling
            // showPopupWin, and handleMessage runs there rather than on this worker.
            this.issueID = pIssueID;
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The popup may have been closed during the wait; then nothing is loaded.
                    if (popupWin != null && viewPopup != null) {
                        //拉資料
                        apiDataCallBack = new ApiDataCallBack();
                        // The strong field keeps the callback reachable while ApiData holds only
                        // the weak reference.
                        apiDataCallBack_WeakReference = new WeakReference<>(apiDataCallBack);
                        apiData_Issue = new ApiData(nowActivity,null,apiDataCallBack_WeakReference);
                        apiData_Issue.LoadData(issueID);
                    }
                }
            };
        }
        //thread Run
        @Override
        public void run() {
            //refresh token
            while (BookApplication.RefreshUserToken && popupWin != null && viewPopup != null){
                // Polls every 500 ms while the token refresh flag is set; closing the popup also
                // ends the wait.
                try {
                    sleep(500);
                    Log.v(TAG,"waitting....RefreshUserToken");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The message is posted whichever condition ended the loop.
            handler.obtainMessage(0).sendToTarget();
        }
    }
    /**
     * 取得訂閱價錢並等待 cache 清理後刷新訂閱/付費狀態的線程
     */

    private class WaitingFilterCacheThread extends Thread {
        private String filter = "";
        private String issueID = ""; //ID
        //event Handler
        private Handler handler;
        //Constructor
        public WaitingFilterCacheThread(String pFilter,String pIssueID) {
            // The filter chooses the cache flag to wait on, and the issueID chooses the cached
            // JSON for refreshAccess.
            this.filter = pFilter;
            this.issueID = pIssueID;
            //Text Handler
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Message 0 only shows a toast; the thread keeps going and message 1 still
                    // arrives.
                    if (msg.what == 0) {
                        //取得訂閱價錢失敗
                        Toast.makeText(appContext, "獲取訂閱信息失敗", Toast.LENGTH_SHORT).show();
                    }
                    if (msg.what == 1) {
                        // Skipped once the popup is closed.
                        if(popupWin != null && viewPopup != null) {
                            ProgressBar pBar_Loading = viewPopup.findViewById(R.id.pbLoading);
                            View popContent = viewPopup.findViewById(R.id.layout_popup_content);
                            popContent.setVisibility(View.VISIBLE);
                            // Reveals the content and refreshes the buttons from the cached issue
                            // JSON; refreshAccess itself ignores an issue that is no longer shown.
                            pBar_Loading.setVisibility(View.GONE);
                            //付費按鈕刷新
                            refreshAccess(issueListDataHash.get(issueID),issueID);
                        }
                    }
                }
            };
        }
        //thread Run
        @Override
        public void run() {
            try {
                // Short pause before the price lookup.
                sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //訂閱查詢
            if(!BookApplication.getSubscriptionPrice()) {
                // The price lookup runs on this worker; a false result posts the failure message
                // but the wait continues.
                handler.obtainMessage(0).sendToTarget();
            }
            // Waits in 500 ms steps while the cache flag of the filter is set and the popup still
            // exists.
            while (filterCacheFlag(this.filter) && popupWin != null && viewPopup != null){
                try {
                    sleep(500);
                    Log.v(TAG,"waitting....filter:" + this.filter);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Always posted last, so the spinner is removed even after a failed price lookup.
            handler.obtainMessage(1).sendToTarget();
        }
    }
    /**
     * 從API取得期數資料後的UI更新
     */
    private class ApiDataCallBack implements ApiData.LoadApiDataCallBack {
        /**
         * Only getIssue does any work; the other callbacks are empty.
         */
        @Override
        public void refresh() {

        }
        @Override
        public void requestFinish() {

        }
        @Override
        public void setData(String json) {
        }
        @Override
        public void getIssue(String json) {
            try {
                // The issue sits under "data"; a response without it throws inside this try and is
                // only logged.
                JSONObject tmpObj = new JSONObject(json);
                JSONObject dataObj = tmpObj.optJSONObject("data");
                // The fetched issue is cached under its own issueID even if the popup has closed,
                // so a later showIssue draws it at once.
                String issueID = dataObj.optString("issueID");
                //新增數據暫存
                issueListDataHash.put(issueID,dataObj);
                //popupWin 顯示
                if (popupWin != null && viewPopup != null) {
                    // The popup may have closed while the request ran; then only the cache is
                    // updated.
                    ProgressBar pBar_Loading = viewPopup.findViewById(R.id.pbLoading);
                    //期數
                    View popContent = viewPopup.findViewById(R.id.layout_popup_content);
                    // Drawn with pFreeMember true so the controls stay hidden until the waiting
                    // thread calls refreshAccess; that thread gets an empty filter.
                    popContent.setVisibility(View.VISIBLE);
                    //隱藏loading
                    pBar_Loading.setVisibility(View.GONE);
                    //show new Value
                    showPopupWinDetail(viewPopup,issueID,dataObj,true);
                    //thread waitting cache filterID
                    new WaitingFilterCacheThread("",issueID).start();
                }
            } catch (Exception e) {
                // Parse or render failures are only logged and the spinner stays visible.
                e.printStackTrace();
            }
        }
        @Override
        public void error() {

        }
        @Override
        public void finish() {

        }
    }
}
