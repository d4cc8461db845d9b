/*
 * Shows a page effect with a draggable, pinch-zoomable background and, when the properties ask for
 * it, a banner that slides down above the background at start. onCreate reads the JSON properties
 * and builds a vertical content layout holding the banner and then the background, with a touch
 * listener on it. Every drag, zoom, inertia step and animation edits a Matrix and hands it to
 * refreshLayout, which stores the matrix edges as the content layout's tag so
 * ContentLayout.onLayout can place the children. The shared ContentTouchLock flag makes touches be
 * ignored while the slide-down, a double-tap zoom or a banner popup is running. onStart posts the
 * slide-down, and onDestroy removes pending handler tasks and releases the velocity tracker.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import config.ReaderConfig;

import eps.component.flipper.FlipperItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits context, parentView, propertiesJsonObj, width, height, left, top and FS from
 * EffectModel; width and height are the effect's own size, used for every layout below.
 */
public class StandardEffect extends EffectModel {

    /**
     * Singleton that supplies the banner background color or resources and the color of the top
     * bar.
     */
    private ReaderConfig readerConfig = ReaderConfig.getInstance();
    /**
     * 是否显示下拉Banner
     */
    private boolean autoScroll = false;
    private int autoScrollDelay = 500;//下拉动画开始前的延迟
    /**
     * Forced to 0 when autoScroll is off; in horizontal mode onCreate replaces it with the scaled
     * banner image height plus 20, and every vertical offset of the background is shifted by it.
     */
    private int autoScrollY = 0;//Banner高度（下拉距离）

    /**
     * In horizontal mode, bgArr and bannerArr are read at indices 0 and 1, one entry for each half
     * of the width.
     */
    private boolean horizontal = false;
    private ArrayList<String> bgArr = new ArrayList<String>();
    /**
     * Stays null unless autoScroll is true, so it and dropdownArr are only read on banner paths.
     */
    private ArrayList<String> bannerArr = null;
    private ArrayList<JSONObject> dropdownArr = null;//点击Banner后进入的界面
    /**
     * Full screen size from EffectManager.getScreenResolution, used for popups, the full-screen
     * parent and the vertical scroll limits.
     */
    private int deviceWidth = 0;
    private int deviceHeight = 0;

    /**
     * Bounds for the content edges, set by setTRBLLimit on each clamp and read again by
     * inertiaScroll.
     */
    private int TopLimit = 0;
    private int BottomLimit = 0;
    private int LeftLimit = 0;
    private int RightLimit = 0;

    /**
     * True while the slide-down runs, while a double-tap zoom animates and while a banner popup is
     * open; the content listener then consumes and ignores every event.
     */
    private boolean ContentTouchLock = false;
    protected StandardContentTouchListener standardContentTouchListener;

    private Handler dropdownHandler;
    private Runnable dropdownRunnable;

    /**
     * Set to "bgImg" or "banner" by the child touch listeners on each down event; the empty start
     * value enables neither double-tap zoom nor the banner zoom block.
     */
    private String currentTouchObj = "";
    /* 顶部黑框 */
    private FrameLayout topBlackBanner;
    /**
     * Created only in horizontal banner mode; full-screen frame on which DropdownBannerOnClick
     * adds its popup.
     */
    private FrameLayout bannerWinLayout;
    private LinearLayout contentLayout;
    private FrameLayout bannerLayout;
    /**
     * Holds the background image views: one child in vertical mode, two in horizontal mode;
     * ContentLayout.onLayout reads them by index.
     */
    private LinearLayout bgImageView;
    /**
     * Vertical banner placeholder image; its presence decides in onStart whether the dropdown page
     * is shown at once or after the slide-down.
     */
    private ImageView bannerImageView_Mid;
    private ImageView bannerImageView_Left;
    private ImageView bannerImageView_Right;

    /**
     * Kept so onDestroy and OnDestroySubEffect can recycle it; bitmapH is only a temporary and is
     * dropped without recycling.
     */
    private Bitmap bitmapV;
    private Bitmap bitmapH;

    public StandardEffect(Context context, FrameLayout parentView, JSONObject propertiesJsonObj, String effectName) {
        super(context, parentView, propertiesJsonObj, effectName);
    }

