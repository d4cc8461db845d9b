/*
 * Builds the effect layer of one page cell from article JSON and swaps it into the page's
 * container, one build at a time. showCellEffect loads the article data for the current paging
 * direction, then hands the container, JSON and cell index to CreateEffectThread. That builds the
 * effects on a worker thread and attaches them through a Handler. A new request cancels any build
 * in progress; the worker checks the cancel mark between phases, and the Handler discards a
 * cancelled result and then starts the pending task. EffectManager holds the shared page state set
 * here: current article index, root effects, page geometry, container and full-screen frame.
 */
package effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ToolUtil;

/**
 * 期刊滑动相关的管理类：翻页、创建电子书等
 */
public class CellManager {
    private String  articlefilePath;                     //电子书内文件路径
    private Context context;

    /**
     * Single shared instance, created by the first getInstance call with arguments and cleared by
     * cleanInstance.
     */
    private static CellManager cellManager;

    private CreateEffectThread createEffectThread;
    private String FS = File.separator;
    private ArticlePageAdapter articlePageAdapter;
    private Activity activity;

    /**
     * The constructor also records the device density and the OpenGL texture size limit in
     * EffectManager.
     */
    public CellManager(Context context,ArticlePageAdapter articlePageAdapter){
        this.context = context;
        this.articlePageAdapter = articlePageAdapter;
        EffectManager.setDeviceDensity(context);//设置设备像素密度
        EffectManager.setOpenGLTextureMaxWidth();//设置OpenGL最大纹理尺寸缓存
    }

    /**
     * The arguments are used only on first creation; later calls return the existing instance
     * unchanged.
     */
    public static CellManager getInstance(Context context,ArticlePageAdapter articlePageAdapter){
        if (cellManager == null)
            cellManager = new CellManager(context,articlePageAdapter);

        return cellManager;
    }
    public static CellManager getInstance(){
        return cellManager;
    }

