/*
 * Builds a looping image-banner carousel inside a given parent view. The constructor creates a
 * container holding a ViewPager, a translucent bottom strip and a row of dots. setItems stores a
 * JSONArray of banner objects, and show() builds one page per item; with two or more items it adds
 * a copy of the last item in front and a copy of the first behind, so SlideChangeListener can jump
 * silently from a copy to the matching real page and recolour the dots. A Timer posts to a Handler
 * every autoScrollTime ms to advance one page, and dragging pauses it. Taps open the banner URL
 * and send tracking events, and destroy() empties the pages.
 */
package com.tordavan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.tordavan.handle.Banner;
import com.tordavan.handle.BookListInterface;
import com.tordavan.handle.GaTracker;

import imagemanager.ImageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideViewPager{
	
	private Activity nowActivity;
	private Context appContext;
	private RelativeLayout contentLayout;
	
	private int width = 0;
	private int height = 0;
	
	private LinearLayout pointBgLayout;
	private LinearLayout dotLayout;
	private Dot[] dots;
	
	private int dotColor1 = Color.WHITE;
	private int dotColor2 = Color.BLACK;
	
	
	
	private ViewPager viewPager;
	
	/**
	 * Each element must be an object with the keys "URL", "bannerID", "zoneID" and
	 * "photoRetinaURL"; while this is empty, show() builds nothing.
	 */
	private JSONArray itemsArr = new JSONArray();
	/**
	 * Pages in adapter order, each tagged with the itemsArr index it shows; with n > 1 items it
	 * holds n + 2 pages.
	 */
	private ArrayList<RelativeLayout> slideItems = null;
	
	/**
	 * Adapter positions of the first and last real page: 0/0 for one item, 1/n otherwise. The
	 * listeners treat startIndex == 1 as looping mode.
	 */
	private int startIndex = 0;	private int endIndex = 0; //記錄開始跟結束位置
	/**
	 * Guards both starting and cancelling the timer, so stopping never touches a timer that was
	 * not created.
	 */
	private boolean canScroll = false; //只有一張圖片的時候要false
	
	private int currentPageIndex = 0; //當前頁
	
	private AutoScrollHandle autoScrollHandle;
	private Timer autoScrollTimer;
	private ImageManager imageManager;
	
	private int autoScrollTime = 5000; //輪播間隔時間
	private int autoScrollDuration = 1000; //切換秒數
	
	/**
	 * The Timer thread cannot touch views, so it posts here. The Handler uses the looper of the
	 * thread that called AutoScrollStartTimer. Stepping onto the front-item copy at endIndex + 1
	 * is undone by onPageScrolled, and onPageSelected then resets currentPageIndex.
	 */
	private class AutoScrollHandle extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			currentPageIndex++;
			viewPager.setCurrentItem(currentPageIndex, true);
        }
	}
	
	/**
	 * 自訂scroller速度
	 */
	public class FixedSpeedScroller extends Scroller{
	    /**
	     * Read from autoScrollDuration (1000 ms) when built. Both startScroll overloads ignore the
	     * requested duration, so every animated scroll through this scroller takes this long,
	     * including the settle after a swipe.
	     */
	    private int mDuration = autoScrollDuration;

	    public FixedSpeedScroller(Context context) {
	        super(context);
	    }

	    public FixedSpeedScroller(Context context, Interpolator interpolator) {
	        super(context, interpolator);
	    }

	    public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
	        super(context, interpolator, flywheel);
	    }

	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
	        super.startScroll(startX, startY, dx, dy, mDuration);
	    }

	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy) {
	        super.startScroll(startX, startY, dx, dy, mDuration);
	    }
	}
	

	/**
	 * width and height are pixels that size both the container and every image. The container
	 * joins parent at once but stays empty until setItems and show run.
	 */
	public SlideViewPager(Activity activity, int width, int height, ViewGroup parent){
		this.nowActivity = activity;
		this.appContext = activity.getApplicationContext();
		
		this.width = width;
		this.height = height;
		
		contentLayout = new RelativeLayout(appContext);
		contentLayout.setLayoutParams(new LayoutParams(width, height));
		
		viewPager = new ViewPager(appContext);
		viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentLayout.addView(viewPager);
		
		pointBgLayout = new LinearLayout(appContext);
		// The 22 px strip height and the dot padding below are raw pixels, not density-scaled.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 22);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pointBgLayout.setLayoutParams(layoutParams);
		pointBgLayout.setBackgroundColor(Color.BLACK);
		pointBgLayout.setAlpha(0.5f);
		contentLayout.addView(pointBgLayout);
		
		dotLayout = new LinearLayout(appContext);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dotLayout.setLayoutParams(layoutParams2);
		dotLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		dotLayout.setPadding(0, 5, 0, 5);
		contentLayout.addView(dotLayout);
		
		parent.addView(contentLayout);
		
		imageManager = ImageManager.from(appContext, "SlideViewPager");
	}
	
	private BookListInterface bookList;
	
	public void setBookList(BookListInterface bookList){
		this.bookList = bookList;
	}
	
	/**
	 * 設定轉換的items
	 */
	public void setItems(JSONArray items){
		itemsArr = items;
	}

	/**
	 * 建立輪播頁面並開始自動輪播
	 */
	public void show(){
		// show() runs again when the server's banners differ from the cached ones: the previous
		// timer and dots are dropped first. With no items nothing is built and no adapter is set.
		AutoScrollStopTimer();
		canScroll = false;
		dotLayout.removeAllViews();
		int itemcnt = itemsArr.length();
		
		if(itemcnt==0){
			return;
		}
		
		slideItems = new ArrayList<RelativeLayout>();
		
		//只有一張的時候
		if(itemcnt==1){
			startIndex = 0;
			endIndex = 0;
			slideItems.add(getViewItem(0));
			
			pointBgLayout.setVisibility(View.GONE);
			dotLayout.setVisibility(View.GONE);
		}
		
		//有兩張以上，前後各虛擬一張
		if(itemcnt>1){
			startIndex = 1;
			endIndex = itemcnt;
			
			pointBgLayout.setVisibility(View.VISIBLE);
			dotLayout.setVisibility(View.VISIBLE);
			
			// For itemcnt = 3 the page tags become [2, 0, 1, 2, 0]: positions 1 to 3 are real,
			// while 0 and 4 are copies.
			for(int i=0;i<itemcnt+2;i++){
				int index = i-1;
				
				if(i==0){
					index = itemcnt-1;
				}
				else if(i==(itemcnt+1)){
					index = 0;
				}
				
				slideItems.add(getViewItem(index));
			}
		}
		
		//加點
		dots = new Dot[itemcnt];
		for(int i=0; i<itemcnt;i++){
			dotLayout.addView(addSlideDotImage(i));
		}
		
		viewPager.setOnPageChangeListener(new SlideChangeListener());
		viewPager.setAdapter(new SlideAdapter());
		
		// With one item canScroll stays false, so there is no timer, no touch listener and no
		// scroller swap.
		if(itemcnt>1){
			currentPageIndex = startIndex;
			viewPager.setCurrentItem(currentPageIndex, false);
			
			canScroll = true;
			setAutoScroll();
		}
	}
	
	/**
	 * 重新開啟自動輪播
	 */
	public void restart(){
		// If canScroll is false, both calls return without doing anything.
		AutoScrollStopTimer();
		AutoScrollStartTimer();
	}
	
	
	public void stop(){
		AutoScrollStopTimer();
	}
	
	
	/**
	 * 清除目前的資料跟圖片
	 */
	public void destroy(){
		AutoScrollStopTimer();
		// slideItems is only non-null after show() has set an adapter, so getAdapter() below is
		// not null.
		if(slideItems==null){
			return;
		}
		
		for(int i=0;i<slideItems.size();i++){
			ImageView imageView = (ImageView) slideItems.get(i).findViewWithTag("img");
			imageView.setImageBitmap(null);
		}
		
		// Emptying the list makes getCount return 0, so the notify removes every page.
		slideItems.clear();
		viewPager.getAdapter().notifyDataSetChanged();
		
		System.gc();
	}
	
	
	
	private class ItemOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			// The tag is the itemsArr index set in getViewItem. A copy page carries the same index
			// as its real page, so a tap on either reports the same banner.
			int index = Integer.parseInt(v.getTag().toString());
			
			String url = "";
			String bannerID = "";
			String zoneID = "";
			
			// Keys are read in order, so a missing key leaves that value and every later one
			// empty. Only an empty URL cancels the tap.
			try {
				JSONObject item = itemsArr.getJSONObject(index);
				url = item.getString("URL");
				bannerID = item.getString("bannerID");
				zoneID = item.getString("zoneID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(url.contentEquals("")){
				return;
			}
			else{
				Banner.bannerClick(nowActivity, url, bookList);
				
				//GA
				String pageName = "weekly";
				if(nowActivity.getLocalClassName().indexOf("SpecialActivity")!=-1){
					pageName = "special";
				}
			
				// The label looks like "bannerID/url|weekly"; it ends in "special" when the
				// activity's class name contains SpecialActivity.
				GaTracker.sendEvent("Ad", "Zone Tapped "+zoneID, bannerID+"/"+url+"|"+pageName);
			}			
		}	
	}
	
	
	private class SlideAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			// The count follows slideItems directly, so it includes the two copy pages.
			return slideItems.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			// Removes by position; any exception is swallowed, for example when destroy() has
			// already emptied the list.
			try{
				((ViewPager) arg0).removeView((View) slideItems.get(arg1));
			}
			catch(Exception e){}
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			
			// Page images are loaded lazily here, at the container's pixel size.
			int index = Integer.parseInt(slideItems.get(arg1).getTag().toString());
			
			String url = "";
			
			try {
				JSONObject item = itemsArr.getJSONObject(index);
				url = item.getString("photoRetinaURL");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// With no image URL the page is never added and null is returned, so that position
			// stays blank.
			if(url.contentEquals("")){
				return null;
			}
			
			ImageView imageView = (ImageView) slideItems.get(arg1).findViewWithTag("img");
			imageManager.displayImage(imageView, url, width, height);
			
			((ViewPager) arg0).addView(slideItems.get(arg1));
			
			// Leaves the pager tagged with the URL of the page instantiated last.
			arg0.setTag(url);
			
			return slideItems.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}


	/**
	 * isSwipe is set on every finger lift, so the next page selection is reported as a swipe.
	 * correctIndex is the real adapter position of that selection.
	 */
	private boolean isSwipe = false;
	private int correctIndex = 0;
	private class ItemOnTouch implements OnTouchListener{
		/**
		 * True only after a drag has stopped the timer, so lifting a finger restarts the timer
		 * after a drag but not after a plain tap.
		 */
		boolean status = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch(event.getAction()){
				case MotionEvent.ACTION_UP: {
					if(status){
						AutoScrollStartTimer();
						status = false;
					}
					isSwipe = true;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					AutoScrollStopTimer();
					status = true;
					break;
				}
			}
			
			// Returning false lets the ViewPager still handle the touch and children still receive
			// clicks.
			return false;
		}
	}
	
	private class SlideChangeListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// An offset of 0 means the page has fully settled. Landing on a copy jumps without
			// animation: with 3 items, position 4 goes to 1 and position 0 goes to 3.
			if(arg1==0){
				if(startIndex==1){
					if(arg0 == 0){
						viewPager.setCurrentItem(endIndex, false);
					}
					
					if(arg0 == endIndex + 1){
						viewPager.setCurrentItem(startIndex, false);
					}
				}
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			
			correctIndex = arg0;
			
			if(startIndex==1){
				// Dot i is lit for adapter position i + 1. On a copy the dots stay unchanged until
				// the jump selects the real page.
				if (arg0 >= startIndex && arg0 <= endIndex) {
					for(int i=0; i<dots.length; i++){
						if(arg0 -1 == i){
							dots[i].setColor(dotColor1);
						}
						else{
							dots[i].setColor(dotColor2);
						}
						dots[i].invalidate();
					}
				}

				// Synced so the timer continues from wherever the user swiped.
				currentPageIndex = arg0;
			}
			
			//swipe事件
			if(isSwipe){
				isSwipe = false;
				
				// Copies are mapped to their real positions, and correctIndex - 1 gives the
				// itemsArr index; for example, position 4 with 3 items reports item 0.
				if(arg0 == 0){
					correctIndex = endIndex;
				}
				
				if(arg0 == endIndex + 1){
					correctIndex = startIndex;
				}
				
				try {
					GaTracker.sendEvent("Ad", "Zone Swiped", itemsArr.getJSONObject(correctIndex-1).optString("zoneID"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public Dot addSlideDotImage(int index){
		int imgWidth = 12;
		int imgHeight = 12;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
		layoutParams.setMargins(5, 0, 5, 0);
		
		// Stored in dots[index] so onPageSelected can recolour it; dots must already be sized to
		// the item count.
		Dot image = new Dot(nowActivity);
		image.setLayoutParams(layoutParams);
		image.setRadius(5);
		if(index == 0){
			image.setColor(dotColor1);
		}
		else{
			image.setColor(dotColor2);
		}
		
		dots[index] = image;
		
		return dots[index];
	}
	
	private void setAutoScroll(){
		// The touch listener and the custom scroller are installed only in looping mode.
		viewPager.setOnTouchListener(new ItemOnTouch());
			
		try {  
			// Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller that uses
			// ViewPager's own static interpolator. If either field is missing, the error is
			// printed, the default scroller stays, and auto-scroll still starts.
			Field mField = ViewPager.class.getDeclaredField("mScroller");  
			mField.setAccessible(true);
			
			Field sInterpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			sInterpolatorField.setAccessible(true);
			Object value = sInterpolatorField.get(null);
			
			FixedSpeedScroller mScroller = new FixedSpeedScroller(nowActivity, (Interpolator) value);
			mField.set(viewPager, mScroller);
			
			
		} catch (Exception e) {
			e.printStackTrace();  
		}  

		AutoScrollStartTimer();
	}
	
	/**
	 * autoScroll start
	 */
	private void AutoScrollStartTimer(){
		if(!canScroll){
			return;
		}
		
		// A fresh Timer and Handler are made on each start. The first tick comes after
		// autoScrollTime (5000 ms), then one every 5000 ms.
		autoScrollTimer = new Timer();
		autoScrollHandle = new AutoScrollHandle();
		
		autoScrollTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				autoScrollHandle.sendEmptyMessage(1);
			}
		}, autoScrollTime, autoScrollTime);
	}
	
	/**
	 * autoscroll stop
	 */
	private void AutoScrollStopTimer(){
		if(!canScroll){
			return;
		}
		// Cancelling stops future ticks, but a message already posted to the Handler still
		// advances one page.
		autoScrollTimer.cancel();
	}
	
	private RelativeLayout getViewItem(int itemIndex){
		RelativeLayout parent = new RelativeLayout(appContext);
		
		// The ProgressBar sits centred beneath the full-size FIT_XY ImageView, which is added
		// later and so draws on top once the image loads.
		ProgressBar progressBar = new ProgressBar(appContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(layoutParams);
		parent.addView(progressBar);
		
		ImageView imageView = new ImageView(appContext);
		imageView.setLayoutParams(new LayoutParams(width, height));
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setTag("img");
		parent.addView(imageView);
		
		// Stored as an Integer; the click listener and the adapter read it back through
		// toString().
		parent.setTag(itemIndex);
		
		parent.setOnClickListener(new ItemOnClickListener());
		
		return parent;
	}
	
}