    @Override
    public void onCreate() {
        // Fully transparent, so whatever lies behind the parent shows around the content.
        parentView.setBackgroundColor(0x00000000);
        int[] trueScreenRecv = EffectManager.getScreenResolution(context);
        deviceWidth = trueScreenRecv[0];
        deviceHeight = trueScreenRecv[1];

        //配置文件解析
        try {
            // Any missing key throws a JSONException, handled by the catch below.
            autoScroll = propertiesJsonObj.getBoolean("autoScroll");
            autoScrollY = propertiesJsonObj.getInt("autoScrollY");
            horizontal = propertiesJsonObj.getBoolean("horizontal");
            // With no banner, the offset must be 0 so the background is not pushed down.
            if (!autoScroll) {
                autoScrollY = 0;
            }

            // An empty string in horizontal mode leaves that half of the background blank.
            for (int i = 0; i < propertiesJsonObj.getJSONArray("bg").length(); i++) {
                bgArr.add(propertiesJsonObj.getJSONArray("bg").getString(i));
            }
            // Banner and dropdown entries are matched by index: banner i opens dropdown i.
            if (autoScroll) {
                bannerArr = new ArrayList<String>();
                dropdownArr = new ArrayList<JSONObject>();
                for (int i = 0; i < propertiesJsonObj.getJSONArray("banner").length(); i++) {
                    bannerArr.add(propertiesJsonObj.getJSONArray("banner").getString(i));
                }
                for (int i = 0; i < propertiesJsonObj.getJSONArray("dropdown").length(); i++) {
                    dropdownArr.add(propertiesJsonObj.getJSONArray("dropdown").getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Without a complete banner configuration, the banner is not shown.
            autoScroll = false;
            autoScrollY = 0;
        }

        //布局
        contentLayout = new ContentLayout(context);
        parentView.addView(contentLayout);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        if (autoScroll) {
            // Touches stay blocked until the slide-down callback in onStart clears the flag.
            ContentTouchLock = true;
            if (!horizontal) {
                // Vertical mode: a single white banner strip of width by autoScrollY.
                bannerLayout = EffectManager.createFrameLayout(context, 0, 0, width, autoScrollY);
                bannerLayout.setBackgroundColor(0xffffffff);
                // An empty entry means no placeholder image; onStart then fills the banner with
                // the dropdown page right away.
                if (!bannerArr.get(0).contentEquals("")) {
                    bannerImageView_Mid = EffectManager.createImageView(context, 0, 0, width, autoScrollY);
                    bitmapV = thumb_unRecycle(bannerArr.get(0), width, autoScrollY, Bitmap.Config.RGB_565);
                    bannerImageView_Mid.setImageBitmap(bitmapV);
                    bannerLayout.addView(bannerImageView_Mid);
                }
            } else if (horizontal) {
                int rightTop;

                // Full-screen host for the popup that a tapped banner half opens.
                bannerWinLayout = EffectManager.createFrameLayout(context, 0, 0, deviceWidth, deviceHeight);
                parentView.addView(bannerWinLayout);

                // Example: width 1000 and autoScrollY 300 give mwidth 500; with one banner
                // missing, mwidth 480 and height 300*480/500 = 288, otherwise 300*485/500 = 291
                // with mwidth 485.
                int mwidth = width / 2;
                int mbannerHeight = autoScrollY;

                if (bannerArr.get(0).contentEquals("") || bannerArr.get(1).contentEquals("")) {
                    mwidth -= 20;
                    rightTop = 10;
                    // The height is scaled by the same ratio as the width, so the image keeps the
                    // configured aspect.
                    mbannerHeight = mbannerHeight * mwidth / (width / 2);
                } else {
                    rightTop = 5;
                    // The height is scaled before mwidth is reduced, since the ratio needs the old
                    // width.
                    mbannerHeight = mbannerHeight * (mwidth - 15) / mwidth;
                    mwidth -= 15;
                }
                // Adds a 10 px margin above and below the images; with the 291 example the banner
                // becomes 311 high.
                this.autoScrollY = mbannerHeight + 20;
                bannerLayout = EffectManager.createFrameLayout(context, 0, 0, width, autoScrollY);

                // Each half is width / 2 wide; the right half starts at x = width / 2.
                FrameLayout bannerLayout_Left = EffectManager.createFrameLayout(context, 0, 0, width / 2, autoScrollY);
                FrameLayout bannerLayout_Right = EffectManager.createFrameLayout(context, width / 2, 0, width / 2, autoScrollY);
                bannerLayout.addView(bannerLayout_Left);
                bannerLayout.addView(bannerLayout_Right);

                // The left image sits 10 px in and 10 px down, and a tap opens dropdown entry 0.
                if (!bannerArr.get(0).contentEquals("")) {
                    bannerImageView_Left = EffectManager.createImageView(context, 10, 10, mwidth, mbannerHeight);
                    bitmapH = thumb(bannerArr.get(0), mwidth, mbannerHeight, Bitmap.Config.RGB_565);
                    bannerImageView_Left.setImageBitmap(bitmapH);
                    bannerImageView_Left.setOnClickListener(new DropdownBannerOnClick(dropdownArr.get(0)));

                    // A color of 0 means no color is configured, so the resource background is
                    // used.
                    if (readerConfig.StandardEffectBannerBgColor == 0) {
                        bannerLayout_Left.setBackgroundResource(readerConfig.StandardEffectBannerBgLeft);
                    } else {
                        bannerLayout_Left.setBackgroundColor(readerConfig.StandardEffectBannerBgColor);
                    }
                    bannerLayout_Left.addView(bannerImageView_Left);
                } else {
                    bannerLayout_Left.setBackgroundResource(readerConfig.StandardEffectBannerBgLeft);
                }

                if (!bannerArr.get(1).contentEquals("")) {
                    // rightTop is passed where the left image passes 10, so the right image's
                    // inner offset is 10 or 5 depending on which banners are present.
                    bannerImageView_Right = EffectManager.createImageView(context, rightTop, 10, mwidth, mbannerHeight);
                    bitmapH = thumb(bannerArr.get(1), mwidth, mbannerHeight, Bitmap.Config.RGB_565);
                    bannerImageView_Right.setImageBitmap(bitmapH);
                    bannerImageView_Right.setOnClickListener(new DropdownBannerOnClick(dropdownArr.get(1)));
                    if (readerConfig.StandardEffectBannerBgColor == 0) {
                        bannerLayout_Right.setBackgroundResource(readerConfig.StandardEffectBannerBgRight);
                    } else {
                        bannerLayout_Right.setBackgroundColor(readerConfig.StandardEffectBannerBgColor);
                    }
                    bannerLayout_Right.addView(bannerImageView_Right);
                } else {
                    bannerLayout_Right.setBackgroundResource(readerConfig.StandardEffectBannerBgRight);
                }

                // Drops the field reference; each image view keeps its own bitmap.
                bitmapH = null;
            }
            // Records "banner" as the touched region, so pinch zoom is skipped for gestures
            // starting on the banner.
            bannerLayout.setOnTouchListener(new BannerOnTouch());
            contentLayout.addView(bannerLayout);
        }

        // Sized width by height; zoomImgBitmap fills it with the background image views.
        bgImageView = new LinearLayout(context);
        bgImageView.setOrientation(LinearLayout.HORIZONTAL);
        bgImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        bgImageView.setOnTouchListener(new BgImgOnTouch());
        contentLayout.addView(bgImageView);

        // Must run after bgImageView exists, since it adds children to it.
        zoomImgBitmap(width, height);
        standardContentTouchListener = new StandardContentTouchListener();
        contentLayout.setOnTouchListener(standardContentTouchListener);

        // When the effect is shorter than the screen, its old y is saved in top and the parent is
        // moved to 0,0 and stretched to the full device size, so zoomed content can cover the
        // whole screen.
        if (deviceHeight > height) {
            this.left = 0;
            this.top = (int) parentView.getY();
            parentView.setX(0);
            parentView.setY(0);
            parentView.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth, deviceHeight));
        }
        // Banner and background start shifted up by autoScrollY, hidden above the view, until the
        // slide-down brings them in.
        if (autoScroll) {
            bannerLayout.setY(-autoScrollY);
            bgImageView.setY(-autoScrollY);
            parentView.setY(top);
            if (top > 0) {
                // Starts 0 high; setTRBLLimit sets its height to cover the empty strip above
                // centered content.
                topBlackBanner = EffectManager.createFrameLayout(context, 0, 0, width, 0);
                topBlackBanner.setBackgroundColor(readerConfig.EffectBgTopOffestBarColor);
                parentView.addView(topBlackBanner);
            }
        } else {
            // Without a banner, the background is placed directly at the saved top offset.
            bgImageView.setY(top);
        }
    }

    @Override
    public void onStart() {
        if (autoScroll) {
            // A vertical banner without a placeholder image shows its dropdown page immediately.
            if (!horizontal && bannerImageView_Mid == null) {
                showDropdownEffect(dropdownArr.get(0), bannerLayout);
            }
            // Runs every 5 ms after the first delay; finish is called once the banner reaches
            // autoScrollY.
            dropdownRunnable = new DropdownRunable(new DropdownRunableCallback() {
                @Override
                public void finish() {
                    // Cancels any pending repost before the final positions are set.
                    dropdownHandler.removeCallbacks(dropdownRunnable);
                    ContentTouchLock = false;

                    // Moves the content from the animated offsets to its resting place: banner at
                    // top, background directly below it.
                    parentView.setY(0);
                    bannerLayout.setY(top);
                    bgImageView.setY(top + autoScrollY);

                    if (!horizontal) {
                        // A placeholder image is now replaced by the dropdown page's sub effects.
                        if (bannerImageView_Mid != null) {
                            showDropdownEffect(dropdownArr.get(0), bannerLayout);
                        } else {
                            // With no placeholder, every registered WebView effect is told that
                            // the dropdown is done.
                            SparseArray<EffectModel> wvArr = EffectManager.getEffect("WebView");
                            if (wvArr != null)
                                for (int i = 0; i < wvArr.size(); i++) {
                                    WebViewEffect wve = (WebViewEffect) wvArr.valueAt(i);
                                    wve.afterStandardDropDown();
                                }
                        }
                    }
                }
            });
            // Created before posting, since finish and DropdownRunable read dropdownHandler while
            // running.
            dropdownHandler = new Handler();
            dropdownHandler.postDelayed(dropdownRunnable, autoScrollDelay);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the slide-down, velocity tracking, inertia and zoom tasks so no handler task runs
        // after the effect is torn down.
        if (bitmapV != null) bitmapV.recycle();
        if (dropdownHandler != null) dropdownHandler.removeCallbacks(dropdownRunnable);
        standardContentTouchListener.releaseVelocityTracker();
        standardContentTouchListener.stopInertiaScroller();
        standardContentTouchListener.stopAutoZoom();
        super.onDestroy();
    }

    /**
     * Wrappers giving showDropdownEffect and the popup's close listener access to the superclass's
     * sub-effect start and destroy hooks.
     */
    private void OnStartSubEffectOnStart(){ super.subEffectOnStart();}
    private void OnDestroySubEffect(){
        // Recycles the bitmap that a horizontal dropdown page without layers stores in bitmapV.
        if (bitmapV != null) bitmapV.recycle();
        super.subEffectOnDestroy();
    }

    /**
     * 添加Banner点进去后的widget
     */
    private void showDropdownEffect(JSONObject page, FrameLayout parent) {
        // Only the first cell of the page is used; a JSONException leaves the parent unchanged.
        try {
            String pageFolderPath = page.getString("folderPath");
            JSONArray cells = page.getJSONArray("cells");
            JSONObject cell = cells.getJSONObject(0);
            JSONArray effectArr = cell.getJSONArray("layers");
            // A page without layers is shown as its thumb image, and only in horizontal mode; in
            // vertical mode nothing is added.
            if (effectArr.length() == 0) {
                if (horizontal) {
                    String thumbFilePath = pageFolderPath + FS + cell.getString("thumb");
                    int rowWidth = cell.getInt("rowWidth");
                    int rowHeight = cell.getInt("rowHeight");

                    // Sized by the cell's rowWidth and rowHeight, the same size
                    // DropdownBannerOnClick gives the popup window.
                    bannerImageView_Mid = EffectManager.createImageView(context, 0, 0, rowWidth, rowHeight);
                    bitmapV = thumb_unRecycle(thumbFilePath, rowWidth, rowHeight, Bitmap.Config.RGB_565);
                    bannerImageView_Mid.setImageBitmap(bitmapV);

                    parent.addView(bannerImageView_Mid);
                }
            } else {
                // Each layer becomes a sub effect created inside parent, with paths relative to
                // the page folder.
                for (int i = 0; i < effectArr.length(); i++) {
                    createSubEffects(context, effectArr.getJSONObject(i), parent, pageFolderPath);
                }
                // In vertical mode the placeholder image is removed once real content exists, and
                // its bitmap is recycled.
                if (!horizontal && bannerImageView_Mid != null) {
                    parent.removeView(bannerImageView_Mid);
                    if (bitmapV != null) bitmapV.recycle();
                }
                // Sub effects are started only after all layers are created.
                OnStartSubEffectOnStart();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The wrapper reads the matrix edges when it is built, so the tag holds the edges at this
     * moment; requestLayout then makes ContentLayout.onLayout apply them.
     */
    private void refreshLayout(Matrix m) {
        MatrixLTRB mltrb = new MatrixLTRB(m);
        contentLayout.setTag(mltrb);
        contentLayout.requestLayout();
        contentLayout.invalidate();
    }

    /**
     * Decodes backgrounds in ARGB_8888; the extra float passed to thumb is 2.5 in vertical mode,
     * the same value as zoomMaxScale.
     */
    private void zoomImgBitmap(int mwidth, int mheight) {
        Bitmap threadZoom;
        ImageView zoomImg;
        Bitmap.Config bfoConfig = Bitmap.Config.ARGB_8888;
        if (!horizontal) {
            threadZoom = thumb(bgArr.get(0), mwidth, mheight, 2.5f, bfoConfig);
            zoomImg = new ImageView(context);
            zoomImg.setScaleType(ImageView.ScaleType.FIT_XY);
            zoomImg.setLayoutParams(new LinearLayout.LayoutParams(mwidth, mheight));
            zoomImg.setImageBitmap(threadZoom);
            bgImageView.addView(zoomImg);
        } else if (horizontal) {
            // Example: deviceHeight 1920 and width 1000 give 1920 * 2 / 500 = 7.68.
            float perfectX = deviceHeight * 2.0f / (mwidth / 2.0f);

            zoomImg = new ImageView(context);
            zoomImg.setScaleType(ImageView.ScaleType.FIT_XY);
            zoomImg.setLayoutParams(new LinearLayout.LayoutParams(mwidth / 2, mheight));
            // An empty entry keeps the view blank, but the view is still added so that
            // ContentLayout.onLayout finds children 0 and 1.
            if (!bgArr.get(0).contentEquals("")) {
                threadZoom = thumb(bgArr.get(0), mwidth / 2, mheight, perfectX, bfoConfig);
                zoomImg.setImageBitmap(threadZoom);
            }
            bgImageView.addView(zoomImg);

            zoomImg = new ImageView(context);
            zoomImg.setScaleType(ImageView.ScaleType.FIT_XY);
            zoomImg.setLayoutParams(new LinearLayout.LayoutParams(mwidth / 2, mheight));
            if (!bgArr.get(1).contentEquals("")) {
                threadZoom = thumb(bgArr.get(1), mwidth / 2, mheight, perfectX, bfoConfig);
                zoomImg.setImageBitmap(threadZoom);
            }
            bgImageView.addView(zoomImg);
        }
    }

    /**
     * Handles drag, pinch zoom, double-tap zoom, inertia and tap-to-menu on the content; all of
     * them change matrix and then clamp it with setTRBLLimit.
     */
    private class StandardContentTouchListener implements View.OnTouchListener {
        /**
         * 0 means no gesture, DRAG one finger, ZOOM two fingers; POINTER_UP resets it to 0 so the
         * remaining finger only clamps.
         */
        int type = 0;
        float startDist = 0;
        private static final int DRAG = 1;
        private static final int ZOOM = 2;
        private PointF startPoint = new PointF();
        private PointF midPoint = new PointF();
        /**
         * matrix is the live content transform; currentMatrix is its snapshot at the start of a
         * gesture, and moves are applied to that snapshot rather than added up.
         */
        private Matrix matrix = new Matrix();
        private Matrix currentMatrix = new Matrix();
        private MatrixLTRB matrixLTRB;
        private VelocityTracker vTracker;

        private Handler scrollHandler;
        private float velocityX = 0;
        private float velocityY = 0;

        private float dx = 0, dy = 0;

        /**
         * Double tap zooms in while the x scale is below this and zooms out otherwise.
         */
        private float zoomMaxScale = 2.5f;

        private float tempScale = 1.0f;
        private Matrix tempMatrix = new Matrix();

        private Handler autoZoomHandler;
        private Runnable autoZoomRunnable;

        /**
         * Counts taps on the background; two within 300 ms form a double tap.
         */
        private int doubleClickCount = 0;
        private long doubleClickTimeInterval = 0;
        /**
         * Both the velocity unit (pixels per 10 ms) and the inertia repost delay in milliseconds.
         */
        private int scrollTimeInterval = 10;

        private boolean zoonBufferMark = false; // gesture 双指伸缩操作 移动多少单位开始x轴伸缩 否则不执行伸缩操作
        private boolean dragBufferMark = false;// gesture 拖动操作 移动多少单位开始拖动 否则不执行拖动
        private boolean dragToNextMark = true; //滑动方向是否左右滑动而不是上下滑动


        private int bgViewHeight = 0; //背景图片的高度
        private int bgViewWidth = 0; //背景图片的宽度

        /**
         * Horizontal overscroll beyond this distance in a drag lets the flipper parent intercept
         * touches again.
         */
        private int requestDisallowInterceptTouchDist = EffectManager.dip2px(context, 30); //左右滑动的手指滑动距离范围内不允许父view（flipperLayout消费此次事件）

        public StandardContentTouchListener() {
            // Starts at the same offset the slide-down ends at, so the first gesture continues
            // from the banner-open position.
            if (autoScrollY != 0) matrix.postTranslate(0, autoScrollY);
            if (vTracker == null) {
                vTracker = VelocityTracker.obtain();
            }
        }
        /* 设置四边值 return MatrixLTRB*/
        private MatrixLTRB setTRBLLimit(Matrix m) {
            // Clamping changes the passed matrix in place through the MatrixLTRB setters and also
            // resizes the top bar.
            if (topBlackBanner != null)
                topBlackBanner.setVisibility(View.VISIBLE);
            MatrixLTRB mltrb = new MatrixLTRB(m);
            bgViewHeight = mltrb.bottom - mltrb.top;
            bgViewWidth = mltrb.right - mltrb.left;
            // Example: deviceHeight 1920, content 1500 high, top 0 and no banner give emptyHeight
            // 210, TopLimit 210 and BottomLimit 1710; both clamps then pin the content at
            // 210..1710, centered.
            if (bgViewHeight < deviceHeight) {
                int emptyHeight = (deviceHeight - bgViewHeight) / 2;
                TopLimit = autoScrollY - (top - emptyHeight);
                BottomLimit = deviceHeight - emptyHeight - top;
                if (topBlackBanner != null)
                    topBlackBanner.getLayoutParams().height = emptyHeight + 1;//防止露底
            } else {
                // Taller content may scroll until its top reaches the banner bottom and its bottom
                // reaches the screen bottom.
                TopLimit = autoScrollY - top;
                BottomLimit = deviceHeight - top;
                if (topBlackBanner != null)
                    topBlackBanner.getLayoutParams().height = 0;
            }

            // By default the content must cover 0..width horizontally.
            LeftLimit = 0;
            RightLimit = width;
            if (horizontal) {
                // Example: width 1000 zoomed to scale 2 gives bgViewWidth 2000; an empty left half
                // gives LeftLimit -500, an empty right half gives RightLimit 1500.
                if (bgArr.get(0).contentEquals("")) {
                    LeftLimit = -(bgViewWidth - width) / 2;
                    RightLimit = width;
                } else if (bgArr.get(1).contentEquals("")) {
                    LeftLimit = 0;
                    RightLimit = width + Math.abs(bgViewWidth - width) / 2;
                }
            }

            // Top is clamped first; if the content is shorter than the limits span, the bottom
            // clamp wins.
            if (mltrb.top > TopLimit) mltrb.setTop(TopLimit);
            if (mltrb.bottom < BottomLimit) mltrb.setTop(BottomLimit - bgViewHeight);
            // A gap on the left means the left edge passed LeftLimit.
            if (mltrb.left > LeftLimit) {                 // left right bgImageView
                if (type == DRAG && mltrb.left - LeftLimit > requestDisallowInterceptTouchDist
                        && dragToNextMark) {
                    //左右拖动越界超过一定距离时，允许flipperLayout拦截滑动事件
                    EffectManager.getFlipperLayout().requestDisallowInterceptTouchEvent(false);
                }
                mltrb.setLeft(LeftLimit);
            }
            if (mltrb.right < RightLimit) {               // left right bgImageView
                if (type == DRAG && RightLimit - mltrb.right > requestDisallowInterceptTouchDist
                        && dragToNextMark) {
                    EffectManager.getFlipperLayout().requestDisallowInterceptTouchEvent(false);
                }
                // Shifts so the right edge lands exactly on RightLimit while keeping the width.
                mltrb.setLeft(RightLimit - mltrb.right + mltrb.left);
            }
            return mltrb;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true still consumes the event, so children and parents get nothing during
            // a lock.
            if (ContentTouchLock) return true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    type = DRAG;
                    dragBufferMark = false;
                    dragToNextMark = true;
                    // A new touch cancels a menu still waiting from the previous tap, so a quick
                    // second tap shows no menu.
                    if (showMenuHandler == null)
                        showMenuHandler = new Handler();
                    showMenuHandler.removeCallbacks(showMenuRunnable);
                    onClick = true;
                    // Double tap only counts on the background; currentTouchObj is set by the
                    // child listeners on this same down event.
                    if (currentTouchObj.contentEquals("bgImg")) {
                        doubleClickCount++;
                        if (doubleClickCount == 2) {
                            // Second tap within 300 ms: zoom toward the tap point, in or out
                            // depending on the current scale; otherwise this tap starts a new
                            // pair.
                            if ((System.currentTimeMillis() - doubleClickTimeInterval) <= 300) {
                                onClick = false;
                                doubleClickCount = 0;
                                matrixLTRB = new MatrixLTRB(matrix);
                                if (matrixLTRB.getXScale() < zoomMaxScale) {
                                    animationMax(Math.abs(event.getX()), Math.abs(event.getY()));
                                } else {
                                    animationMin(Math.abs(event.getX()), Math.abs(event.getY()));
                                }
                                return true;
                            } else {
                                doubleClickCount = 1;
                            }
                        }
                        // Time of the latest background tap, compared with the next tap.
                        doubleClickTimeInterval = System.currentTimeMillis();
                    }
                    dx = 0;
                    dy = 0;
                    // Gesture baseline: moves are measured from startPoint and applied to this
                    // copy of the matrix.
                    startPoint.set(event.getX(), event.getY());
                    currentMatrix.set(matrix);
                    vTracker.clear();
                    vTracker.addMovement(event);
                    // A new touch stops any fling still running.
                    stopInertiaScroller();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger cancels double tap; fingers closer than 10 px do not start a
                    // zoom.
                    doubleClickCount = 0;
                    zoonBufferMark = false;
                    startDist = distance(event);
                    if (startDist > 10f) {
                        currentMatrix.set(matrix);
                        type = ZOOM;
                        midPoint = midPoint(event);
                    }
                    stopInertiaScroller();
                    velocityX = velocityY = 0;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The zoom ends; later moves of the other finger only clamp, since type is
                    // neither DRAG nor ZOOM.
                    type = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    // Clamped again before the menu check and the fling.
                    setTRBLLimit(matrix);
                    if (onClick) {
                        if (showMenuHandler == null)
                            showMenuHandler = new Handler();
                        // The menu appears after 200 ms unless a drag, zoom, double tap or new
                        // touch clears onClick or the callback first.
                        showMenuHandler.postDelayed(showMenuRunnable, 200);
                    }
                    // Velocities were already copied to velocityX and velocityY on the last move,
                    // so clearing the tracker does not affect the fling.
                    vTracker.clear();
                    startInertiaScroller();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (type == DRAG) {                     // left right
                        vTracker.addMovement(event);
                        // Units of 10 give pixels per 10 ms, matching the 10 ms inertia step, so
                        // each step moves about one finger-speed sample.
                        vTracker.computeCurrentVelocity(scrollTimeInterval); //decide : x fling or y fling
                        velocityX = vTracker.getXVelocity();
                        velocityY = vTracker.getYVelocity();
                        // Once a move is more vertical than horizontal, the drag no longer
                        // releases touches to the flipper until the next down.
                        if (Math.floor(Math.abs(velocityY)) > Math.floor(Math.abs(velocityX))) {
                            dragToNextMark = false;
                        }
                        dx = event.getX() - startPoint.x;
                        dy = event.getY() - startPoint.y;
                        // Movement within clickRange (20 dp) still counts as a tap; nothing moves
                        // and no layout is done.
                        if (!dragBufferMark) {
                            if (Math.abs(dx) > clickRange || Math.abs(dy) > clickRange) {
                                dragBufferMark = true;
                                // The baseline is reset once the drag starts, so the content does
                                // not jump by the threshold distance.
                                startPoint.set(event.getX(), event.getY());
                                doubleClickCount = 0;  //兼容拖动操作
                                onClick = false;       //兼容拖动操作
                            }
                            return true;
                        }
                        // Each move rebuilds the matrix from the gesture snapshot plus the total
                        // offset.
                        matrix.set(currentMatrix);
                        matrix.postTranslate(dx, dy);
                    }
                    if (type == ZOOM) {                     // zoom
                        doubleClickCount = 0;  //兼容拖动操作
                        onClick = false;           //兼容手指伸缩
                        // Pinches starting on the banner do not zoom.
                        if (!currentTouchObj.contentEquals("banner")) {
                            float emDist = distance(event);
                            // The first change over 5 px only rebases startDist, so the zoom
                            // starts from scale 1 of the pinch without a jump.
                            if (Math.abs(emDist - startDist) > 5 && !zoonBufferMark) {
                                zoonBufferMark = true;
                                startDist = emDist;
                            } else if (emDist > 30f) {
                                tempScale = emDist / startDist;
                                tempMatrix.set(currentMatrix);
                                // The pivot is the finger midpoint horizontally but always the
                                // screen middle vertically.
                                tempMatrix.postScale(tempScale, tempScale, midPoint.x, deviceHeight / 2);
                                matrixLTRB = new MatrixLTRB(tempMatrix);
                                // Once the current matrix is already at or over the limit, a
                                // larger pinch is ignored.
                                if (matrixLTRB.getXScale() > zoomMaxScale) {
                                    matrixLTRB = new MatrixLTRB(matrix);
                                    if (matrixLTRB.getXScale() >= zoomMaxScale) {
                                        break;
                                    }
                                }
                                // Shrinking below scale 1 resets the matrix to scale 1 with left 0
                                // instead.
                                if (matrixLTRB.getXScale() < 1.0f) {
                                    matrixLTRB = new MatrixLTRB(matrix);
                                    matrixLTRB.setLeft(0);
                                    matrixLTRB.setXScale(1.0f);
                                    matrixLTRB.setYScale(1.0f);
                                    setTRBLLimit(matrix);
                                    break;
                                }
                                matrix.set(currentMatrix);
                                matrix.postScale(tempScale, tempScale, midPoint.x, deviceHeight / 2);
                                setTRBLLimit(matrix);
                            } else {
                                setTRBLLimit(matrix);
                            }
                        }
                    } else {
                        setTRBLLimit(matrix);
                    }
                    break;
                default:
                    break;
            }

            // Down only sets up state; every other handled event lays out the current matrix.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                refreshLayout(matrix);
            }
            return true;    // indicate event was handled
        }

        // calculate distance of two finger
        private float distance(MotionEvent event) {
            // Uses pointer indices 0 and 1, so it is only called when two fingers are down.
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

        private PointF midPoint(MotionEvent event) {
            float x = event.getX(1) + event.getX(0);
            float y = event.getY(1) + event.getY(0);
            return new PointF(x / 2, y / 2);
        }

        /**
         * Locks touches and scales by 1.05 about the tap point every 10 ms; from scale 1 it stops
         * after 19 steps, at about 2.53, since 1.05^18 is about 2.41 and 1.05^19 about 2.53.
         */
        private void animationMax(final float x, final float y) {
            ContentTouchLock = true;
            autoZoomHandler = new Handler();
            autoZoomRunnable = new Runnable() {
                boolean lock = true;

                @Override
                public void run() {
                    matrix.postScale(1.05f, 1.05f, x, y);
                    matrixLTRB = setTRBLLimit(matrix);
                    if (matrixLTRB.getXScale() > zoomMaxScale) {
                        lock = false;
                    }
                    refreshLayout(matrix);
                    if (lock) {
                        autoZoomHandler.postDelayed(autoZoomRunnable, 10);
                    } else {
                        // The snapshot is synced so the next gesture starts from the zoomed
                        // matrix.
                        currentMatrix.set(matrix);
                        autoZoomHandler.removeCallbacks(autoZoomRunnable);
                        ContentTouchLock = false;
                    }
                }
            };
            autoZoomHandler.post(autoZoomRunnable);

        }

        /**
         * Scales by 0.95 every 10 ms until below 1, then snaps to scale 1 with left 0; from about
         * 2.53 this takes 19 steps.
         */
        private void animationMin(final float x, final float y) {
            ContentTouchLock = true;
            autoZoomHandler = new Handler();
            autoZoomRunnable = new Runnable() {
                boolean lock = true;

                @Override
                public void run() {
                    // The pivot is the tap point, so the spot under the finger stays roughly in
                    // place.
                    matrix.postScale(0.95f, 0.95f, x, y);
                    matrixLTRB = new MatrixLTRB(matrix);
                    if (matrixLTRB.getXScale() < 1.0f) {
                        matrixLTRB.setLeft(0);
                        matrixLTRB.setXScale(1.0f);
                        matrixLTRB.setYScale(1.0f);
                        lock = false;
                    }
                    setTRBLLimit(matrix);
                    refreshLayout(matrix);
                    if (lock) {
                        autoZoomHandler.postDelayed(autoZoomRunnable, 10);
                    } else {
                        currentMatrix.set(matrix);
                        autoZoomHandler.removeCallbacks(autoZoomRunnable);
                        ContentTouchLock = false;
                    }
                }
            };
            autoZoomHandler.post(autoZoomRunnable);
        }

        /**
         * Removes only the most recently created zoom runnable.
         */
        private void stopAutoZoom() {
            if (autoZoomHandler != null)
                autoZoomHandler.removeCallbacks(autoZoomRunnable);
        }

        /*
         * 惯性滑动：回调10次后速度逐次衰减
         */
        int scrolCount;
        /**
         * Reposted by inertiaScroll while a move has not yet reached a limit.
         */
        Runnable scrollRunnable = new Runnable() {
            float v = 0.9f;//速度衰减系数
            @Override
            public void run() {
                scrolCount++;
                if (scrolCount >= 10) {
                    // The first nine callbacks keep full speed; from the tenth on, speed drops by
                    // 10 percent each step.
                    velocityX *= v;
                    velocityY *= v;
                }
                inertiaScroll();
            }
        };

        /**
         * The first step runs at once; later steps come from scrollRunnable.
         */
        private void startInertiaScroller() {
            scrolCount = 0;
            inertiaScroll();
        }

        private void stopInertiaScroller() {
            if (scrollHandler != null)
                scrollHandler.removeCallbacks(scrollRunnable);
        }

        /**
         * Moves the content only back toward the limits: each axis moves by its speed, or exactly
         * to the limit if that step would pass it.
         */
        private void inertiaScroll() {
            MatrixLTRB mltrb = new MatrixLTRB(matrix);
            boolean notInRange = false;
            float maxSpeed = 50;
            float minSpeed = 5;
            if (scrollHandler == null)
                scrollHandler = new Handler();
            // Truncated to whole pixels, then capped at 50 and zeroed below 5; e.g. 50 stays 50
            // for ten steps, then becomes 45, 40 (from 40.5), 36 and so on.
            velocityX = (int) velocityX;
            velocityY = (int) velocityY;
            if (velocityX > maxSpeed) velocityX = maxSpeed;//最大速率
            if (velocityX < -maxSpeed) velocityX = -maxSpeed;
            if (velocityY > maxSpeed) velocityY = maxSpeed;
            if (velocityY < -maxSpeed) velocityY = -maxSpeed;
            if (Math.abs(velocityX) < minSpeed)
                velocityX = 0; //平滑出口，当速率小于minSpeed 不进行惯性滑动
            if (Math.abs(velocityY) < minSpeed)
                velocityY = 0;

            // Moving right while the left edge is still left of LeftLimit.
            if (velocityX > 0 && mltrb.left < LeftLimit) {     //惯性滑动方向为 从左向右
                int value;
                // The step that would pass the limit snaps to it and stops that axis.
                if (mltrb.left + velocityX >= LeftLimit) {
                    value = LeftLimit - mltrb.left;
                } else {
                    value = (int) velocityX;
                    notInRange = true;
                }
                mltrb.setLeft(mltrb.left + value);
            }

            // Moving left while the right edge is still right of RightLimit.
            if (velocityX < 0 && mltrb.right > RightLimit) {     //惯性滑动方向为 从右向左
                int value;
                if (mltrb.right + velocityX <= RightLimit) {
                    value = -(mltrb.right - RightLimit);
                } else {
                    value = (int) velocityX;
                    notInRange = true;
                }
                mltrb.setLeft(mltrb.left + value);
            }

            // Moving down while the top is above TopLimit.
            if (velocityY > 0 && mltrb.top < TopLimit) {       //惯性滑动方向为 由上向下
                int value;
                if (mltrb.top + velocityY >= TopLimit) {
                    value = TopLimit - mltrb.top;
                } else {
                    value = (int) velocityY;
                    notInRange = true;
                }
                mltrb.setTop(mltrb.top + value);
            }

            // Moving up while the bottom is below BottomLimit.
            if (velocityY < 0 && mltrb.bottom > BottomLimit) {  //惯性滑动方向为 由下向上
                int value;
                if (mltrb.bottom + velocityY <= BottomLimit) {
                    value = -(mltrb.bottom - BottomLimit);
                } else {
                    value = (int) velocityY;
                    notInRange = true;
                }
                mltrb.setTop(mltrb.top + value);
            }

            refreshLayout(matrix);
            // Another step is scheduled only while some axis moved without reaching its limit.
            if (notInRange) {
                scrollHandler.postDelayed(scrollRunnable, scrollTimeInterval);
            }
        }

        /**
         * Returns the tracker to the system pool; the field is cleared so it is not recycled
         * twice.
         */
        private void releaseVelocityTracker() {
            if (vTracker != null) {
                vTracker.clear();
                vTracker.recycle();
                vTracker = null;
            }
        }


        Handler showMenuHandler;
        /**
         * Shows the flipper menu for a single tap that nothing has turned into a drag, zoom or
         * double tap.
         */
        Runnable showMenuRunnable = new Runnable() {
            @Override
            public void run() {
                if (onClick && EffectManager.getFlipperLayout() != null)
                    ((FlipperItem) EffectManager.getFlipperLayout()).showMenu();
            }
        };

        private boolean onClick = false;
        /**
         * Movement over 20 dp turns a tap into a drag.
         */
        private int clickRange = EffectManager.dip2px(context,20);
    }

    /**
     * Returns false, so the event is not consumed and still reaches the content listener.
     */
    private class BgImgOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    currentTouchObj = "bgImg";
                    break;
            }
            return false;
        }
    }

    /**
     * Returns false, like BgImgOnTouch, so gestures on the banner still reach the content
     * listener.
     */
    private class BannerOnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    currentTouchObj = "banner";
                    break;
            }
            return false;
        }
    }


    /**
     * Opens a dropdown page in a centered popup on bannerWinLayout; width, height, left and top
     * are popup fields that shadow the effect's own fields of the same names.
     */
    private class DropdownBannerOnClick implements View.OnClickListener {
        FrameLayout fullScreenFrame;
        FrameLayout winFrame;
        JSONObject dropdownPageObj;
        private int width, height, left, top;

        public DropdownBannerOnClick(JSONObject dropdownPageObj) {
            this.dropdownPageObj = dropdownPageObj;
        }

        @Override
        public void onClick(View v) {
            // Ignored while any lock is active, which also prevents a second popup.
            if (ContentTouchLock) return;
            ContentTouchLock = true;
            // A half-transparent black layer behind the popup; tapping it closes the popup.
            fullScreenFrame = EffectManager.createFrameLayout(context, 0, 0, deviceWidth, deviceHeight);
            fullScreenFrame.setBackgroundColor(0xff000000);
            fullScreenFrame.setAlpha(0.5f);
            fullScreenFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关闭弹窗并销毁子效果
                    ContentTouchLock = false;
                    bannerWinLayout.removeView(fullScreenFrame);
                    bannerWinLayout.removeView(winFrame);
                    // Destroys the popup's sub effects and recycles a thumb bitmap it may have
                    // loaded.
                    OnDestroySubEffect();
                }
            });
            try {
                // On a JSONException the size keeps its value from an earlier click, or 0 the
                // first time.
                width = this.dropdownPageObj.getJSONArray("cells").getJSONObject(0).getInt("rowWidth");
                height = this.dropdownPageObj.getJSONArray("cells").getJSONObject(0).getInt("rowHeight");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Example: device 1080 by 1920 and a page 800 by 600 give left 140 and top 660.
            left = (deviceWidth - width) / 2;
            top = (deviceHeight - height) / 2;
            winFrame = EffectManager.createFrameLayout(context, left, top, width, height);
            winFrame.setBackgroundColor(0xffffffff);
            // A click listener that does nothing makes the popup consume its taps, so they do not
            // reach the closing layer beneath it.
            winFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Do nothing
                }
            });
            // The content is built before both frames are added, dimmer layer first so the window
            // sits on top.
            showDropdownEffect(dropdownPageObj, winFrame);
            bannerWinLayout.addView(fullScreenFrame);
            bannerWinLayout.addView(winFrame);
        }
    }

    /**
     * Positions the banner and background from the MatrixLTRB tag instead of the normal
     * LinearLayout positions.
     */
    private class ContentLayout extends LinearLayout {
        private MatrixLTRB matrixLTRB;

        public ContentLayout(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Before the first refreshLayout the tag is null and the default layout stays.
            super.onLayout(changed, l, t, r, b);

            matrixLTRB = (MatrixLTRB) getTag();
            if (matrixLTRB != null) {
                if (autoScroll) {
                    // The banner always spans the full width at the matrix top; only the
                    // background scales and moves sideways.
                    bannerLayout.layout(0, matrixLTRB.top, width, matrixLTRB.top + autoScrollY);
                }
                // The background sits below the banner and covers the scaled matrix rectangle.
                bgImageView.layout(matrixLTRB.left, matrixLTRB.top + autoScrollY, matrixLTRB.right, matrixLTRB.bottom + autoScrollY);
                if (!horizontal) {
                    // Both dimensions use the x scale; the single image fills width and height
                    // times that scale.
                    bgImageView.getChildAt(0).layout(0, 0, (int) (width * matrixLTRB.getXScale()), (int) (height * matrixLTRB.getXScale()));
                } else if (horizontal) {
                    // Two halves side by side, the right one starting where the scaled left half
                    // ends.
                    bgImageView.getChildAt(0).layout(0, 0, (int) (width / 2 * matrixLTRB.getXScale()), (int) (height * matrixLTRB.getXScale()));
                    bgImageView.getChildAt(1).layout((int) (width / 2 * matrixLTRB.getXScale()), 0, (int) (width * matrixLTRB.getXScale()), (int) (height * matrixLTRB.getXScale()));
                }
            }
        }
    }

    /**
     * Wraps a Matrix by reference; its setters change that matrix, and left, top, right and bottom
     * are integer pixel edges derived from it.
     */
    private class MatrixLTRB {
        public int left;
        public int right;
        public int top;
        public int bottom;
        /**
         * Cached copy of the matrix values; each setter writes this whole array back, so a wrapper
         * should be created after the matrix is changed elsewhere.
         */
        private float[] values = new float[9];
        public Matrix matrix;

        public MatrixLTRB(Matrix m) {
            left = right = top = bottom = 0;
            matrix = m;
            refreshValues();
        }

        /**
         * Sets the y translation, which is the top edge, and refreshes the derived edges.
         */
        public void setTop(int value) {
            values[Matrix.MTRANS_Y] = value;
            matrix.setValues(values);
            refreshValues();
        }

        public void setLeft(int value) {
            values[Matrix.MTRANS_X] = value;
            matrix.setValues(values);
            refreshValues();
        }

        public void setXScale(float scale) {
            values[Matrix.MSCALE_X] = scale;
            matrix.setValues(values);
            refreshValues();
        }

        public void setYScale(float scale) {
            values[Matrix.MSCALE_Y] = scale;
            matrix.setValues(values);
            refreshValues();
        }

        /**
         * Read from the cache, which reflects the matrix as of construction or the last setter.
         */
        public float getXScale() {
            return values[Matrix.MSCALE_X];
        }
        
        /**
         * Example: translation 100, scale 2 and width 1000 give left 100 and right 2100.
         */
        private void refreshValues() {
            matrix.getValues(values);
            left = (int) (values[Matrix.MTRANS_X]);
            top = (int) (values[Matrix.MTRANS_Y]);
            right = (int) (left + width * values[Matrix.MSCALE_X]);
            bottom = (int) (top + height * values[Matrix.MSCALE_Y]);
        }
    }

    /**
     * Called once the slide-down has reached autoScrollY.
     */
    private interface DropdownRunableCallback {
        void finish();
    }

    /**
     * Moves the banner and background down by 15 px every 5 ms using a private matrix, then calls
     * the callback.
     */
    private class DropdownRunable implements Runnable {
        private DropdownRunableCallback callback;
        /**
         * Current slide offset, from 0 up to autoScrollY.
         */
        private int y = 0;
        private Matrix matrix = new Matrix();
        private MatrixLTRB matrixLTRB = new MatrixLTRB(matrix);

        public DropdownRunable(DropdownRunableCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Example: autoScrollY 311 runs 15, 30 and on to 300, then 311 since 315 would
            // overshoot; the next run calls finish, so the final step lands exactly on
            // autoScrollY.
            if (y == autoScrollY) {
                callback.finish();
                return;
            }
            if (y + 15 > autoScrollY) {
                y = autoScrollY;
            } else {
                y = y + 15;
            }
            matrixLTRB.setTop(y);
            refreshLayout(matrix);
            // Reposts the shared field, which holds this same runnable.
            dropdownHandler.postDelayed(dropdownRunnable, 5);
        }
    }
}
