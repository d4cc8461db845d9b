/*
 * Shows a page of issues as a grid built on a list view, where each list row is a LinearLayout
 * holding a fixed number of cover cells. The constructor wires the grid's refresh and recycling
 * hooks and starts the first load through ApiData. ApiData reports back through ApiDataCallBack:
 * setData sorts and tags the issue JSON, and finish splits it into rows and redraws. The adapter
 * reads only the row array, which showList replaces. Tapping a cell or the header banner hands the
 * issue ID to BookDownload.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavan.BookApplication;
import com.tordavan.util.DensityUtil;
import com.tordavan.util.ResConfig;
import com.tordavan.view.ExtListGridView;

import hk.com.edigest.R;

import imagemanager.ImageManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookList implements BookListInterface{
	
	private Activity nowActivity;
	private BaseAdapter issueListAdapter;
    private JSONArray issueListData = new JSONArray();
	private DensityUtil duDensityUtil;
	private ExtListGridView listGridViewLayout;
	private BookDownload bookDownload;
	private ApiDataCallBack apiDataCallBack;
	private ApiData apiData ;
	private int ListPerLineItemSize = 4;
	private WeakReference<ApiData.LoadApiDataCallBack> apiDataCallBack_WeakReference;
	private ImageManager imageManager;
	private JSONArray nowDataForAdapterArray = new JSONArray();
	private String pageType_2 = "";
	private Context appContext ;
	
	private String issueType_Trial = ResConfig.issueType.Trial;
	private String issueType_ED = ResConfig.issueType.ED;
	private String issueType_Special = ResConfig.issueType.Special;
	
	private int cellWidth = 0;
	private int cellHeight = 0;
	
	public BookList(Activity nowActivity,String pageType, LinearLayout enhancedCoverLayout) {
		this.nowActivity = nowActivity;	
		this.pageType_2 = pageType;
		
		appContext =  nowActivity.getApplicationContext();	
		
		// ---------------- apiData -------------------------
		apiDataCallBack = new ApiDataCallBack();
		// ApiData receives only a weak reference to the callback, so the apiDataCallBack field is
		// the strong reference that keeps it from being garbage collected while this BookList
		// lives.
		apiDataCallBack_WeakReference =new WeakReference<ApiData.LoadApiDataCallBack>(apiDataCallBack);
		apiData = new ApiData(appContext,pageType_2,apiDataCallBack_WeakReference);
		
		//-----------------imageManager------------------------
		imageManager = ImageManager.from(appContext.getApplicationContext(),pageType_2);
		
		//-----------------listGridView------------------------
		listGridViewLayout = (ExtListGridView)this.nowActivity.findViewById(R.id.listGridView);
		// Pull-to-refresh reloads with the refresh flag set and passes the page type's current
		// clean-cache flag.
		listGridViewLayout.setOnRefreshListener(new ExtListGridView.OnRefreshListener() {	 
             @Override
             public void onRefresh() {
             	apiData.LoadData(true,getPageTypeCleanCache());
             }
         });   
		listGridViewLayout.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
            	// A row view is a LinearLayout of cells. For each cell, removeImage is called with
            	// the hash code of that cell's ImageView, which is the same view object later
            	// passed to displayImage when the row is reused.
            	ViewGroup vg=(ViewGroup)view;
        		int vg_count = vg.getChildCount() ;
        		for(int i=0;i< vg_count ;i++){
        			ImageView img1 = (ImageView)vg.getChildAt(i).findViewById(R.id.image1);
       				imageManager.removeImage(img1.hashCode());
        		};
            }
        });	
		listGridViewLayout.addHeaderView(enhancedCoverLayout);		
		issueListAdapter = new ListBaseAdapter();
		listGridViewLayout.setAdapter(issueListAdapter);

		//------------------BookDownload-----------------------
		bookDownload = new BookDownload(this.nowActivity,listGridViewLayout);
		
		//------------------判斷螢幕尺寸-----------------
		duDensityUtil = new DensityUtil(appContext);	
		Resources res = appContext.getResources();
		String isTablet = res.getString(R.string.resourceVersion);	
		// The resourceVersion string equal to "1" lowers the grid from four cells per row to
		// three.
		if(isTablet.contentEquals("1")){
			ListPerLineItemSize = 3;
		}
        // Integer math. For example, with a width of 1080 px, 4 cells per row and dip2px(30)
        // returning 90, the cell is 1080/4 - 90 = 180 px wide. The height divides that width by
        // the cover ratio and truncates.
        int width = duDensityUtil.getWidth() / ListPerLineItemSize - duDensityUtil.dip2px(30);
		cellWidth = width ;
		cellHeight = (int)(cellWidth / ResConfig.imgScale.BookCoverImg);
		
		// --------- 第一次呼叫ApiLoadData ---------
		ViewVisibility.showPageLoading(this.nowActivity);
        // When BookApplication.RefreshUserToken is set, the first load never cleans the cache.
        // Otherwise it follows the page type's flag.
        boolean isRefreshUserToken = BookApplication.RefreshUserToken;
        boolean isCleanCache = (isRefreshUserToken) ? false : getPageTypeCleanCache();
		apiData.LoadData(false,isCleanCache);	
		// If the clean-cache flag is set, the grid's refresh is also triggered, so a second,
		// refreshing load follows the first.
		if(getPageTypeCleanCache()){
			listGridViewLayout.onRefresh();
		}	
	}
	
	// Cache-clean flag of the current page type
	private boolean getPageTypeCleanCache(){
		// Any page type other than Weekly uses the Special flag.
		if(this.pageType_2.contentEquals(ResConfig.pageType.Weekly)){
			return BookApplication.Weekly_cleanCache;
		}else{
			return BookApplication.Special_cleanCache;
		}
	}
	 
	
 
	// ------------------- ApiLoadData CallBack -----------------
	 private class ApiDataCallBack implements ApiData.LoadApiDataCallBack{
		 
		@Override
		public void setData(String jsonData) {
			// A null payload leaves the current list untouched.
			if(jsonData == null){
				return;
			}
			// ------- setData -------
			String getData = jsonData;
           
            // Issues are bucketed by their filter value. An issue whose filter matches none of the
            // three types is dropped.
            JSONArray position_Trial = new JSONArray();
            JSONArray position_ED = new JSONArray();
            JSONArray position_Special = new JSONArray();
    		
            try {
				JSONArray tmpJsonArray = new JSONArray(getData);
				// An empty array also leaves the previous list and BookDownload data in place.
				if(tmpJsonArray.length()>0){
					//1分類
					//2時間
		            Date  now_Date = new Date();
					for( int i=0; i< tmpJsonArray.length();i++){
	                    JSONObject tmpJsonObject = tmpJsonArray.getJSONObject(i);
	                    if (tmpJsonObject.getString("filter").contentEquals(issueType_Trial)){//免費連結
	                    	position_Trial.put(tmpJsonObject);
	                    }
	                    if (tmpJsonObject.getString("filter").contentEquals(issueType_ED)){//ED連結
	                    	position_ED.put(tmpJsonObject);
	                    }
	                    if (tmpJsonObject.getString("filter").contentEquals(issueType_Special)){//特別書連結
	                    	position_Special.put(tmpJsonObject);
	                    }
	                }
                    //顯示Free位置,ED位置,特刊位置
                    JSONArray issueListData = new JSONArray();
                    
                    // Only the first Trial entry is shown, and it is always tagged Free.
                    if(position_Trial.length()>0){
                        JSONObject tmJSONObject = (JSONObject)position_Trial.get(0);
                        tmJSONObject.put("showStatus", "Free");
                        issueListData.put(position_Trial.get(0));
                    }
                    // Every ED entry is shown, but only the first can be tagged New, when
                    // ResConfig.getDateDifferent against now is below 7.
                    if(position_ED.length()>0){
                        String publicationDate_ED = position_ED.getJSONObject(0).getString("publicationDate");
                        // The date is parsed with the device's default locale. A publicationDate
                        // that doesn't match the pattern throws, and the catch below abandons the
                        // whole update.
                        SimpleDateFormat dateFormat_ED = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date publicationDateParse_ED = dateFormat_ED.parse(publicationDate_ED);
                        int dateDifferent_ED = ResConfig.getDateDifferent(publicationDateParse_ED,now_Date);
                        if(dateDifferent_ED < 7){
                            JSONObject tmJSONObject = (JSONObject)position_ED.get(0);
                            tmJSONObject.put("showStatus", "New");
                        }
                        for( int i=0; i< position_ED.length();i++){
                            issueListData.put(position_ED.get(i));
                        }
                    }
                    if(position_Special.length()>0){
                        //抓出日期判斷new status
                        //抓出特刊Price判斷free status
                        for( int i=0; i< position_Special.length();i++){
                            String publicationDate_Special = position_Special.getJSONObject(i).getString("publicationDate");
                            SimpleDateFormat dateFormat_Special = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date publicationDateParse_Special = dateFormat_Special.parse(publicationDate_Special);
                            String price_Special = position_Special.getJSONObject(i).getString("price");
                            int dateDifferent_Special = ResConfig.getDateDifferent(publicationDateParse_Special,now_Date);
                            if(dateDifferent_Special < 7){
                                JSONObject tmJSONObject = (JSONObject)position_Special.get(i);//new
                                tmJSONObject.put("showStatus", "New");
                            }else if (price_Special.contentEquals("0")){
                                JSONObject tmJSONObject = (JSONObject)position_Special.get(i);//free
                                tmJSONObject.put("showStatus", "Free");
                            }
                            issueListData.put(position_Special.get(i));
                        }
                    }
                    // ------- bookDownload SetData for downFunction -------
                    BookList.this.issueListData = issueListData;
                    bookDownload.initData(issueListData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			
			
		}
		
		 
		@Override
		public void finish() {
			// setData alone never redraws the grid. The rows are rebuilt from issueListData only
			// here.
			ViewVisibility.hidePageLoading(nowActivity);			
			showList();
		}
 
		@Override
		public void refresh() {
			listGridViewLayout.onRefreshComplete();
			ViewVisibility.hidePageLoading(nowActivity);
		}
		
		@Override
		public void error() {
			ViewVisibility.hidePageLoading(nowActivity);
			listGridViewLayout.onRefreshComplete();
		}

		@Override
		public void getIssue(String issueID) {			
		}
		 
		@Override
		public void requestFinish() {
			// When the page's clean-cache flag is set, the refresh indicator is left running here,
			// and refresh or error ends it instead.
			if(getPageTypeCleanCache() == false){
				listGridViewLayout.onRefreshComplete();
			}			
		}		
	 }
	
	 
	//--------------動態顯示GridView ----------------------------
	private void showList(){

		try {
			// If grouping throws, the previous row data stays, but the adapter is still notified.
			nowDataForAdapterArray = setAdapterData(issueListData,ListPerLineItemSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		issueListAdapter.notifyDataSetChanged();
	}	
	
	/**
	 * Per-cell views kept so a recycled row can be rebound without findViewById.
	 */
	private class ViewHolder {
		TextView txtStatus;
		View cellView;
		ImageView img;
	};


	private class ListBaseAdapter extends BaseAdapter{	 
		@Override
		public int getCount() {			 
			// Counts rows, not issues. For example, 10 issues at 4 per row give 3.
			return nowDataForAdapterArray.length();
		}
		@Override
		public Object getItem(int position) {
			// Returns null for every position, so callers must not rely on getItem.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// 動態產生的 view 集合
			ViewHolder[] viewHolders = new ViewHolder[ListPerLineItemSize];
			// 取得所需的 JSON Objects陣列
			JSONArray displayJson = null;
			try {			
				displayJson = nowDataForAdapterArray.getJSONArray(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 如果沒有 convertView，需動態產生
			View itemView;
			// Every cell shares one LayoutParams with weight 1, so any leftover row width is split
			// equally among the cells.
			if (convertView == null) {
				itemView = new LinearLayout(nowActivity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);//WRAP_CONTENT 
				
				// 新增元素
				for (int i = 0; i < ListPerLineItemSize; i++) {
					// 初始化 ViewHolder
					ViewHolder viewHolder = new ViewHolder();
					// 取得 view cell
					viewHolder.cellView = View.inflate(nowActivity,
							R.layout.listgridview_cell, null);
					
					viewHolder.cellView.setLayoutParams(lp);						
					viewHolder.cellView.setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							// The tag holds the bound issueID, or "" for padding cells and cells
							// whose binding failed. Those clicks are ignored.
							String issueID = (String)v.getTag();
							
							if(issueID.contentEquals("")){
								return;
							}
							bookDownload.showIssue(issueID);
						}
					});
					// The cell container is 20 dp taller than the cover image and exactly as wide.
					viewHolder.cellView.findViewById(R.id.cellLayout).getLayoutParams().height = cellHeight + duDensityUtil.dip2px(20);
					viewHolder.cellView.findViewById(R.id.cellLayout).getLayoutParams().width = cellWidth;
					
					// 抓取自動產生的元素
					viewHolder.txtStatus = (TextView) viewHolder.cellView.findViewById(R.id.txtStatus);
					viewHolder.img = (ImageView) viewHolder.cellView.findViewById(R.id.image1);
					viewHolder.img.getLayoutParams().width = cellWidth;
					viewHolder.img.getLayoutParams().height = cellHeight;										
					((LinearLayout) itemView).addView(viewHolder.cellView);
					viewHolders[i] = viewHolder;
				}				 
				
				((LinearLayout) itemView).setTag(viewHolders);				
			} else {
				itemView = convertView;
				// The ViewHolder array stored as the tag when the row was built has
				// ListPerLineItemSize entries.
				viewHolders = (ViewHolder[]) convertView.getTag();
			}
			int num = 0;
				// Binds one slot per issue in this row. The slot index matches the issue's index
				// within the row.
				for (num = 0; num < displayJson.length(); num++) {
					ViewHolder viewHolder = viewHolders[num];
				try{

					// The badge is hidden first because a recycled cell may still show a previous
					// issue's status.
					viewHolder.txtStatus.setVisibility(View.GONE);
					if(displayJson.getJSONObject(num).has("showStatus")){
						String showStatus = displayJson.getJSONObject(num).getString("showStatus");

						if(showStatus.contentEquals("Free")){
							viewHolder.txtStatus.setVisibility(View.VISIBLE);
							viewHolder.txtStatus.setText(R.string.freeIssue);
						}else if(showStatus.contentEquals("New")){
							viewHolder.txtStatus.setVisibility(View.VISIBLE);
							viewHolder.txtStatus.setText(R.string.newIssue);
						}
					}

					// The old cover and tag are cleared before any key is read, so a cell whose
					// binding throws shows only the placeholder background and ignores clicks.
					viewHolder.img.setImageBitmap(null);
					viewHolder.img.setBackgroundResource(R.drawable.cover_bg);
					viewHolder.cellView.setTag("");
					// issueID is required, and getString throws without it, which leaves this
					// cell blank. filter and title default to "".
					String issueID = displayJson.getJSONObject(num).getString("issueID") ;
                    String filter = displayJson.getJSONObject(num).optString("filter");
                    String title = displayJson.getJSONObject(num).optString("issueTitle");
					viewHolder.cellView.setTag(issueID);
                    viewHolder.cellView.setTag(R.id.tag_filter, filter);
                    viewHolder.cellView.setTag(R.id.tag_title, title);

					//----------------Get Image----------------------
					RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)viewHolder.img.getLayoutParams();
					// Requests a thumbnail sized to the image view's width and displays it at the
					// view's width and height.
					String url = imageManager.getThumbImgUrl(displayJson.getJSONObject(num).getString("portraitCover"),layoutParams.width,0);
					imageManager.displayImage(viewHolder.img,url,layoutParams.width,layoutParams.height,true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			int displayJsonLenght = displayJson.length();
			// -------------- 最後一行可能會有沒有的cell 需要clean
			if (ListPerLineItemSize != displayJsonLenght) {
				int nowJsonNum = displayJsonLenght;
				for (int i = nowJsonNum; i < ListPerLineItemSize; i++) {
					 ViewHolder viewHolder = viewHolders[i];
					viewHolder.cellView.setTag("");	
					viewHolder.txtStatus.setVisibility(View.GONE);
					viewHolder.img.setImageBitmap(null);
					viewHolder.img.setBackgroundColor(Color.TRANSPARENT);
						
				}
			}
			return itemView;
		}
	}
	 
	//------------ convert rawdata to adapterData 
	// e.g. Change one Dimensional array to two Dimensional array
	private JSONArray setAdapterData(JSONArray rawData,int pereLineSize) throws JSONException{
		// Groups a flat list into rows of pereLineSize items. For example, 10 items at size 4
		// flush rows at i=4 and i=8, giving rows of 4, 4 and 2.
		JSONArray adapterData = new JSONArray();
		JSONArray temp = new JSONArray();
		int size ;
		// Null or empty input yields an empty array, so the grid shows no rows.
		if(rawData == null || (size = rawData.length()) == 0){
			return adapterData;
		}
		for(int i=0 ; i<size ; i++ ){
			if(!(i == 0) && (i % pereLineSize) == 0){
				adapterData.put(temp);
				temp = new JSONArray();
			}
			temp.put( rawData.get(i));
		}
		// The last, possibly partial, row is appended after the loop. Because input is non-empty
		// here, it always holds at least one item.
		adapterData.put(temp);
		return adapterData;
	}
	
	public ImageManager getImageManager(){
		return imageManager;
	}
	
	public BookDownload getBookDownload(){
		return bookDownload;
	}
	
	public void closePopWin(){
		bookDownload.closePopWin();
	}

    public void onRefresh(){
        listGridViewLayout.onRefresh();
    }
    
    public void refreshPageAndCleanCache(){
    	// Calls ApiData directly rather than going through the grid's refresh listener.
    	apiData.LoadData(true, getPageTypeCleanCache());
    }

	@Override
	public void headerBannerClick(String issueID) {
		bookDownload.showIssue(issueID);	
	}

    @Override
    public void handerReaderClick(Bundle bundle) {
        bookDownload.readerClick(bundle);
    }
}
