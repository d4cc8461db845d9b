/*
 * Shows the user's bookmarked articles in a grid whose column count fits the screen width. Rows
 * are read from the bookmark database on a worker thread and handed to the UI thread through a
 * Handler, which either creates the adapter or refreshes it. Each cell can be swiped left to
 * reveal edit and delete buttons, and a map of open article IDs is shared by the touch listener,
 * the bind code and the buttons so that recycled cells show the right state. A category picker
 * sets the filter used by every later query, and tapping a row opens the article in the reader and
 * sends a tracking event through GaTracker.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavan.util.DensityUtil;
import com.tordavan.util.ResConfig;

import eps.component.BookMarkCategoryLayout;

import hk.com.edigest.R;

import imagemanager.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

import modle.ArticleModle;
import modle.DBOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkList implements BookListInterface {

    private Activity nowActivity;
    private ImageManager imageManager;
    private BookReader bookReader;
    private DBOpenHelper bookmarkDB;
    private IssueDownloadDBOpenHelper issueDB;
    private BookDownload bookDownload;
    private BaseAdapter booklistAdapter;
    /**
     * Rows the grid currently shows. Reloads replace the whole list, and every listener finds its
     * row here by the position stored in the view's tag, so a tag is only meaningful for the list
     * it was bound against.
     */
    private ArrayList<JSONObject> bookListJson = new ArrayList<>();
    /**
     * Stays null until the picker is first opened; after that it holds the database categories
     * with "All" (id -1) and "Uncategorized" (id 0) placed at the front.
     */
    private ArrayList<JSONObject> bookmarkCategoryArr = null;
    private CategoryAdapter categoryAdapter = null;
    /**
     * -1 means no category filter; any other value, including 0 for uncategorized bookmarks, is
     * passed to the query as a filter.
     */
    private int nowCategoryId = -1;
    private String nowCategoryName = "請選擇分類";
    private DensityUtil duDensityUtil;
    private RelativeLayout activityLayout;
    private TextView categoryTextView;
    private View categoryBg;
    private ListView categoryListView;
    private GridView bookGridView;

    /**
     * Resting X of a cell's operation menu, measured on the first touch-down of any cell. While it
     * is still 0, getView leaves cell offsets alone.
     */
    private float operationMenuInitStartX = 0;
    /**
     * Distance a cell's content slides left to show its menu fully.
     */
    private int operationMenuWidth = 0;
    /**
     * Article IDs whose menu is open. Only the presence of a key is checked, and the value stored
     * is always 1.
     */
    private HashMap<String, Integer> showOperationMenuArr = new HashMap<>();

    /**
     * Looks up every view it needs by ID in the activity, so the activity's content view must
     * already be set. The column count uses integer division of the screen width by dip2px(300):
     * if getWidth gives 1080 and dip2px gives 900, the grid has 1 column.
     */
    public BookmarkList(Activity activity) {
        this.nowActivity = activity;
        imageManager = ImageManager.from(this.nowActivity.getApplicationContext(), "bookmark");
        bookReader = new BookReader(nowActivity);
        bookmarkDB = DBOpenHelper.getInstance(nowActivity);
        issueDB = new IssueDownloadDBOpenHelper(activity.getApplicationContext());
        activityLayout = (RelativeLayout) nowActivity.findViewById(R.id.activityLayout);
        categoryTextView = (TextView) nowActivity.findViewById(R.id.bookmark_category);
        categoryBg = nowActivity.findViewById(R.id.bookmark_category_bg);
        categoryListView = (ListView) nowActivity.findViewById(R.id.bookmark_category_list);
        bookGridView = (GridView) nowActivity.findViewById(R.id.bookGridView);
        // Frees the cover image of each cell as it goes to the scrap heap.
        bookGridView.setRecyclerListener(new RecyclerListener());
        duDensityUtil = new DensityUtil(nowActivity.getApplicationContext());
        bookGridView.setNumColumns(duDensityUtil.getWidth() / duDensityUtil.dip2px(300));

        categoryTextView.setText(nowCategoryName);
        categoryTextView.setOnClickListener(new BookmarkCategoryClick());
        bookDownload = new BookDownload(nowActivity, bookGridView);
    }

    /**
     * Returns at once; the grid changes later, when the worker's result reaches the handler.
     */
    public void setData() {
        new ListDataThread().start();
    }

    /**
     * Runs the query on the calling thread. The click handlers use this and then call
     * notifyDataSetChanged themselves.
     */
    private void setBookListData() {
        bookListJson = selectBookListData();
    }

    private ArrayList<JSONObject> selectBookListData() {
        // -1 turns into null so the query spans all categories; the article-type filter is always
        // null here.
        Integer categoryID = (nowCategoryId == -1) ? null : nowCategoryId;
        String[] articleType = null;
        return bookmarkDB.selectBookMark(articleType, categoryID);
    }

    /**
     * Cached child views of one cell, stored under R.id.tag_viewholder so they stay separate from
     * the plain tag that holds the row position.
     */
    private class ViewHolder {
        TextView articleKicker, bookKicker, artilceTitle, categoryName;
        TextView editButton, deleteButton;
        ImageView img;
        LinearLayout iconsList;
    }

    /**
     * Loads the download records and the bookmark rows off the UI thread, then posts the rows back
     * to be shown.
     */
    private class ListDataThread extends Thread {
        private Handler mHandler;


        /**
         * The Handler is built here, on the thread that calls setData, so handleMessage runs on
         * that thread's looper. Building it in run would throw, because the worker thread has no
         * looper.
         */
        public ListDataThread() {
            setHandler();
        }

        private void setHandler() {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The rows are swapped in here, just before the grid is told about them.
                    bookListJson = (ArrayList<JSONObject>) msg.obj;
                    // The first result attaches a new adapter; later results only notify the
                    // adapter, which reads the list that was just swapped in.
                    if (booklistAdapter == null) {
                        booklistAdapter = new BookListBaseAdapter();
                        bookGridView.setAdapter(booklistAdapter);
                    } else {
                        booklistAdapter.notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public void run() {
            // Download state is set up before the rows are posted, so it is ready when the cells
            // bind.
            bookDownload.initData(issueDB.selectAll());
            // handleMessage ignores the what code 1 and reads only obj.
            mHandler.obtainMessage(1, selectBookListData()).sendToTarget();
        }
    }

    private class RecyclerListener implements AbsListView.RecyclerListener {

        @Override
        public void onMovedToScrapHeap(View view) {
            // Every recycled cell is expected to contain R.id.image1. The manager entry is removed
            // by that ImageView's hashCode.
            ViewGroup viewGroup = (ViewGroup) view;
            ImageView imageView = (ImageView) viewGroup.findViewById(R.id.image1);
            imageManager.removeImage(imageView.hashCode());
        }
    }

    private class BookListBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bookListJson.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int nowIndex, View convertView, ViewGroup arg2) {
            ViewHolder viewHolder;
            View nowView = convertView;
            if (bookListJson.size() == 0) {
                return null;
            }

            // Listeners are attached only when a cell is inflated. They read the row from tags
            // that are rewritten on every bind, so a recycled cell's listeners follow its new row.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                nowView = View.inflate(nowActivity, R.layout.bookmark_gridview_cell, null);
                viewHolder.articleKicker = (TextView) nowView.findViewById(R.id.articleKicker);
                viewHolder.bookKicker = (TextView) nowView.findViewById(R.id.bookKicker);
                viewHolder.artilceTitle = (TextView) nowView.findViewById(R.id.articleTitle);
                viewHolder.categoryName = (TextView) nowView.findViewById(R.id.categoryName);
                viewHolder.deleteButton = (TextView) nowView.findViewById(R.id.bookmarkDelete);
                viewHolder.editButton = (TextView) nowView.findViewById(R.id.bookmarkEdit);
                viewHolder.img = (ImageView) nowView.findViewById(R.id.image1);
                viewHolder.iconsList = (LinearLayout) nowView.findViewById(R.id.iconsList);
                viewHolder.deleteButton.setOnClickListener(new BookmarkDelete());
                viewHolder.editButton.setOnClickListener(new BookmarkEdit());
                nowView.setOnClickListener(new BookCellClick());
                nowView.setOnTouchListener(new BookCellTouch());
                nowView.setTag(R.id.tag_viewholder, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.tag_viewholder);
            }
            // Icons are rebuilt on every bind: old ones are removed, then one square ImageView,
            // dip2px(20) on a side with a 5px left margin, is added for each URL in
            // articleData.icons.
            int iconHW = duDensityUtil.dip2px(20);
            viewHolder.iconsList.removeAllViews();
            LinearLayout.LayoutParams iconLP  = new LinearLayout.LayoutParams(iconHW, iconHW);
            iconLP.setMargins(5, 0, 0, 0);
            try {
                // getString and getJSONObject throw when a key is missing, which ends the bind
                // early and returns the cell with only the fields set so far. issueNo and
                // issueTitle are optional and default to "".
                JSONObject cellItem = bookListJson.get(nowIndex);
                String categoryName;
                String nowCover, articleKicker, articleTitle, kicker, articleNumber, filter;
                categoryName = cellItem.getString("categoryName");
                nowCover = cellItem.getString("thumb");
                JSONObject articleInfoJSON = cellItem.getJSONObject("articleData");
                kicker = articleInfoJSON.getString("kicker");
                articleTitle = articleInfoJSON.getString("articleTitle");
                articleNumber = articleInfoJSON.optString("issueNo", "");
                articleKicker = articleInfoJSON.optString("issueTitle", "");
                filter = articleInfoJSON.getString("filter");

                // The click, delete, edit and touch listeners read these position tags back.
                nowView.setTag(nowIndex);
                viewHolder.deleteButton.setTag(nowIndex);
                viewHolder.editButton.setTag(nowIndex);
                if (articleInfoJSON.has("icons") && articleInfoJSON.getJSONArray("icons").length() > 0) {
                    JSONArray iconArr = articleInfoJSON.getJSONArray("icons");
                    for (int i = 0; i < iconArr.length(); i++) {
                        ImageView iconImageView = new ImageView(nowActivity);
                        iconImageView.setLayoutParams(iconLP);
                        viewHolder.iconsList.addView(iconImageView);
                        imageManager.displayImage(iconImageView, iconArr.getString(i), iconHW, iconHW);
                    }

                }
                // Trial and ED issues show "Issue " plus issueNo, so issueNo "42" shows as "Issue
                // 42"; every other filter shows the issue title.
                if ((filter.contentEquals(ResConfig.issueType.Trial)) || (filter.contentEquals(ResConfig.issueType.ED))) {
                    viewHolder.bookKicker.setText("Issue " + articleNumber);
                }else {
                    viewHolder.bookKicker.setText(articleKicker);
                }

                // GONE removes an empty kicker from the layout so it takes no space.
                if (kicker.contentEquals("")) {
                    viewHolder.articleKicker.setVisibility(View.GONE);
                } else {
                    viewHolder.articleKicker.setVisibility(View.VISIBLE);
                    viewHolder.articleKicker.setText(kicker);
                }

                viewHolder.artilceTitle.setText(articleTitle);
                viewHolder.categoryName.setText(categoryName);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.img.getLayoutParams();
                // Clearing the bitmap and showing the placeholder stops a recycled cell from
                // keeping the previous row's cover until the new one is displayed. The cover is
                // requested at the ImageView's layout size.
                viewHolder.img.setImageBitmap(null);
                viewHolder.img.setBackgroundResource(R.drawable.cover_bg);
                imageManager.displayImage(viewHolder.img, nowCover, lp.width, lp.height, true);


                // restore the swipe state of recycled cells
                if (operationMenuInitStartX > 0) {
                    // Open cells shift left by the menu width. With width 200 and resting menu X
                    // 800, the content sits at -200 and the menu at 600; closed cells go back to 0
                    // and 800.
                    if (showOperationMenuArr.get(cellItem.getString("articleID")) != null) {
                        nowView.findViewById(R.id.bookmarkLayout).setX(-operationMenuWidth);
                        nowView.findViewById(R.id.bookmarkOperation).setX(operationMenuInitStartX - operationMenuWidth);
                    } else {
                        nowView.findViewById(R.id.bookmarkLayout).setX(0);
                        nowView.findViewById(R.id.bookmarkOperation).setX(operationMenuInitStartX);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return nowView;
        }

        @Override
        public boolean isEnabled(int postion) {
            return true;
        }
    }

    /**
     * Opens the tapped bookmark in the reader at its stored cellIndex. A row with an empty fileID
     * returns before reading or tracking.
     */
    private class BookCellClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                JSONObject tempJson = bookListJson.get(Integer.valueOf(v.getTag().toString()));
                String articleID;
                Integer articleIndex;
                articleID = tempJson.getString("articleID");
                articleIndex = tempJson.getInt("cellIndex");
                String fileName = tempJson.getJSONObject("articleData").getString("fileID");
                if (fileName == null || fileName.contentEquals("")) {
                    return;
                }
                bookReader.showBook(fileName, articleID, articleIndex);

                String issueID = tempJson.getJSONObject("articleData").getString("issueID");
                String articleNumber = tempJson.getJSONObject("articleData").getString("planID");
                String filter = tempJson.getJSONObject("articleData").getString("filter");
                String categoryName = tempJson.getString("categoryName");
                // The label is issueID/planID/filter/articleID/(cellIndex+1)/categoryName, so
                // cellIndex 0 is reported as 1.
                GaTracker.sendEvent("Bookmark", "View Bookmark", issueID + "/" + articleNumber + "/" + filter + "/" + articleID + "/" + (articleIndex + 1) + "/" + categoryName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Deletes the row's bookmark right away with no confirmation, closes its cell and reloads the
     * list on the UI thread.
     */
    private class BookmarkDelete implements View.OnClickListener {
        private String articleID = "";
        private ViewGroup itemViewGroup;

        @Override
        public void onClick(View v) {
            JSONObject tempJson = bookListJson.get(Integer.valueOf(v.getTag().toString()));
            articleID = tempJson.optString("articleID");
            if (articleID == null) return;
            // The button's grandparent is taken as the cell root holding bookmarkLayout and
            // bookmarkOperation, so this depends on how the cell layout is nested.
            itemViewGroup = (ViewGroup) v.getParent().getParent();
            bookmarkDB.deleteBookMark(articleID);
            // The cell is closed before the reload because the same view will then be bound to
            // another row.
            itemViewGroup.findViewById(R.id.bookmarkLayout).setX(0);
            itemViewGroup.findViewById(R.id.bookmarkOperation).setX(operationMenuInitStartX);
            showOperationMenuArr.remove(articleID);
            try {
                GaTracker.sendEvent("Navigation", "Button Tapped", "Delete");
                Integer articleIndex = tempJson.getInt("cellIndex");
                String issueID = tempJson.getJSONObject("articleData").getString("issueID");
                String articleNumber = tempJson.getJSONObject("articleData").getString("planID");
                String filter = tempJson.getJSONObject("articleData").getString("filter");
                String categoryName = tempJson.getString("categoryName");
                GaTracker.sendEvent("Bookmark", "Remove Bookmark", issueID + "/" + articleNumber + "/" + filter + "/" + articleID + "/" + (articleIndex + 1) + "/" + categoryName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reload runs synchronously here rather than through ListDataThread.
            setBookListData();
            booklistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the bookmark category layout over the activity layout for the tapped article. When
     * that layout calls finish, the cell is closed and the list is reloaded so the rows reflect
     * the edit.
     */
    private class BookmarkEdit implements View.OnClickListener {
        private JSONObject data;
        private ViewGroup itemViewGroup;
        private BookMarkCategoryLayout bookmarkCategoryLayout;
        private ArticleModle articleModle;

        @Override
        public void onClick(View v) {
            data = bookListJson.get(Integer.valueOf(v.getTag().toString()));
            try {
                // Each cell has its own BookmarkEdit, so these fields hold that cell's views, and
                // the finish callback acts on the cell captured at click time.
                itemViewGroup = (ViewGroup) v.getParent().getParent();
                articleModle = new ArticleModle(data.getJSONObject("articleData"));
                bookmarkCategoryLayout = new BookMarkCategoryLayout(nowActivity, activityLayout, articleModle, data.getInt("cellIndex"));
                bookmarkCategoryLayout.setBookMarkCallback(new BookMarkCategoryLayout.BookMarkCallback() {
                    @Override
                    public void finish() {
                        itemViewGroup.findViewById(R.id.bookmarkLayout).setX(0);
                        itemViewGroup.findViewById(R.id.bookmarkOperation).setX(operationMenuInitStartX);
                        showOperationMenuArr.remove(articleModle.getArticleID());
                        setBookListData();
                        booklistAdapter.notifyDataSetChanged();
                    }
                });
                GaTracker.sendEvent("Navigation", "Button Tapped", "Edit");
                String articleID = data.getString("articleID");
                Integer articleIndex = data.getInt("cellIndex");
                String issueID = data.getJSONObject("articleData").getString("issueID");
                String articleNumber = data.getJSONObject("articleData").getString("planID");
                String filter = data.getJSONObject("articleData").getString("filter");
                String categoryName = data.getString("categoryName");
                GaTracker.sendEvent("Bookmark", "Edit Bookmark", issueID + "/" + articleNumber + "/" + filter + "/" + articleID + "/" + (articleIndex + 1) + "/" + categoryName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    // swipe a cell left to reveal its edit/delete menu
    private class BookCellTouch implements View.OnTouchListener {
        /**
         * startX is the touch-down X; layoutStartX and operationStartX are where the two layers
         * sat at touch-down, open or closed; tempX is the clamped drag offset.
         */
        private float startX = 0, curX = 0, tempX = 0;
        private float layoutStartX, operationStartX;
        private boolean move = false;
        private String articleID;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    move = false;
                    startX = event.getX();
                    // Menu geometry is measured once, from the first cell touched, and used for
                    // all cells afterward.
                    if (operationMenuInitStartX == 0) {
                        operationMenuWidth = v.findViewById(R.id.bookmarkOperation).getWidth();
                        operationMenuInitStartX = v.findViewById(R.id.bookmarkOperation).getX();
                    }
                    articleID = bookListJson.get(Integer.valueOf(v.getTag().toString())).optString("articleID");
                    // The drag starts from the open position if this article's menu is already
                    // showing, so a right swipe can close it.
                    if (showOperationMenuArr.get(articleID) != null) {
                        layoutStartX = -operationMenuWidth;
                        operationStartX = operationMenuInitStartX - operationMenuWidth;
                    } else {
                        layoutStartX = 0;
                        operationStartX = operationMenuInitStartX;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    curX = event.getX();

                    // Moves of 10px or less count as a tap: move stays false, and ACTION_UP falls
                    // through to return false so the cell's click listener still runs.
                    if (Math.abs(curX - startX) > 10) {
                        move = true;
                        tempX = curX - startX;
                        // The content is clamped between 0 and minus the menu width. With width
                        // 200 and a closed start, a drag of -350 becomes -200; with an open start
                        // at -200, a drag of +50 leaves the content at -150.
                        if ((layoutStartX + tempX) > 0) tempX = -layoutStartX;
                        if ((layoutStartX + tempX) < -operationMenuWidth) {
                            tempX = -(float) operationMenuWidth - layoutStartX;
                        }

                        v.findViewById(R.id.bookmarkLayout).setX(layoutStartX + tempX);
                        v.findViewById(R.id.bookmarkOperation).setX(operationStartX + tempX);
                        // Keeps the grid from taking over the gesture as a scroll while the cell
                        // is dragged sideways.
                        bookGridView.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (move) {
                        // The cell snaps open once it is past a third of the menu width, using
                        // integer division: width 200 gives -66, so content at -70 opens and
                        // content at -60 closes.
                        if (v.findViewById(R.id.bookmarkLayout).getX() < (-operationMenuWidth / 3)) {
                            v.findViewById(R.id.bookmarkLayout).setX(-operationMenuWidth);
                            v.findViewById(R.id.bookmarkOperation).setX(operationMenuInitStartX - operationMenuWidth);

                            showOperationMenuArr.put(articleID, 1);
                        } else {
                            v.findViewById(R.id.bookmarkLayout).setX(0);
                            v.findViewById(R.id.bookmarkOperation).setX(operationMenuInitStartX);
                            if (showOperationMenuArr.get(articleID) != null) {
                                showOperationMenuArr.remove(articleID);
                            }

                        }
                        // Consuming the up event after a drag keeps a swipe from also counting as
                        // a row tap.
                        return true;
                    }
                    break;
                default:
                    break;
            }

            // Events not consumed here go on to the view's own handling, which is what delivers
            // clicks.
            return false;
        }
    }

    /**
     * Builds rows as plain padded black TextViews in code. The row whose id equals nowCategoryId
     * gets a translucent black background (alpha 30), and the others get a transparent one.
     */
    private class CategoryAdapter extends BaseAdapter {
        private JSONObject data;

        @Override
        public int getCount() {
            // bookmarkCategoryArr is filled before this adapter is created, so it is not null
            // here.
            return bookmarkCategoryArr.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup viewGroup) {
            View v;
            if (convertView == null) {
                TextView textView = new TextView(nowActivity);
                textView.setPadding(20, 20, 20, 20);
                textView.setTextColor(nowActivity.getResources().getColor(android.R.color.black));
                v = textView;
            } else {
                v = convertView;
            }

            data = bookmarkCategoryArr.get(index);
            try {
                ((TextView) v).setText(data.getString("name"));
                if (data.getInt("id") == nowCategoryId) {
                    v.setBackgroundColor(Color.argb(30, 0, 0, 0));
                } else {
                    v.setBackgroundColor(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return v;
        }
    }

    /**
     * Applies the chosen category: updates the label, hides the picker, closes every open menu
     * because the rows change, and reloads the list on the UI thread.
     */
    private class CategoryListViewItemClick implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            try {
                nowCategoryId = bookmarkCategoryArr.get(index).getInt("id");
                nowCategoryName = bookmarkCategoryArr.get(index).getString("name");
                categoryTextView.setText(nowCategoryName);
                categoryBg.setVisibility(View.GONE);
                categoryListView.setVisibility(View.GONE);
                showOperationMenuArr.clear();
                setBookListData();
                booklistAdapter.notifyDataSetChanged();
                GaTracker.sendEvent("Bookmark", "Category Filter Tapped", nowCategoryName);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


    }

    /**
     * Shows the picker and reads the categories from the database again on each open, placing
     * "All" (-1) and "Uncategorized" (0) first, so new categories appear.
     */
    private class BookmarkCategoryClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            categoryBg.setVisibility(View.VISIBLE);
            categoryListView.setVisibility(View.VISIBLE);
            bookmarkCategoryArr = bookmarkDB.selectBookMarkCategory();
            JSONObject allObj = new JSONObject();
            try {
                allObj.put("id", -1);
                allObj.put("name", "All");
                bookmarkCategoryArr.add(0, allObj);
                JSONObject noCategory = new JSONObject();
                noCategory.put("id", 0);
                noCategory.put("name", "Uncategorized");
                bookmarkCategoryArr.add(1, noCategory);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The first open wires the listeners and the adapter. Later opens only notify, because
            // the adapter reads the field that was just replaced.
            if (categoryAdapter == null) {
                // Tapping the dimmed background closes the picker and leaves the filter unchanged.
                categoryBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        categoryBg.setVisibility(View.GONE);
                        categoryListView.setVisibility(View.GONE);
                    }
                });
                categoryListView.setOnItemClickListener(new CategoryListViewItemClick());
                categoryAdapter = new CategoryAdapter();
                categoryListView.setAdapter(categoryAdapter);
            } else {
                categoryAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void handerReaderClick(Bundle bundle) {
        // Reader clicks are passed on to the download handler.
        bookDownload.readerClick(bundle);
    }

    @Override
    public void headerBannerClick(String url) {

    }
}
