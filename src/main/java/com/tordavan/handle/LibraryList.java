/*
 * Shows the downloaded issues as a grid of cover thumbnails and manages selecting them for
 * removal. The constructor sizes the cells, starts a background load of downloaded issues from the
 * issue database through BookDownload, and registers a broadcast receiver. Each finished load or
 * matching broadcast replaces bookListJson and installs a fresh adapter. A tap on a cell either
 * opens the issue or, while removeStatus is set, toggles it in RemoveItems; the select-all,
 * analytics and top-bar button methods read that map. unregisterRec must be called to undo the
 * receiver registration.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tordavan.util.DensityUtil;
import com.tordavan.util.ResConfig;

import hk.com.edigest.R;

import imagemanager.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import modle.DBOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryList implements BookListInterface {
    private ArrayList<JSONObject> bookListJson = new ArrayList<>();
    private Context appContext;
    private Activity nowActivity;
    private DensityUtil dUtil;
    private BaseAdapter booklistAdapter;
    /**
     * Issues picked for removal, keyed by issueID with the issue title as value; emptied on each
     * setData and read by getRemoveItems and sendRemoveIssueToGA.
     */
    private HashMap<String, String> RemoveItems = new HashMap<String, String>();
    /**
     * When true, cell taps toggle removal selection instead of opening the issue; set only through
     * setRemoveStatus.
     */
    private boolean removeStatus = false;
    /**
     * fileIDs already handled by the broadcast receiver, so repeat broadcasts for the same file do
     * not reload the list; it is never cleared.
     */
    private ArrayList<String> downloadedBookList = new ArrayList<>();
    /**
     * Grid column count: 4 by default, 3 when the resourceVersion string is "1".
     */
    private int ListPerLineItemSize = 4;
    private IssueDownloadDBOpenHelper issueDB;
    private ImageManager imageManager;
    private int cellImgWidth = 0;
    private int cellImgHeight = 0;
    private BookDownload bookDownload;
    private GridView bookGridView;
    private BCReceiver rec;

    public LibraryList(Activity activity) {
        nowActivity = activity;
        appContext = nowActivity.getApplicationContext();
        issueDB = new IssueDownloadDBOpenHelper(appContext);
        imageManager = ImageManager.from(appContext, "Library");
        bookGridView = (GridView) nowActivity.findViewById(R.id.gvBook);
        bookDownload = new BookDownload(nowActivity, bookGridView);
        // When a cell scrolls off and goes to the scrap heap, its cover ImageView's hashCode is
        // handed to imageManager.removeImage, since that same view object will be reused for
        // another issue.
        bookGridView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ViewGroup vg = (ViewGroup) view;
                ImageView iv = (ImageView) vg.findViewById(R.id.image1);

                imageManager.removeImage(iv.hashCode());
            }
        });
        dUtil = new DensityUtil(appContext);
        if (appContext.getResources().getString(R.string.resourceVersion).contentEquals("1"))
            ListPerLineItemSize = 3;
        // Each cell image gets an equal share of the screen width minus 30dp, using integer
        // division. Example: a 1080px screen with 4 columns gives 1080 / 4 = 270, and if 30dp
        // converts to 90px the width is 180px; the height divides that by the cover aspect ratio
        // from ResConfig and truncates to int.
        cellImgWidth = dUtil.getWidth() / ListPerLineItemSize - dUtil.dip2px(30);
        cellImgHeight = (int) (cellImgWidth / ResConfig.imgScale.BookCoverImg);
        bookGridView.setNumColumns(ListPerLineItemSize);

        // Loads on a background thread; the grid has no adapter until the result is posted back.
        setData();
        rec = new BCReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ResConfig.other.BroadCastFilter);
        // Registered on the application context, so it stays registered after the activity ends
        // until unregisterRec is called.
        appContext.registerReceiver(rec, intentFilter);
    }

    public void setData(){
        // Clears removal selections before reloading, so a selection never carries over into the
        // new list.
        RemoveItems.clear();
        ListDownloadData listDownloadData = new ListDownloadData();
        listDownloadData.start();

    }

    public ArrayList<JSONObject> getData(){
        // Returns the live list reference; each completed load assigns a new list, so a reference
        // kept by a caller goes stale.
        return bookListJson;
    }

    /**
     * Reads the issue table off the UI thread and posts the downloaded-issue list back to a
     * Handler, which updates the grid.
     */
    private class ListDownloadData extends Thread {
        private Handler mHandler;

        public ListDownloadData() {
            setHandler();
        }

        private void setHandler() {
            // Handler() binds to the Looper of the thread running this constructor, which is the
            // thread calling setData, so setData must run on the UI thread for handleMessage to be
            // allowed to touch the views.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    bookListJson = (ArrayList<JSONObject>) msg.obj;
                    booklistAdapter = new BookListBaseAdapter();
                    bookGridView.setAdapter(booklistAdapter);
                }
            };
        }

        @Override
        public void run() {

            bookDownload.initData(issueDB.selectAll());
            ArrayList<JSONObject> downloaded = bookDownload.getDownloadedIssue();
            // Hands the list to the handler's thread; handleMessage reads only msg.obj and ignores
            // the what value 1.
            mHandler.obtainMessage(1, downloaded).sendToTarget();
        }
    }

    public void unregisterRec(){
        // Android throws IllegalArgumentException for a receiver that is not registered, for
        // example on a second call; that is caught and logged here.
        try {
            if (appContext != null && rec != null) {
                appContext.unregisterReceiver(rec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main thread when the configured broadcast arrives, rereading the issue table
     * synchronously and rebuilding the adapter.
     */
    private class BCReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(ResConfig.other.BroadCastFilter)) {
                try {
                    String fileID = intent.getStringExtra("fileID");
                    // Only the first broadcast per fileID triggers a reload; later ones with the
                    // same fileID, including null, are ignored.
                    if (!downloadedBookList.contains(fileID)) {
                        downloadedBookList.add(fileID);

                        bookDownload.initData(issueDB.selectAll());
                        bookListJson = bookDownload.getDownloadedIssue();

                        booklistAdapter = new BookListBaseAdapter();
                        bookGridView.setAdapter(booklistAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void headerBannerClick(String url){

    }

    @Override
    public void handerReaderClick(Bundle bundle){
        bookDownload.readerClick(bundle);
    }

    /**
     * Serves bookListJson to the grid; each call reads the field, so the adapter follows whatever
     * list was assigned last.
     */
    private class BookListBaseAdapter extends BaseAdapter {

        public BookListBaseAdapter() {
        }

        @Override
        public int getCount() {
            return bookListJson.size();
        }

        @Override
        public Object getItem(int position) {
            if (bookListJson.size() != 0)
                return bookListJson.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // With an empty list getCount is 0, so this branch only guards direct calls; it
            // returns the given view unchanged.
            if (bookListJson.size() == 0)
                return view;

            ViewHolder holder;
            // New cells get a click listener, a fixed image size and a ViewHolder under
            // tag_viewholder; recycled cells keep all three.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(nowActivity, R.layout.library_gridview_cell, null);
                view.setOnClickListener(new BookCellClick());

                holder.img = (ImageView) view.findViewById(R.id.image1);
                holder.removeIcon = (ImageView) view.findViewById(R.id.remove_icon);

                holder.img.getLayoutParams().width = cellImgWidth;
                holder.img.getLayoutParams().height = cellImgHeight;
                view.setTag(R.id.tag_viewholder, holder);
            } else {
                holder = (ViewHolder) view.getTag(R.id.tag_viewholder);
            }
            try {
                // Clears the previous cover so a recycled cell shows the placeholder background
                // until the new image loads.
                holder.img.setImageBitmap(null);
                holder.img.setBackgroundResource(R.drawable.cover_bg);

                JSONObject issue = bookListJson.get(position);

                String fileID = issue.getString("portraitCover");
                String issueID = issue.getString("issueID");
                String issueTitle = issue.getString("issueTitle");

                // The remove icon follows RemoveItems, so a recycled cell shows the selection
                // state of its new issue.
                if (RemoveItems.containsKey(issueID))
                    holder.removeIcon.setVisibility(View.VISIBLE);
                else
                    holder.removeIcon.setVisibility(View.GONE);

                // The unkeyed tag holds issueID and tag_title holds the title; BookCellClick reads
                // both, and keyed tags do not overwrite the unkeyed one.
                view.setTag(issueID);
                view.setTag(R.id.tag_title, issueTitle);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.img
                        .getLayoutParams();
                // The thumbnail is requested at the cell's width with height 0, then displayed
                // into the width and height set above.
                String url = imageManager.getThumbImgUrl(fileID, lp.width, 0);

                imageManager.displayImage(holder.img, url, lp.width, lp.height, true);

            } catch (Exception e) {
                // A missing JSON key is logged and the cell is returned with its cleared image.
                e.printStackTrace();
            }
            return view;
        }
    }

    private class ViewHolder {
        ImageView img;
        ImageView removeIcon;
    }

    /**
     * Reads the issueID and title stored on the cell by getView; an empty issueID is ignored.
     */
    private class BookCellClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String issueID = (String) v.getTag();

            String title = (String) v.getTag(R.id.tag_title);
            if (issueID.contentEquals(""))
                return;

            // In removal mode a tap toggles the issue in RemoveItems and its icon, then refreshes
            // the delete and select-all buttons; outside it the issue is opened.
            if (removeStatus) {
                ImageView removeIcon = (ImageView) v.findViewById(R.id.remove_icon);

                if (RemoveItems.containsKey(issueID)) {
                    removeIcon.setVisibility(View.GONE);
                    RemoveItems.remove(issueID);
                } else {
                    RemoveItems.put(issueID, title);
                    removeIcon.setVisibility(View.VISIBLE);
                }

                if (RemoveItems.size() > 0)
                    hasRemoveItem(true);
                else
                    hasRemoveItem(false);

                // Select-all shows its deselect state when every listed issue is selected, e.g. 5
                // of 5; 4 of 5 switches it back.
                if ( RemoveItems.size() == bookListJson.size() ) {
                    setSelAllButton(true);
                }else{
                    setSelAllButton(false);
                }

            } else {
                bookDownload.showIssue(issueID);
            }
        }
    }

    /**
     * Select All Feature
     */

    public void setRemoveAll(boolean isSelAll) {
        // Marks or unmarks every issue in the current list, updates the top-bar buttons and
        // redraws the grid; booklistAdapter must already exist, so the first data load has to have
        // finished.
        if (isSelAll)
            setSelAllButton(true);
        else
            setSelAllButton(false);

        try {
            for (int i = 0; i < bookListJson.size(); i++) {
                JSONObject book = bookListJson.get(i);
                String issueID = book.getString("issueID");
                String title = book.getString("issueTitle");

                if (isSelAll) {
                    RemoveItems.put(issueID, title);
                } else {
                    if (RemoveItems.containsKey(issueID))
                        RemoveItems.remove(issueID);
                }
            }

            // Selecting all over an empty list leaves the delete button untouched; deselecting
            // always updates it.
            if (isSelAll) {
                if (RemoveItems.size() > 0)
                    hasRemoveItem(isSelAll);
            } else
                hasRemoveItem(isSelAll);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when a JSONException stopped the loop early, so cells show whatever was marked
        // before the failure.
        booklistAdapter.notifyDataSetChanged();
    }

    /**
     * Records state in the select-all button's tag, "0" after all are selected and "1" otherwise,
     * along with the matching image.
     */
    public void setSelAllButton(boolean isSelAll) {
        ImageView btnCancel = (ImageView) nowActivity.findViewById(R.id.imgBtnDeselect_All);
        if (isSelAll) {
            btnCancel.setTag("0");
            btnCancel.setImageResource(R.drawable.top_bar_btn_deselect_all);
        } else {
            btnCancel.setTag("1");
            btnCancel.setImageResource(R.drawable.top_bar_btn_select_all);
        }
    }

    public void setRemoveStatus(boolean bool) {
        removeStatus = bool;
    }

    public HashMap<String, String> getRemoveItems() {
        // Returns the live map, so changes made by the caller affect the grid's selection state.
        return RemoveItems;
    }

    /**
     * Sends one analytics event listing selected issues as id_title pairs joined by commas, e.g.
     * {A: Spring, B: Summer} gives "A_Spring,B_Summer" in HashMap iteration order; an empty
     * selection sends an empty string.
     */
    public void sendRemoveIssueToGA() {
        String idTitlePair = "";

        Iterator<Entry<String, String>> it = RemoveItems.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, String> pairs = it.next();
            String id = pairs.getKey();
            String title = pairs.getValue();

            if (idTitlePair.contentEquals(""))
                idTitlePair = id + "_" + title;
            else
                idTitlePair += "," + id + "_" + title;
        }
        GaTracker.sendEvent("Bookshelf", "Issues Removed", idTitlePair);
    }

    public void hasRemoveItem(boolean bool) {
        ImageView btnDone = (ImageView) nowActivity.findViewById(R.id.imgBtnDelete);
        if (bool) {
            btnDone.setImageResource(R.drawable.top_bar_btn_del_all);
        } else {
            btnDone.setImageResource(R.drawable.top_bar_btn_del_all);
        }
    }

    /**
     * DB Handle
     */

    /**
     * 用IssueID, 來取得在issueDB下載的fileID
     */
    public String[] searchFileIdByIssueId(String issueID) {
        // Returns null when the issue is not in the database or its bookData array is missing; a
        // non-object entry stops the loop and leaves the remaining slots null, and entries without
        // fileID give an empty string.
        String[] arr = null;
        JSONArray array = null;
        JSONObject json = issueDB.find(issueID);
        if (json != null) {
            try {
                array = json.optJSONArray("bookData");
                arr = new String[array.length()];
                for (int i = 0; i < array.length(); i++)
                    arr[i] = array.getJSONObject(i).optString("fileID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    public void deleteIssue(String issueID) {
        issueDB.delete(issueID);
    }

    /**
     * 將指定的document 的書籤都刪除
     */
    public void deleteBookmark(JSONObject obj) {
        // Needs a non-empty filepath; a null object, a missing key or an empty path deletes
        // nothing.
        if (obj == null)
            return;

        String fileName = "";
        try {
            fileName = obj.getString("filepath");

            if (fileName == null || fileName.isEmpty())
                return;

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Bookmarks are deleted through a separate DBOpenHelper, matched by the unzip directory
        // path.
        new DBOpenHelper(appContext).deleteBookMarkByUnZipDirPath(fileName);
    }
}
