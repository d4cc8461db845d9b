/*
 * Builds a drag-and-drop matching effect from the "subLayers" array in the effect's properties,
 * placing one image view per layer inside a frame layout that is then added to the parent view.
 * Layers typed "normal" become draggable items, "hole" layers become target areas with a list of
 * accepted values, and "reset" layers send every draggable item back to its configured position
 * when clicked. A per-item touch listener moves the view and, on release, calls getInside. That
 * method snaps the item into the first overlapping hole that accepts its value, or returns it to
 * its start when autoReset is set. On start, autoStart items are moved to the first hole that
 * accepts their value, whatever their position; on destroy, running animations are cancelled
 * before the base class recycles bitmaps.
 */
package effect;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DragDropEffect extends EffectModel {
    private FrameLayout boundFrameLayout = null;
    /**
     * Both lists keep subLayers order, and getInside takes the first matching hole, so when holes
     * overlap the earlier one in the JSON wins.
     */
    private ArrayList<DragItem> dragItemArr = new ArrayList<>();
    private ArrayList<HoleItem> holeItemArr = new ArrayList<>();

    public DragDropEffect(Context context, FrameLayout parentView, JSONObject effectJsonObj, String effectFilePath) {
        super(context, parentView, effectJsonObj, effectFilePath);
    }

    @Override
    public void onCreate() {
        boundFrameLayout = EffectManager.createFrameLayout(
                context,
                left,
                top,
                width,
                height
        );


        try{
            // If properties has no "subLayers", the exception is only logged; no items are
            // created, but the empty frame is still added below.
            JSONArray subLayers = this.propertiesJsonObj.getJSONArray("subLayers");
            for(int i=0; i<subLayers.length(); i++){
                JSONObject _effectObj = subLayers.getJSONObject(i);
                this.addItem(this.boundFrameLayout, _effectObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Added after all children exist, so the whole layer tree joins the parent in one step.
        this.parentView.addView(this.boundFrameLayout);
    }

    @Override
    public void onStart(){
        // 判断自动进行动画
        for(int i=0; i<dragItemArr.size(); i++){
            if(dragItemArr.get(i).autoStart){
                // With auto=true, matching is by value only, so the item animates to the first
                // hole whose list holds its value or "0", even if it is nowhere near it.
                this.getInside(dragItemArr.get(i), true);
            }
        }
        // Sub-effects start only after the autoStart animations have been launched.
        super.onStart();
    }

    @Override
    public void onDestroy(){

        // 清空动画
        for(int i=0; i<dragItemArr.size(); i++){
            // Cancelled before super.onDestroy so no animator keeps moving a view whose bitmap is
            // then recycled.
            dragItemArr.get(i).cancelAnimation();
        }

        super.onDestroy();
    }

    private void addItem(FrameLayout frame, JSONObject itemJson){
        String imgFile = null;
        String type = "image";
        String value = "0";
        boolean autoReset = false;
        boolean autoStart = false;
        String effectType = "DragItem";
        String alignment = "";

        int l = 0;
        int t = 0;
        int w = 0;
        int h = 0;

        // A missing key stops parsing here: a missing "image" leaves imgFile null and the layer is
        // skipped, while a missing "frame" leaves l, t, w and h at 0.
        try {
            effectType = itemJson.optString("effectType", "DragItem");
            // 判断是否是底层图
            if (effectType.contentEquals("StaticImage")) {
                // StaticImage layers keep type "image", which matches none of the three branches
                // below, so they are only displayed and never take part in dragging.
                imgFile = effectFilePath + FS + itemJson.getJSONObject("properties").getString("image");
            }else{
                imgFile = effectFilePath + FS + itemJson.getString("image");

                type = itemJson.optString("type", "normal");
                value = itemJson.optString("value", "0");
                autoReset = itemJson.optBoolean("autoReset", false);
                autoStart = itemJson.optBoolean("autoStart", false);
                // The "topLeft" default matches no branch in getInside, so it falls back to the
                // hole's own left and top.
                alignment = itemJson.optString("alignment", "topLeft");
            }

            // 获取坐标
            JSONObject frameJson = itemJson.getJSONObject("frame");
            l = frameJson.getInt("left");
            t = frameJson.getInt("top");
            w = frameJson.getInt("width");
            h = frameJson.getInt("height");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(imgFile != null && new File(imgFile).exists()){
            // Going through the base-class thumb registers the bitmap so onDestroy recycles it.
            Bitmap bitmap = this.thumb(imgFile, w, h);
            ImageView imageView = EffectManager.createImageView(
                    this.context,
                    l,
                    t,
                    w,
                    h
            );
            imageView.setImageBitmap(bitmap);
            // Because the touch listener returns false, the view's own touch handling must claim
            // ACTION_DOWN; being clickable makes it do so, which keeps MOVE and UP events coming
            // to this view.
            imageView.setClickable(true);
            if(type.contentEquals("normal")) this.dragItemArr.add(new DragItem(imageView, value, l, t, w, h, autoReset, autoStart, alignment));
            if(type.contentEquals("hole")) this.holeItemArr.add(new HoleItem(imageView, value, l, t, w, h));
            if(type.contentEquals("reset")) imageView.setOnClickListener(new ResetItemClick());
            frame.addView(imageView);
        }

    }

    /**
     * With auto=true a hole is chosen by value alone; with auto=false it must also overlap the
     * item's current position.
     */
    private void getInside(DragItem dragItem, boolean auto){
        int l, t;

        boolean inside = false;
        HoleItem insideArea = null;

        // 判断区域
        for(int i=0; i<this.holeItemArr.size(); i++){

            // 自动匹配
            if(auto){
                // value 匹配
                if(this.holeItemArr.get(i).checkValueMatch(dragItem)){
                    insideArea = this.holeItemArr.get(i);
                    inside = true;
                    break;
                }
            }else{
                // 位置判断
                if(this.holeItemArr.get(i).checkInside(dragItem)){
                    insideArea = this.holeItemArr.get(i);
                    inside = true;
                    break;
                }
            }
        }

        // 重置位置，或者匹配到区域后移动到区域内
        if(inside){
            // This is the top-left placement, which any alignment not matched below keeps.
            l = insideArea.left;
            t = insideArea.top;

            if(dragItem.alignment.contentEquals("top")){
                l = insideArea.left + insideArea.width/2 - dragItem.width/2;
                t = insideArea.top;
            }
            if(dragItem.alignment.contentEquals("topRight")){
                l = insideArea.right - dragItem.width;
                t = insideArea.top;
            }
            if(dragItem.alignment.contentEquals("left")){
                l = insideArea.left;
                t = insideArea.top + insideArea.height/2 - dragItem.height/2;
            }
            if(dragItem.alignment.contentEquals("center")){
                // Example: hole left 100, width 200, item width 50 gives l = 100 + 100 - 25 = 175.
                // Integer division truncates, so an odd width of 51 also halves to 25.
                l = insideArea.left + insideArea.width/2 - dragItem.width/2;
                t = insideArea.top + insideArea.height/2 - dragItem.height/2;
            }
            if(dragItem.alignment.contentEquals("right")){
                // Right edge flush: hole right 300 and item width 50 give l = 250.
                l = insideArea.right - dragItem.width;
                t = insideArea.top + insideArea.height/2 - dragItem.height/2;
            }
            if(dragItem.alignment.contentEquals("bottomLeft")){
                l = insideArea.left;
                t = insideArea.bottom - dragItem.height;
            }
            if(dragItem.alignment.contentEquals("bottom")){
                l = insideArea.left + insideArea.width/2 - dragItem.width/2;
                t = insideArea.bottom - dragItem.height;
            }
            if(dragItem.alignment.contentEquals("bottomRight")){
                l = insideArea.right - dragItem.width;
                t = insideArea.bottom - dragItem.height;
            }
        }else{

            // 自动重置
            if(dragItem.autoReset){
                l = dragItem.left;
                t = dragItem.top;
            }else{
                // No hole and no autoReset: the item stays exactly where it was dropped.
                return;
            }
        }

        // Animates from the view's current x and y to the target over the animator's fixed
        // duration.
        dragItem.startAnimation(l, t);
    }

    /**
     * Target rectangle in the same coordinates as the view x and y, with right and bottom derived
     * from the configured size.
     */
    private class HoleItem{
        public int left = 0;
        public int top = 0;
        public int right = 0;
        public int bottom = 0;
        public int width = 0;
        public int height = 0;
        private String[] valueArr;

        public HoleItem(ImageView iv, String _value, int _l, int _t, int _w, int _h){
            // Example: "1,2" becomes ["1","2"]. Entries are not trimmed, so "1, 2" yields " 2",
            // which will not match an item value of "2".
            this.valueArr = _value.split(",");

            this.left = _l;
            this.top = _t;
            this.right = _l + _w;
            this.bottom = _t + _h;
            this.height = _h;
            this.width = _w;
        }

        public boolean checkInside(DragItem item){
            boolean inside = false;
            
            // Overlap means at least one item corner lies in the hole. An item larger than the
            // hole on every side, such as 0..100 around a hole at 20..80, has no corner inside and
            // is not detected.
            inside = this._checkInside(item.getRight(), item.getBottom());
            if(!inside) inside = this._checkInside(item.getLeft(), item.getBottom());
            if(!inside) inside = this._checkInside(item.getRight(), item.getTop());
            if(!inside) inside = this._checkInside(item.getLeft(), item.getTop());

            if(inside){
                for(int j=0; j<valueArr.length; j++){
                    // The value check runs only after overlap is found; a "0" entry accepts any
                    // item.
                    if(this.valueArr[j].contentEquals("0")){ return inside; }
                    if(this.valueArr[j].contentEquals(item.value)){ return inside; }
                }
                return false;
            }
            return inside;
        }

        public boolean checkValueMatch(DragItem item){
            for(int i=0; i<this.valueArr.length; i++){
                if(this.valueArr[i].contentEquals(item.value)){
                    return true;
                }
                // 值为0的时候，都给通过
                if(this.valueArr[i].contentEquals("0")){
                    return true;
                }
            }
            return false;
        }

        private boolean _checkInside(int _rx, int _ry){
            // Bounds are inclusive, so an item whose right edge is 100 counts as inside a hole
            // whose left is 100.
            if(_rx >= this.left && _rx <= this.right && _ry >= this.top && _ry <= this.bottom)
                return true;
            return false;
        }

    }

    /**
     * One instance exists per drag item. Its fields carry the DOWN snapshot over to the following
     * MOVE events.
     */
    private class DragItemTouch implements View.OnTouchListener {

        int startX = 0;
        int startY = 0;
        int eventX = 0;
        int exentY = 0;
        int dx = 0;
        int dy = 0;
        int width = 0;
        int height = 0;
        int x = 0;
        int y = 0;
        int frameWidth = 0;
        int frameHeight = 0;

        int margin = 5; // 边界

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    // 移动置顶图片
                    boundFrameLayout.bringChildToFront(view);
                    boundFrameLayout.postInvalidate();

                    // 记录触碰时的坐标
                    eventX = (int) motionEvent.getRawX();
                    exentY = (int) motionEvent.getRawY();
                    startX = (int) view.getX();
                    startY = (int) view.getY();
                    width = view.getWidth();
                    height = view.getHeight();
                    frameWidth = boundFrameLayout.getWidth();
                    frameHeight = boundFrameLayout.getHeight();
                    break;
                case MotionEvent.ACTION_MOVE:

                    // 计算偏移量
                    dx = (int)motionEvent.getRawX() - eventX;
                    dy = (int)motionEvent.getRawY() - exentY;

                    // 新位置
                    x = startX + dx;
                    y = startY + dy;

                    // 判断边界，不允许移动到外部
                    if(x + width <= margin){ x = -width + margin;}
                    if(y + height <= margin){ y = -height + margin;}
                    if(x + margin >= frameWidth){ x = frameWidth - margin; }
                    if(y + margin >= frameHeight){ y = frameHeight - margin; }

                    // 变更坐标
                    view.setX(x);
                    view.setY(y);

                    break;
                case MotionEvent.ACTION_UP:

                    // The tag is set in the DragItem constructor and links the view back to its
                    // model.
                    DragItem dragItem = (DragItem)view.getTag();
                    getInside(dragItem, false);
                    break;
            }
            return false;
        }
    }

    /**
     * left and top hold the configured start position used for resets. The getters read the view's
     * live position, but they use the configured width and height, not the measured size.
     */
    private class DragItem{
        public int left = 0;
        public int top = 0;
        public int width = 0;
        public int height = 0;
        public String value = "";
        public String alignment = "";
        public boolean autoReset = false;
        public boolean autoStart = false;
        private ImageView imageView;
        private ObjectAnimator oaAnimator;

        public DragItem(ImageView iv, String _value, int _l, int _t, int _w, int _h,
        boolean _autoReset, boolean _autoStart, String _alignment){
            // Every draggable view gets its own listener instance, so drag state is never shared
            // between items.
            iv.setOnTouchListener(new DragItemTouch());
            iv.setTag(this);
            this.value = _value;
            this.autoReset = _autoReset;
            this.autoStart = _autoStart;
            this.alignment = _alignment;

            this.left = _l;
            this.top = _t;
            this.width = _w;
            this.height = _h;
            this.imageView = iv;
        }

        public int getLeft(){
            return (int)imageView.getX();
        }

        public int getRight(){
            return (int)imageView.getX() + this.width;
        }

        public int getTop(){
            return (int)imageView.getY();
        }

        public int getBottom(){
            return (int)imageView.getY() + this.height;
        }

        public void bringToFront(){
            // 移动置顶图片
            boundFrameLayout.bringChildToFront(this.imageView);
            boundFrameLayout.postInvalidate();
        }

        public void cancelAnimation(){
            if(this.oaAnimator != null && this.oaAnimator.isRunning()){
                this.oaAnimator.cancel();
            }
        }

        public void startAnimation(int _l, int _t){
            // A new animator replaces the stored one on each call, and cancelAnimation stops only
            // the one stored here.
            this.oaAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    imageView,
                    PropertyValuesHolder.ofFloat("x", _l),
                    PropertyValuesHolder.ofFloat("y", _t)
            );
            this.oaAnimator.setDuration(600);
            this.oaAnimator.start();
        }
    }

    /**
     * Attached to each "reset" image. Every drag item animates to its configured start, whether or
     * not autoReset is set.
     */
    private class ResetItemClick implements View.OnClickListener{
        DragItem dragItem;

        @Override
        public void onClick(View view) {
            for(int i=0; i<dragItemArr.size(); i++){
                dragItem = dragItemArr.get(i);

                // 移动置顶图片
                dragItem.bringToFront();

                // 动画
                dragItem.startAnimation(dragItem.left, dragItem.top);
            }
        }
    }

}
