/*
 * Shows banner images from a JSON array as a vertical strip of showCount slots that rotates
 * downward every few seconds when there are more items than slots. The constructor adds a
 * LinearLayout one slot taller than the visible area and shifts it up by one slot height, which
 * keeps a hidden slot above. show() fills the slots and starts a Timer whose ticks post to
 * AutoScrollHandle, which animates the strip down by one slot. AnimatorListenerCustom then moves
 * the bottom slot to the top and loads the next item into it. Each slot's touch listener turns a
 * tap into a banner click and an analytics event.
 */
package com.tordavan.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tordavan.handle.Banner;
import com.tordavan.handle.BookListInterface;
import com.tordavan.handle.GaTracker;

import imagemanager.ImageManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollImage {
    private int width=0;

    private int height=0;

    /**
     * Number of slots in view; the layout always holds one more.
     */
    private int showCount=1;

    private LinearLayout  contentLayout;

    private JSONArray itemsArr=new JSONArray();

    private BookListInterface bookList;

    private ImageManager imageManager;

    private boolean canScroll=false;

    /**
     * Index of the item in the hidden top slot, which is the last item loaded; it wraps to 0 after
     * the final item.
     */
    private int currentIndex=0;

    /**
     * Milliseconds before the first tick and between ticks.
     */
    private int autoScrollTime=5000;

    /**
     * Milliseconds each one-slot slide takes.
     */
    private int autoScrollDuration=1000;

    private Timer autoScrollTimer;

    private AutoScrollHandle autoScrollHandle;

    private Activity nowActivity;

    private Context appContext;

    public ScrollImage(Activity activity,int width,int height,int showCount,ViewGroup parentView){
        this.nowActivity=activity;
        this.appContext=activity.getApplicationContext();
        this.width = width;
        this.height = height;
        this.showCount = showCount;
        contentLayout=new LinearLayout(this.appContext);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The extra slot of height and the negative offset keep one slot above the parent's top
        // edge, ready to slide in.
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height*(showCount+1)));
        contentLayout.setY(-height);
        parentView.addView(contentLayout);
        imageManager=ImageManager.from(this.appContext,"ScrollImage");
    }

    public void setItems(JSONArray ItemsArr){
        this.itemsArr = ItemsArr;
    }


    public void setBookList(BookListInterface bookListSrc){
        this.bookList=bookListSrc;
    }

    public void show()
    {
        // show() runs again when the server's banners differ from the cached ones: the previous
        // timer and items are dropped first.
        this.AutoScrollStopTimer();
        if(autoScrollHandle!=null){
            // Drops ticks still queued. Listeners are removed before cancel because cancelling an
            // Animator also calls onAnimationEnd, which would rotate the newly built slots.
            autoScrollHandle.removeMessages(1);
            if(autoScrollHandle.oaAnimator!=null){
                autoScrollHandle.oaAnimator.removeAllListeners();
                autoScrollHandle.oaAnimator.cancel();
            }
        }
        this.canScroll=false;
        contentLayout.removeAllViews();
        contentLayout.setY(-height);
        int itemCount=this.itemsArr.length();
        if(itemCount==0)return;
        // With no more items than slots nothing scrolls: the strip sits at 0 and items are added
        // in reverse, so the last item is on top.
        if(itemCount <=this.showCount){
            contentLayout.setY(0);
            for(int i=itemCount-1;i >=0;--i){
                contentLayout.addView(getViewItem(i));
            }
        }
        if(itemCount >this.showCount){
            // Adds items from showCount down to 0, so index showCount fills the hidden top slot
            // and item 0 the bottom; for example, 3 items with showCount 1 give children [1, 0]
            // with item 0 in view.
            for(int i=this.showCount;i >=0;--i){
                contentLayout.addView(getViewItem(i));
            }
            currentIndex=this.showCount;

            // Set before starting the timer, since AutoScrollStartTimer returns at once while
            // canScroll is false.
            this.canScroll=true;
            this.AutoScrollStartTimer();

        }
    }

    public void restart(){
        this.AutoScrollStopTimer();
        this.AutoScrollStartTimer();
    }

    public void stop(){
        this.AutoScrollStopTimer();
    }

    /**
     * Cancels ticks and clears the bitmaps of the first showCount slots before asking for a
     * garbage collection.
     */
    public void destroy(){
        this.AutoScrollStopTimer();
        for(int i=0;i<this.showCount;++i){
            if(contentLayout.getChildAt(i)!=null) {
                ((ImageView) contentLayout.getChildAt(i).findViewWithTag("img")).setImageBitmap(null);
            }
        }
        System.gc();
    }
    /**
     * Builds one slot: a centred ProgressBar with the image view stacked over it and tagged "img"
     * so callers can find it, and the item index stored as the slot's tag for the touch handler.
     */
    private View getViewItem(int index){
        RelativeLayout relativeLayout=new RelativeLayout(this.appContext);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(width,height));

        ProgressBar progressBar=new ProgressBar(this.appContext);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(layoutParams);
        relativeLayout.addView(progressBar);

        ImageView imageView=new ImageView(appContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width,height));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setTag("img");
        relativeLayout.addView(imageView);
        this.setImageBitmap(imageView, index);
        relativeLayout.setTag(index);
        relativeLayout.setOnTouchListener(new ItemOnTouch());
        return relativeLayout;
    }

    private void setImageBitmap(ImageView imageView,int curIndex)
    {
    	String imageUrl="";
    	 try {
    		 imageUrl=itemsArr.getJSONObject(curIndex).getString("photoRetinaURL");
         } catch (JSONException e) {
             e.printStackTrace();
         }
        // A missing photoRetinaURL is logged and leaves the URL empty, so nothing is loaded into
        // this view.
        if(imageUrl.contentEquals("")) return;

        imageManager.displayImage(imageView, imageUrl, width, height);
    }

    /**
     * Tells a tap from a drag: movement of more than 10 pixels on either axis since ACTION_DOWN
     * marks the gesture as a move, and the release is then ignored.
     */
    private class ItemOnTouch implements View.OnTouchListener{
        private float startX=0,startY=0,curX=0,curY=0;
        private boolean moveMark =false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    startX=event.getX();
                    startY=event.getY();
                    moveMark=false;

                    break;
                case MotionEvent.ACTION_MOVE:
                    curX=event.getX();
                    curY=event.getY();
                    if(Math.abs(curX-startX)>10 || Math.abs(curY-startY)>10)
                        moveMark=true;

                    break;
                case MotionEvent.ACTION_UP:
                    if(!moveMark)
                    {
                        // The tag is the item index, which onAnimationEnd rewrites as slots are
                        // recycled, so it matches the item loaded into the slot.
                        int tag = (Integer) v.getTag();
                        String url = "";
                        String bannerID="";
                        String classID="";
                        try {
                        	JSONObject obj=itemsArr.getJSONObject(tag);
                            url = obj.getString("URL");
                            bannerID=obj.getString("bannerID");
                            classID=obj.getString("zoneID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only a non-empty URL opens the banner and sends the event, labelled
                        // "special" when the current activity's class name contains
                        // SpecialActivity and "weekly" otherwise.
                        if(!url.contentEquals("")){
                            Banner.bannerClick(nowActivity,url,bookList);
                            String books = "weekly";
                            if(nowActivity.getLocalClassName().indexOf("SpecialActivity")!=-1)
                            {
                            	books = "special";
                            }
                            GaTracker.sendEvent("Ad", "Zone Tapped "+classID, bannerID+"/"+url+"|"+books);
                        }

                    }
                    break;
            }
            // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener.
            return true;
        }
    }




    /**
     * Created on the thread that starts the timer, so ticks from the Timer's background thread are
     * handled on that thread, where the view animation runs.
     */
    private class AutoScrollHandle extends  Handler{
        private ObjectAnimator oaAnimator;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Slides the strip from its -height offset to 0, which reveals the hidden top slot and
            // pushes the bottom one out of view.
            oaAnimator=ObjectAnimator.ofPropertyValuesHolder(contentLayout,
                    PropertyValuesHolder.ofFloat("y", 0));
            oaAnimator.setDuration(autoScrollDuration);
            oaAnimator.start();
            oaAnimator.addListener(new AnimatorListenerCustom());

        }
    }

    private class AnimatorListenerCustom implements Animator.AnimatorListener{
        ViewGroup itemvView;
        ImageView imageView;

        @Override
        public void onAnimationStart(Animator animation) {

        }

        // Moves the bottom item back to the top, resets the offset and loads the next image into it.
        @Override
        public void onAnimationEnd(Animator animation) {
            ++currentIndex;
            // For example, with 3 items and showCount 1, currentIndex goes 1, 2, then 0, so the
            // recycled slot gets the item after the one just revealed.
            if(currentIndex>itemsArr.length()-1) currentIndex=0;
            itemvView=(ViewGroup)contentLayout.getChildAt(showCount);
            contentLayout.removeView(itemvView);
            contentLayout.addView(itemvView,0);
            // Resetting to -height after moving the bottom slot to index 0 leaves the visible
            // slots in place on screen, with a new hidden slot above them.
            contentLayout.setY(-height);
            itemvView.setTag(currentIndex);
            imageView=(ImageView)itemvView.findViewWithTag("img");
            // Clearing first keeps the old picture from showing while the new one loads.
            imageView.setImageBitmap(null);

            setImageBitmap(imageView, currentIndex);

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Builds a new Timer and handler on each call; every tick posts message 1.
     */
    private void AutoScrollStartTimer(){
        if(!this.canScroll) return;

        autoScrollTimer=new Timer();
        autoScrollHandle=new AutoScrollHandle();

        autoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                autoScrollHandle.sendEmptyMessage(1);
            }
        }, autoScrollTime,autoScrollTime);
    }

    private void AutoScrollStopTimer(){
        // The canScroll guard means a timer was started. Cancelling stops future ticks but does
        // not stop an animation that is already running.
        if(!this.canScroll) return;
        autoScrollTimer.cancel();

    }

}