    public static void cleanInstance(){
        if (cellManager != null)
        {
            // With -1, any media effect of a real current article is destroyed and the current
            // index becomes -1.
            cellManager.destroyCell(-1);
            cellManager = null;
        }
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public Activity getActivity(){
        return activity;
    }

    /**
     * 显示某个cell所有的特效
     * @param articleIndex 文章的index
     * @param cellIndex cell的index
     * @param parentFrameLayout 该cell所在的父容器FrameLayout
     */
    public void showCellEffect(int articleIndex,int cellIndex, FrameLayout parentFrameLayout) {
        ToolUtil.showLog("showCellEffect===" + articleIndex);
        destroyCell(articleIndex);
        JSONObject articleJsonObject = null;
        // Only directions 1 and 2 load data; any other value leaves the JSON null and the method
        // returns without building.
        switch(ArticlePageAdapter.getDirection()){
            case 1://本地为竖向翻页
                articlePageAdapter.createVPageData(articleIndex);//创建竖向页面数据
                ArticleModle  relatedArticleModel_v = articlePageAdapter.getVPageData(articleIndex);
                articleJsonObject = relatedArticleModel_v.getPageData_v();
                // The folder is kept in a field that the worker reads while building, so it always
                // belongs to the latest request.
                articlefilePath = relatedArticleModel_v.getFolder_v();
                break;
            case 2://本地为横向翻页
                articlePageAdapter.createHPageData(articleIndex);//创建横向页面数据
                ArticleModle  relatedArticleModel_h = articlePageAdapter.getHPageData(articleIndex);
                articleJsonObject = relatedArticleModel_h.getPageData_h();
                articlefilePath = relatedArticleModel_h.getFolder_h();
                break;
        }

        if (articleJsonObject == null) return;
        EffectManager.showCellResetSomething();
        //生成下一张cell
        if (createEffectThread == null)
        {
            createEffectThread = new CreateEffectThread();
        } else
        {
            // Cancelling before the task is added marks any running build as discarded; the new
            // task then starts either now or when that build's message reaches the Handler.
            createEffectThread.cancel();
        }
        createEffectThread.addTask(parentFrameLayout, articleJsonObject, cellIndex);
        createEffectThread.start();

    }

    /**
     * 销毁该cell所有特效
     */
    public void destroyCellEffect(int articleIndex) {
        Log.e("test","destroyCellEffect==="+articleIndex);
        destroyCell(articleIndex);
    }

    /**
     * 销毁该cell所有特效，并停止创建特效
     * @param articleIndex 文章的index
     */
    private void destroyCell(int articleIndex){
        if (createEffectThread != null){
            // Tells EffectManager to stop creating effects.
            EffectManager.setCancelCreateEffect(true);
            if (EffectManager.getCurrentArticleIndex() == -1)//第一次启动APP的情况
                EffectManager.setCurrentArticleIndex(articleIndex);
            // Media is destroyed only when the article changes, so audio keeps playing while
            // moving between cells of one article; e.g. with current index 3, a new index of 3
            // keeps it and 4 destroys it.
            if (EffectManager.getCurrentArticleIndex() != articleIndex)
                EffectManager.destroyCurrentMediaEffect();
            EffectManager.setCurrentArticleIndex(articleIndex);
            createEffectThread.cancel();
        }
        System.gc();
    }


    /*
     *创建特效的线程,并且只能处理一个新任务
     */
    private class CreateEffectThread{
        /**
         * The task being built or shown; the worker fills it from the pending fields and
         * releaseResource clears it.
         */
        private FrameLayout contentView;
        private JSONObject articleJsonObject;
        private View effectBgView;
        private FrameLayout frameLayout;
        private FrameLayout frameLayoutFull;
        private Bitmap thumbBitmap;
        private int cellIndex=0;
        private boolean cancelMark = false;//标记线程是否含中断
        /**
         * True while idle; start does nothing until the Handler sets this again after a build.
         */
        private boolean finish = true;
        private Runnable delBgViewRunnable;
        private Thread thread;
        /**
         * Pending task, written by addTask and taken by the worker under the object lock; a null
         * newContentView means nothing is waiting.
         */
        private FrameLayout newContentView;
        private JSONObject newArticleJsonObject;
        private int newCellIndex=0;
        private Handler delBgViewHandler;

        /**
         * Created with CreateEffectThread, so messages run on the looper of the thread that called
         * showCellEffect; the worker sends one when it finishes, is cancelled or hits a JSON
         * error.
         */
        private Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {

                if (cancelMark)
                {
                    // A cancelled build is thrown away: its views and thumbnail are freed and
                    // EffectManager's effects are cleared.
                    releaseResource();
                } else
                {
                    //检查是否需要删除原来的特效背景View
                    effectBgView = null;
                    // Exactly one child is taken as the existing background and kept for now; any
                    // other count, including zero, empties the container.
                    if (contentView.getChildCount() == 1)
                    {
                        effectBgView = contentView.getChildAt(0);
                    } else
                    {
                        contentView.removeAllViews();
                    }
                    // The new effects go beneath existing children at index 0, and the hidden
                    // full-size frame goes on top.
                    contentView.addView(frameLayout, 0);
                    contentView.addView(frameLayoutFull);//add this frameLayout for custom virtual keyboard or other customized views over the article that having the same size with article

                    if (effectBgView != null)
                    {
                        // The old background is either removed by a later message or handed to
                        // EffectManager to keep.
                        if (EffectManager.getNeedDeleteBg())
                        {
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (contentView != null && effectBgView != null)
                                        contentView.removeView(effectBgView);//注意contentView有可能为null
                                }
                            }, 1);//延时删除原背景View

                        } else
                        {
                            EffectManager.setEffectBgView(effectBgView);
                        }

                        //设置背景颜色
                        if (!EffectManager.getUnNeedBackgroundColor())
                        {
                            frameLayout.setBackgroundColor(Color.WHITE);//设置该view的背景图颜色（可能含有透明色）
                        }
                    }

                    EffectManager.onStartRootEffect();//启动电子书的所有特效

                }
                // Marking idle before restart lets a task queued during this build start now.
                finish = true;
                restart();
            }
        };

        //添加一个任务
        public void addTask(FrameLayout contentView, JSONObject articleJsonObject,  int cellIndex){
            synchronized (this) {
                this.newContentView = contentView;
                this.newArticleJsonObject = articleJsonObject;
                this.newCellIndex = cellIndex;
            }
        }

        //开始执行线程
        public void start(){
            // Called while a build runs, this does nothing; the queued task waits for restart from
            // the Handler.
            if (finish) {
                cancelMark = false;
                finish = false;
                // Frees the previous build's views, thumbnail and effects before the next build
                // starts.
                releaseResource();
                thread = new Thread(runnable);
                thread.start();
            }
        }

        //有新任务时重新执行线程
        public void restart(){
            if (newContentView != null){
                start();
            }
        }

        //取消任务
        public void cancel() {
            synchronized (this) {
                newContentView = null;
                newArticleJsonObject = null;
                newCellIndex = 0;

                cancelMark = true;
            }
            // The worker is not interrupted; it stops at its next check of cancelMark.
            thread = null;
            // When idle no Handler message is coming, so resources are freed here; otherwise the
            // Handler frees them.
            if (finish)
            {
                releaseResource();
            }

        }

        /**
         * 删除bitmap，防止内存溢出
         */
        private void releaseResource()
        {
            if (delBgViewHandler != null && delBgViewRunnable != null)
            {
                delBgViewHandler.removeCallbacks(delBgViewRunnable);
                delBgViewHandler = null;
                delBgViewRunnable = null;
            }
            contentView = null;
            articleJsonObject = null;
            cellIndex = 0;

            if (frameLayout != null)
            {
                frameLayout.removeAllViews();
                frameLayout = null;
            }

            effectBgView = null;
            frameLayoutFull = null;
            if (thumbBitmap != null)
            {
                thumbBitmap.recycle();
                thumbBitmap = null;
            }
            // Also clears the effects registered with EffectManager.
            EffectManager.clearEffect();
        }

        //处理任务
        private Runnable runnable = new Runnable() {
            public void run() {
                try {

                    // Taking the pending task under the same lock as addTask and cancel means it
                    // is read whole, never half-cancelled.
                    synchronized (CreateEffectThread.this) {
                        if (cancelMark){
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        contentView = newContentView;
                        articleJsonObject = newArticleJsonObject;
                        cellIndex = newCellIndex;

                        newContentView = null;
                        newArticleJsonObject = null;
                        newCellIndex = 0;
                    }

                    //创建该cell
                    //创建放置所有效果的FrameLayout
                    frameLayout = new FrameLayout(context);
                    JSONArray cellsArray = articleJsonObject.getJSONArray("cells");
                    // cellIndex selects a cell from the article's cells array; the cell's offsets
                    // and row size place and size the frame.
                    JSONObject cellJO = cellsArray.getJSONObject(cellIndex);
                    frameLayout.setX(cellJO.getInt("leftOffset"));
                    frameLayout.setY(cellJO.getInt("topOffset"));
                    frameLayout.setLayoutParams(new FrameLayout.LayoutParams(cellJO.getInt("rowWidth"), cellJO.getInt("rowHeight")));

                    //创建该cell的所有效果，并添加为根效果
                    JSONArray layerArray = cellJO.getJSONArray("layers");
                    for (int i = 0; i < layerArray.length(); i++) {
                        // Effects build their views into frameLayout on this worker thread, before
                        // the frame is attached to the container.
                        EffectModel effectModel = EffectManager.createEffect(context, layerArray.getJSONObject(i), frameLayout,articlefilePath);
                        EffectManager.addRootEffect(effectModel);
                    }

                    // Checkpoint: a cancel during effect creation discards the work done so far.
                    if (cancelMark){//线程中断，退出运行
                        handler.sendEmptyMessage(1);
                        return;
                    }

                    EffectManager.setPageLeftOffset(cellJO.getInt("leftOffset"));
                    EffectManager.setPageTopOffset(cellJO.getInt("topOffset"));
                    EffectManager.setPageWidth(cellJO.getInt("rowWidth"));
                    EffectManager.setPageHeight(cellJO.getInt("rowHeight"));
                    EffectManager.setPageScale((float)(cellJO.getDouble("scale")));

                    //如果没有效果的话显示缩略图
                    if (cellJO.getJSONArray("layers").length() == 0) {
                        String thumbPath = articlefilePath + FS + cellJO.getString("thumb");
                        thumbBitmap = EffectManager.thumb(thumbPath, cellJO.getInt("rowWidth"), cellJO.getInt("rowHeight"));
                        ImageView imageView = EffectManager.createImageView(context, 0, 0, cellJO.getInt("rowWidth"), cellJO.getInt("rowHeight"));
                        imageView.setImageBitmap(thumbBitmap);
                        frameLayout.addView(imageView);
                    }

                    if (cancelMark){//线程中断，退出运行
                        handler.sendEmptyMessage(1);
                        return;
                    }

                    frameLayoutFull = new FrameLayout(context);//创建该FrameLayout和期刊大小一样，用于自定义键盘等放置在期刊的上面或下面
                    frameLayoutFull.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    // It stays hidden here; EffectManager receives it as the full-screen frame.
                    frameLayoutFull.setVisibility(View.GONE);
                    EffectManager.setFullScreenFrame(frameLayoutFull);

                    // The page container becomes the flipper layout whose interception touch
                    // handlers such as the blocked zone control.
                    EffectManager.setFlipperLayout(contentView);

                    handler.sendEmptyMessage(1);//通知线程完成任务

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error is treated as a cancel, so the Handler discards the partial
                    // build.
                    cancelMark = true;
                    handler.sendEmptyMessage(1);
                }
            }
        };
    }
}
