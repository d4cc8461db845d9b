/*
 * Builds a scrollable region from JSON properties: content size, direction, start offsets, speed
 * and reset flag. onCreate normalises the offsets, puts the sub effects in a content frame, and
 * wraps it in a vertical ScrollView, a HorizontalScrollView, or the horizontal one nested inside
 * the vertical one when direction is "all". In the nested case the scroll views ignore their own
 * touches, and ScrollerTouch on the outer frame scrolls both, with a Handler-driven inertia loop.
 * In single-direction mode hvScrollTouch only watches drags and lets the flipper parent take over
 * at an edge. onStart then scrolls to the offsets, linkageMove scrolls by an outside amount, and
 * autoResilience animates back to the offsets.
 */
package effect;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import eps.component.flipper.FlipperItem;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrollerEffect extends EffectModel  {

    /**
     * Non-null only while a reset animation runs; linkageMove is ignored during that time and
     * autoResilience will not start a second one.
     */
    private volatile Timer autoResilienceTimer;									//自动复位的定时器
    private ScrollerTouch scrollerTouch;								//触摸事件对象
    private ScrollView vScroll;							//垂直滚动容器
    private HorizontalScrollView hScroll;		//水平滚动容器
    private FrameLayout contentLayout;					//内容容器
    /**
     * Inner frame holding the sub effects, placed at contentValueX/Y inside contentLayout and kept
     * at the original content size.
     */
    private FrameLayout contentValueLayout;
    /**
     * After onCreate these hold the padded size of contentLayout; inertiaScroll and hvScrollTouch
     * compare scroll positions against them to find the edges.
     */
    private int contentWidth=0;												//滚动内容容器宽
    private int contentHeight=0;											//滚动内容容器高
    private int contentValueWidth=0;												//内容值容器宽
    private int contentValueHeight=0;											//内容值容器高
    /**
     * Position of contentValueLayout inside contentLayout; only a positive offset sets it,
     * otherwise it stays 0.
     */
    private int contentValueX=0;
    private int contentValueY=0;
    private String direction="all";										//滚动方向
    /**
     * After onCreate this is 0 for a positive input, or the absolute value of a negative one;
     * onStart and autoResilience use it as the scroll target.
     */
    private int offsetX=0;													//水平方向的移动偏移量
    private int offsetY=0;													//垂直方向的移动偏移量
    private boolean showIndicators=true;								//是否显示滚动条
    private float scale=1*1f;											//联动滚动比率
    private boolean autoResilience=false;										//联动停止后自动复位


    public ScrollerEffect(Context context, FrameLayout parentView, JSONObject propertiesJsonObj,
                          String item) {
        super(context, parentView, propertiesJsonObj,item);
    }


    @Override
    public void onCreate() {

        JSONObject content = null;
        // A JSONException skips the remaining keys, which keep their defaults; content is read
        // last, so it stays null and the scroll containers are created but never added to the
        // frame.
        try {
            contentWidth = propertiesJsonObj.getJSONObject("contentSize").getInt("width");
            contentHeight = propertiesJsonObj.getJSONObject("contentSize").getInt("height");
            contentValueWidth = contentWidth;
            contentValueHeight = contentHeight;

            direction=propertiesJsonObj.getString("direction");
            showIndicators=propertiesJsonObj.getBoolean("showIndicators");
            autoResilience=propertiesJsonObj.optBoolean("autoResilience",false);
            offsetX=propertiesJsonObj.getInt("offsetX");
            offsetY=propertiesJsonObj.getInt("offsetY");
            // Speed 50 gives a ratio of 1.0 and speed 100 gives 2.0. A missing speed yields 0, so
            // linked moves move zero pixels and reset steps move one pixel.
            scale=propertiesJsonObj.optInt("speed")*(1.0f/50.0f)*1;

            //特殊处理,所有偏移量都统一为正数，使滚动容器的布局创建为初始化状态
            //如果是正数X偏移，内容值容器按X偏移放置，contentWidth需要加上正数X偏移，再将offsetX置0
            //如果是负数X偏移，contentWidth至少要容纳宽度加上负数X偏移的绝对值，再将offsetX设为其绝对值
            if(offsetX>0) {

                // Example with view width 300 and content width 200: offsetX 30 places the content
                // at x 30, and 230 is raised to 300. Offset -50 gives 150 < 300, so the width
                // becomes 350 and the start scroll becomes 50, leaving exactly 300 visible.
                contentValueX = offsetX;
                contentWidth += offsetX;
                if(contentWidth<width) {
                    contentWidth = width;
                }
                offsetX=0;
            }else if(offsetX<0) {
                if(contentWidth+offsetX<width) {
                    contentWidth = width - offsetX;
                }
                offsetX=Math.abs(offsetX);
            }

            if(offsetY>0) {
                contentValueY = offsetY;
                contentHeight += offsetY;
                if(contentHeight<height) {
                    contentHeight = height;
                }
                offsetY=0;
            }else if(offsetY<0) {
                if(contentHeight+offsetY<height) {
                    contentHeight = height - offsetY;
                }
                offsetY=Math.abs(offsetY);
            }

            content = propertiesJsonObj.getJSONObject("content");
            //内容在滚动内容容器中的左上角坐标固定为0
            content.getJSONObject("frame").put("left",0);
            content.getJSONObject("frame").put("top",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //create frameLayout
        FrameLayout frameLayout = EffectManager.createFrameLayout(context, left, top, width, height);

        //create content layout
        if(content!=null) {
            // The outer frame carries the offset padding, and the inner frame keeps the real
            // content size.
            contentLayout = EffectManager.createFrameLayout(context, 0, 0, contentWidth, contentHeight);
            contentValueLayout = EffectManager.createFrameLayout(context, contentValueX, contentValueY, contentValueWidth, contentValueHeight);
            contentLayout.addView(contentValueLayout);

            //create sub effects,在创建内容容器后就创建子项效果，
            // 可以作为一个整体放入到创建的容器或滚动容器中。
            createSubEffects(context, content, contentValueLayout, effectFilePath);
        }

        //create scroll container
        if(isVerticalScroll()) {
            //因为是嵌套滚动容器，使用下面的内部类，重写滚动容器的触屏事件
            if(isAllScroll()) {
                // Returning false from onTouchEvent stops the nested views from handling drags
                // themselves. They still move through scrollBy calls from ScrollerTouch,
                // linkageMove and autoResilience.
                vScroll = new ScrollView(context){
                    @Override
                    public boolean onTouchEvent(MotionEvent ev) {
                        return false;   //不处理ScrollView自身的触屏事件
                    }
                };
            }else{
                vScroll = new ScrollView(context);      //融合滚动效果除外
            }
            vScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);     //关闭滚动边线光效
        }

        if(isHorizontalScroll()) {
            //因为是嵌套滚动容器，使用下面的内部类，重写滚动容器的触屏事件
            if(isAllScroll()) {
                hScroll = new HorizontalScrollView(context) {
                    @Override
                    public boolean onTouchEvent(MotionEvent ev) {
                        return false;   //不处理HorizontalScrollView自身的触屏事件
                    }
                };
            }else{
                hScroll = new HorizontalScrollView(context);      //融合滚动效果除外
            }
            hScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);     //关闭滚动边线光效
        }


        if (isVerticalScroll()) {
            vScroll.setX(0);
            vScroll.setY(0);
            vScroll.setLayoutParams(new FrameLayout.LayoutParams(width, height));

            //是否显示滚动条
            if(!showIndicators){
                //隐藏滚动条
                vScroll.setVerticalScrollBarEnabled(false);
            }

            if(!isAllScroll()) {        //融合滚动效果除外
                //content layout add sub view to scroll container
                if (contentLayout != null) {
                    LinearLayout valueLinear = new LinearLayout(context);//用LinearLayout作为嵌入节点，滚动容器的高度由子容器的实际高度决定
                    valueLinear.addView(contentLayout);
                    vScroll.addView(valueLinear);

                    //将滚动容器添加到效果层容器里
                    frameLayout.addView(vScroll);
                    //滚动容器添加触摸事件
                    vScroll.setOnTouchListener(new hvScrollTouch());
                }
            }
        }

        if (isHorizontalScroll()) {
            hScroll.setX(0);
            hScroll.setY(0);
            // In the nested case this height lets the outer ScrollView scroll across the full
            // content height.
            hScroll.setLayoutParams(new FrameLayout.LayoutParams(width, contentHeight));

            //是否显示滚动条
            if(!showIndicators){
                //隐藏滚动条
                hScroll.setHorizontalScrollBarEnabled(false);
            }

            if(!isAllScroll()) {        //融合滚动效果除外
                //content layout add sub view to scroll container
                if (contentLayout != null) {
                    LinearLayout valueLinear = new LinearLayout(context);//用LinearLayout作为嵌入节点，滚动容器的高度由子容器的实际高度决定
                    valueLinear.addView(contentLayout);
                    hScroll.addView(valueLinear);

                    //将滚动容器添加到效果层容器里
                    frameLayout.addView(hScroll);

                    //滚动容器添加触摸事件
                    hScroll.setOnTouchListener(new hvScrollTouch());
                }
            }
        }


        //生成嵌套的滚动容器
        if(isAllScroll() && contentLayout!=null) {		//融合滚动效果
            //滚动容器添加触屏事件
            scrollerTouch = new ScrollerTouch();		//手指触屏事件，最终事件交给这个容器
            // Touches reach the outer frame because both scroll views decline them. vScroll holds
            // hScroll, which holds the content, so vertical scrolling moves hScroll as a whole and
            // horizontal scrolling moves within it.
            frameLayout.setOnTouchListener(scrollerTouch);
            LinearLayout valueLinear = new LinearLayout(context);//用LinearLayout作为嵌入节点，滚动容器的高度由子容器的实际高度决定
            valueLinear.addView(contentLayout);
            hScroll.addView(valueLinear);

            vScroll.addView(hScroll);
            frameLayout.addView(vScroll);
        }

        parentView.addView(frameLayout);
    }


    /**
     * 加载滚动容器后再滚动到偏移点
     */
    @Override
    public void onStart() {

        //设置滚动视图的滚动偏移量
        if((offsetY!=0 || offsetX!=0) && contentLayout!=null) {
            //等待视图布局完成后再执行滚动
            parentView.post(new Runnable(){
                @Override
                public void run() {
                    // The position is reset first so that repeated runs apply the shift once. When
                    // only one scroll view exists, the other axis is shifted with setX/setY
                    // instead. For example, a vertical-only scroller with offsetX 50 moves the
                    // content 50 pixels left.
                    contentLayout.setX(0);
                    contentLayout.setY(0);
                    if(offsetY!=0){
                        if (vScroll != null) {
                            vScroll.scrollTo(0, offsetY);
                        }else if(hScroll != null) {
                            //如果只有水平滚动容器时，用setY做纵向偏移
                            contentLayout.setY(-offsetY);

                        }
                    }

                    if(offsetX!=0){
                        if (hScroll != null) {
                            hScroll.scrollTo(offsetX, 0);
                        }else if(vScroll != null) {
                            //如果只有垂直滚动容器时，用setX做横向偏移
                            contentLayout.setX(-offsetX);
                        }
                    }
                }
            });
        }

        // Positive offsets were already turned into 0, so in that case no scroll is posted;
        // contentValueX/Y has already placed the content.
        super.onStart();
    }


    /**
     * Stops queued inertia steps and the reset timer. A reset step already posted returns at once,
     * because the field no longer points to its timer.
     */
    @Override
    public void onDestroy() {
        //销毁手指触屏产生速率的跟踪对象
        if(scrollerTouch!=null) {
            scrollerTouch.releaseVelocityTracker();
            scrollerTouch.stopInertiaScroll();
        }
        if(autoResilienceTimer!=null){
            autoResilienceTimer.cancel();
            autoResilienceTimer=null;//定时器设null重新改变状态，方便运行
        }

        super.onDestroy();
    }


    /**
     * This replaces any listener set in onCreate, such as hvScrollTouch, on both scroll views.
     */
    public void setSubLayerTouchListener(View.OnTouchListener onTouch) {
        if(hScroll!=null)
            hScroll.setOnTouchListener(onTouch);
        if(vScroll!=null)
            vScroll.setOnTouchListener(onTouch);
    }

    /**
     * Matching is exact. Any other direction creates no scroll view at all, so the effect frame
     * stays empty.
     */
    private boolean isVerticalScroll(){
        return direction.contentEquals("all") || direction.contentEquals("vertical");
    }
    private boolean isHorizontalScroll(){
        return direction.contentEquals("all") || direction.contentEquals("horizontal");
    }
    private boolean isAllScroll(){
        return direction.contentEquals("all");
    }

    /**
     * The scroll runs on the UI thread through post, whatever thread calls this. Amounts are
     * multiplied by scale and truncated: with scale 2, moveX 7 scrolls 14; with scale 0.5, moveX 3
     * scrolls 1.
     */
    public void linkageMove(final int moveX,final int moveY){
        if(autoResilience&&autoResilienceTimer!=null){
            return;
        }
        if(moveY==0&&moveX==0){
            return;
        }

        parentView.post(new Runnable() {
            @Override
            public void run() {
                if(isHorizontalScroll()) {		//水平滚动容器，水平滚动
                    hScroll.scrollBy((int)(moveX*scale), 0);
                }
                if(isVerticalScroll()) {		//垂直滚动容器，垂直滚动
                    vScroll.scrollBy(0, (int)(moveY*scale));
                }
            }
        });
    }

    /**
     * Does nothing unless enabled, or while a reset is already running.
     */
    public void autoResilience() {

        if (!autoResilience) return;
        if(autoResilienceTimer!=null){
            return;
        }
        final Timer timer = new Timer();
        // The field is set before scheduling, so the identity check in each step sees this timer.
        autoResilienceTimer = timer;
        // The Timer fires every 5 ms and posts each step to the UI thread. Each axis steps
        // 10*scale pixels (at least 1) toward its offset and snaps once it is within that
        // distance. Example with scale 1, offsetX 0 and scrollX 47: 37, 27, 17, 7, then scrollTo(0).
        autoResilienceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                parentView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Steps queued before a cancel, or by a replaced timer, find a different
                        // field value and do nothing.
                        if (autoResilienceTimer != timer) {
                            return;
                        }
                        int step = Math.max(1, (int)(10*scale));
                        boolean bHReady = true;
                        boolean bVReady = true;
                        if (isHorizontalScroll()) {
                            //水平滚动
                            if (hScroll.getScrollX() < offsetX - step  || hScroll.getScrollX() > offsetX + step) {
                                // The view moves one step toward the target while it is more than
                                // a step away, and otherwise snaps to the target exactly.
                                if (hScroll.getScrollX() < offsetX) {
                                    hScroll.scrollBy(step, 0);
                                } else {
                                    hScroll.scrollBy(-step, 0);
                                }
                                bHReady = false;
                            } else {
                                hScroll.scrollTo(offsetX, hScroll.getScrollY());
                            }
                        }
                        if (isVerticalScroll()) {
                            if (vScroll.getScrollY() < offsetY - step || vScroll.getScrollY() > offsetY + step) {
                                //垂直滚动
                                if (vScroll.getScrollY() < offsetY) {
                                    vScroll.scrollBy(0, step);
                                } else {
                                    vScroll.scrollBy(0, -step);
                                }
                                bVReady = false;
                            } else {
                                vScroll.scrollTo(vScroll.getScrollX(), offsetY);
                            }
                        }
                        // The timer ends only when both axes snap in the same tick; an axis that
                        // is not in use counts as ready.
                        if (bHReady && bVReady) {
                            timer.cancel();
                            autoResilienceTimer = null;
                        }
                    }
                });
            }
        }, 0, 5);
    }

    /**
     * 手指触屏事件
     */
    private class ScrollerTouch implements  View.OnTouchListener{

        private VelocityTracker vTracker;	//手指触屏产生速率的跟踪对象
        /**
         * Last position already applied to scrolling. It moves only by the whole-pixel delta, so
         * fractions carry over: mx 100.0 with x 97.6 scrolls 2 and leaves mx at 98.0.
         */
        private float mx=0, my=0;			//临时记录手指坐标
        private float x=0, y=0;				//当前手指坐标
        private float startX=0, startY=0;		//按下时手指坐标
        private boolean moveMark=false;
        /**
         * Serves as both the velocity unit (pixels per 10 ms) and the delay between inertia steps,
         * so each step moves about as far as the finger did in that time.
         */
        private int scrollTimeInterval=10;	//惯性滚动的延迟时间间隔

        private float velocityX=0, velocityY=0;		//移动方向及速率
        /**
         * Friction starts only after 10 steps, so a fling keeps full speed for about its first 100
         * ms.
         */
        private int scrollCount=0;					//惯性过程累计次数
        private Handler scrollHandler;				//惯性滚动异步处理对象


        /**
         * 惯性执行内容
         */
        private Runnable scrollRunnable=new Runnable() {
            // The speed decays by 10% per step and is truncated to an integer each step: 50
            // becomes 45, 40, 36, 32 ... 6, 5, then 4.5 truncates to 4, which the dead zone
            // zeroes, ending the loop.
            float friction=0.9f;		//速率衰减比

            public void run() {

                scrollCount++;

                //启动衰减判断
                if( scrollCount >10 ) {
                    velocityX *= friction;
                    velocityY *= friction;
                }

                inertiaScroll();
            }
        };



        /**
         * The whole gesture is consumed by returning true. DOWN halts any running inertia and
         * restarts velocity tracking. MOVE scrolls against the finger delta. UP treats a gesture
         * that stayed within 10 px as a tap, then starts inertia from the last measured velocity.
         */
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:		//点击
                    moveMark=false;
                    stopInertiaScroll();		//立即停止惯性滚动
                    if(vTracker==null) {		//创建移动效果监控对象
                        vTracker=VelocityTracker.obtain();
                    }
                    vTracker.clear();
                    vTracker.addMovement(event);
                    startX=mx=event.getX();
                    startY=my=event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:		//移动
                    vTracker.addMovement(event);
                    //按scrollTimeInterval毫秒为单位计算速率
                    vTracker.computeCurrentVelocity(scrollTimeInterval);
                    // A finger moving right gives positive velocityX; inertiaScroll scrolls by its
                    // negative, so the content keeps moving with the finger.
                    velocityX=vTracker.getXVelocity(); 	//当前控件在X轴的水平速率
                    velocityY=vTracker.getYVelocity();  //当前控件在Y轴的垂直速率

                    x=event.getX();
                    y=event.getY();
                    // dx is positive when the finger moves left, so scrollBy moves the view the
                    // opposite way from the finger, as a drag should.
                    int dx=(int)(mx-x);
                    int dy=(int)(my-y);
                    if(isVerticalScroll()) {		//垂直滚动容器，按手指移动量滚动
                        vScroll.scrollBy(dx, dy);
                    }

                    if(isHorizontalScroll()) {		//水平滚动容器，按手指移动量滚动
                        hScroll.scrollBy(dx, dy);
                    }
                    mx-=dx;
                    my-=dy;

                    // A gesture counts as a drag once it strays more than 10 px from the down
                    // point on either axis.
                    if (Math.abs(startY-y)>10||Math.abs(startX-x)>10) {
                        moveMark=true;
                    }
                    break;

                case MotionEvent.ACTION_UP:		//提起
                    if(!moveMark) {
                        //点击事件
                        ((FlipperItem) EffectManager.getFlipperLayout()).showMenu();
                    }

                    // The velocity was read during the last MOVE, so releasing the tracker here
                    // does not affect the fling.
                    releaseVelocityTracker();
                    startInertiaScroll();
                    break;
            }

            return true;
        }


        /**
         * 释放速率跟踪资源
         */
        private void releaseVelocityTracker() {
            // The tracker is set to null so that the next DOWN obtains a fresh one.
            if(vTracker!=null) {
                vTracker.clear();
                vTracker.recycle();
                vTracker=null;
            }
        }


        //开始惯性滚动
        private void startInertiaScroll() {
            // Resetting the count gives each new fling its full-speed phase again.
            scrollCount=0;
            inertiaScroll();
        }

        //立即停止惯性滚动
        private void stopInertiaScroll() {
            // The handler is null until the first fling, and then there is nothing to cancel.
            if(scrollHandler!=null) {
                scrollHandler.removeCallbacks(scrollRunnable);
            }
        }



        /**
         * 方法名称：inertiaScroll
         * 功    能：惯性过程滚动控件
         * 参    数：无
         * 返 回 值：空
         */
        //用runnable实现定时延时，此处进行惯性处理
        private void inertiaScroll() {
            // Created on first use; new Handler() binds to the calling thread's looper, which is
            // the UI thread when called from onTouch.
            if(scrollHandler==null){
                scrollHandler=new Handler();
            }

            boolean contentScrollTrue=false;     //判断是否可以滚动
            // Truncation plus the clamp and dead zone below keep each step between 5 and 50 whole
            // pixels or stop it: 73.6 becomes 50, and 4.9 becomes 0.
            velocityX=(int)velocityX;
            velocityY=(int)velocityY;

            if( velocityX > 50 ){ velocityX = 50; }
            if( velocityX < -50 ){ velocityX = -50; }
            if( velocityY > 50 ){ velocityY = 50; }
            if( velocityY < -50 ){ velocityY = -50; }

            if( Math.abs(velocityX) < 5 ){
                velocityX=0;
            }
            if( Math.abs(velocityY) < 5 ){
                velocityY=0;
            }

            //滚动控件
            if(isHorizontalScroll()) {
                //惯性事件，向左未到边界时
                if( velocityX > 0 && hScroll.getScrollX()>0 ){
                    // The view moves left only while scrollX > 0 and right only while the right
                    // edge is short of contentWidth, so a fling stops at the edges.
                    hScroll.scrollBy( -(int)velocityX, 0);
                    contentScrollTrue=true;
                }

                //惯性事件，向右未到边界时
                if( velocityX < 0  && (hScroll.getScrollX()+width)<contentWidth) {
                    hScroll.scrollBy( -(int)velocityX, 0);
                    contentScrollTrue=true;
                }
            }

            if(isVerticalScroll()) {
                // The same edge rule applies vertically, using scrollY, height and contentHeight.
                if( velocityY > 0 && vScroll.getScrollY()>0 ){
                    vScroll.scrollBy( 0, (int)-velocityY );
                    contentScrollTrue=true;
                }
                if( velocityY < 0 && (vScroll.getScrollY()+height)<contentHeight ){
                    vScroll.scrollBy( 0, (int)-velocityY );
                    contentScrollTrue=true;
                }else {
                    contentScrollTrue=true &&contentScrollTrue;
                }

            }

            //滚动事件的惯性过程处理
            if( contentScrollTrue ){
                // The loop reschedules only while some axis moved this step; otherwise the fling
                // ends.
                scrollHandler.postDelayed(scrollRunnable, scrollTimeInterval);
            }

        }

    }

    /**
     * 手指触屏事件
     */
    private class hvScrollTouch implements View.OnTouchListener{
        private float x=0, y=0;				//当前手指坐标
        private float startX=0, startY=0;		//按下时手指坐标
        /**
         * Scroll position at ACTION_DOWN, used to tell whether the view itself has moved during
         * the drag.
         */
        private int startScrollY=0,startScrollX=0;
        private boolean moveMark=false;

        /**
         * Returning false leaves normal scrolling to the view. In single-direction mode a drag of
         * more than 50 px lets the flipper intercept when the view sits at an edge and has
         * scrolled less than 10 px. A vertical ScrollView keeps scrollX at 0, so any horizontal
         * drag over 50 px passes to the flipper.
         */
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:		//点击
                    startX=event.getX();
                    startY=event.getY();
                    startScrollX=v.getScrollX();
                    startScrollY=v.getScrollY();
                    moveMark=false;
                    break;

                case MotionEvent.ACTION_MOVE:		//移动
                    x=event.getX();
                    y=event.getY();
                    if(!isAllScroll()) {		//融合滚动除外
                        //滚动位置基本未变且已到边界时，允许父容器拦截触屏事件
                        boolean decisionScroll;
                        decisionScroll=Math.abs(v.getScrollX() - startScrollX) < 10;
                        //左右滚动边界值
                        if (decisionScroll && (v.getScrollX() + width) >= contentWidth) {
                            if (Math.abs(startX - x) > 50) {
                                EffectManager.getFlipperLayout().requestDisallowInterceptTouchEvent(false);
                            }
                        } else if (decisionScroll && (v.getScrollX()) <= 0) {
                            if (Math.abs(startX - x) > 50) {
                                EffectManager.getFlipperLayout().requestDisallowInterceptTouchEvent(false);

                            }
                        }

                        decisionScroll=Math.abs(v.getScrollY() - startScrollY) < 10;
                        //上下滚动边界值
                        if (decisionScroll && (v.getScrollY() + height) >= contentHeight) {
                            if (Math.abs(startY - y) > 50) {
                                EffectManager.getFlipperLayout().requestDisallowInterceptTouchEvent(false);
                            }
                        } else if (decisionScroll && (v.getScrollY()) <= 0) {
                            if (Math.abs(startY - y) > 50) {
                                EffectManager.getFlipperLayout().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }

                    // The 10 px drag threshold matches ScrollerTouch, so taps behave the same in
                    // both modes.
                    if (Math.abs(startY-y)>10||Math.abs(startX-x)>10) {
                        moveMark=true;
                    }

                    break;

                case MotionEvent.ACTION_UP:		//提起
                    if(!moveMark) {
                        //点击事件
                        ((FlipperItem) EffectManager.getFlipperLayout()).showMenu();
                    }
                    break;
            }

            // The view must still receive the events to scroll, so they are never consumed here.
            return false;
        }
    }

}
