package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for effects. The constructor reads the fields shared by every effect from its JSON, and
 * subclasses build their views in onCreate.
 */
public abstract class EffectModel {


    public EffectModel(Context _context, FrameLayout _parentView,
                       JSONObject _effectObj, String _effectFilePath) {
        this.context = _context;
        this.parentView = _parentView;
        this.effectJsonObj = _effectObj;
        this.effectFilePath = _effectFilePath;

        // Parsing stops at the first missing key. Fields after it keep their defaults, so
        // propertiesJsonObj can stay empty.
        try {
            this.id = this.effectJsonObj.getInt("id");
            this.effectType = this.effectJsonObj.getString("effectType");

            JSONObject fr = this.effectJsonObj.getJSONObject("frame");
            this.left = fr.getInt("left");
            this.top = fr.getInt("top");
            this.width = fr.getInt("width");
            this.height = fr.getInt("height");

            // 特效控制属性
            this.propertiesJsonObj = this.effectJsonObj.getJSONObject("properties");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected Context context;              // 上下文
    protected FrameLayout parentView;       // 根节点view
    protected String effectFilePath;        // 当前特效存放路径
    protected JSONObject effectJsonObj;     // 当前特效的配置信息
    protected JSONObject propertiesJsonObj = new JSONObject(); // 当前特效的控制配置
    protected int id = 0;                   // 特效id
    protected int width = 0;                // 特效宽
    protected int height = 0;               // 特效长
    protected int top = 0;                  // 特效top
    protected int left = 0;                 // 特效left
    protected String effectType = "";       // 特效类型

    protected String FS = File.separator;   // 路径分割符

    protected ArrayList<EffectModel> subEffectModels = new ArrayList<>();       // 子特效保存

    protected ArrayList<Bitmap> bitmapListRecycle = new ArrayList<>();          // 特效使用的bitmap，当前特效结束后回收

    public String getEffectType(){
        return this.effectType;
    }

    public abstract void onCreate();
    /**
     * Only starts sub-effects. Subclasses run their own start work and then call this.
     */
    public void onStart(){
        this.subEffectOnStart();
    }

    /**
     * Sub-effects are destroyed before this effect's bitmaps are recycled.
     */
    public void onDestroy(){
        this.subEffectOnDestroy();
        this.cleanRecycleBitmap();
    }

    /**
     * 回收掉渲染过程中进行转化的bitmap
     */
    public void cleanRecycleBitmap(){
        // Null entries are skipped. The isRecycled check avoids recycling the same bitmap twice
        // when it was registered twice.
        for(int i=0; i < this.bitmapListRecycle.size(); i++){
            if(this.bitmapListRecycle.get(i) != null) {
                if (!this.bitmapListRecycle.get(i).isRecycled()) this.bitmapListRecycle.get(i).recycle();
                this.bitmapListRecycle.set(i, null);
            }
        }
        // After this the list is gone, so onDestroy must run only once. A tracked thumb call
        // afterwards that returns a bitmap would throw NullPointerException.
        this.bitmapListRecycle = null;

        // 手动触发下垃圾回收
        System.gc();
    }

    /**
     * 添加需要回收的bitmap
     */
    public void setRecycleBitmap(Bitmap bitmap){
        this.bitmapListRecycle.add(bitmap);
    }

    /**
     * 从源文件生成缩略图，渲染结束后会自动进行bitmap内存回收
     * @param srcPath       图片路径
     * @param dstWidth      渲染的宽度
     * @param dstHeight     渲染的高度
     * @param maxRatio      生成的缩略图最大允许比例（大了会进行缩放，小了不会生成大图）
     * @param _config       绘制的图片格式，默认手机为机器选择的图片格式
     * @return Bitmap
     */
    public Bitmap thumb(String srcPath, int dstWidth, int dstHeight, float maxRatio, Bitmap.Config _config){
        Bitmap bitmap = EffectManager.thumb(srcPath, dstWidth, dstHeight, maxRatio, _config);
        // Only bitmaps actually produced are registered for recycling in onDestroy.
        if(bitmap != null) this.setRecycleBitmap(bitmap);
        return bitmap;
    }

    /**
     * 从源文件生成缩略图，渲染结束后会自动进行bitmap内存回收
     * @param srcPath   图片路径
     * @param dstWidth  渲染的宽度
     * @param dstHeight  渲染的高度
     * @param maxRatio 最大允许比例
     * @return Bitmap
     */
    public Bitmap thumb(String srcPath, int dstWidth, int dstHeight, float maxRatio){
        Bitmap bitmap = EffectManager.thumb(srcPath, dstWidth, dstHeight, maxRatio);
        if(bitmap != null) this.setRecycleBitmap(bitmap);
        return bitmap;
    }

    /**
     * 从源文件生成缩略图，渲染结束后会自动进行bitmap内存回收
     * @param srcPath   图片路径
     * @param dstWidth  渲染的宽度
     * @param dstHeight  渲染的高度
     * @param _config       绘制的图片格式，默认手机为机器选择的图片格式
     * @return Bitmap
     */
    public Bitmap thumb(String srcPath, int dstWidth, int dstHeight, Bitmap.Config _config){
        Bitmap bitmap = EffectManager.thumb(srcPath, dstWidth, dstHeight, _config);
        if(bitmap != null) this.setRecycleBitmap(bitmap);
        return bitmap;
    }

    /**
     * 从源文件生成缩略图，渲染结束后会自动进行bitmap内存回收
     * @param srcPath   图片路径
     * @param dstWidth  渲染的宽度
     * @param dstHeight  渲染的高度
     * @return Bitmap
     */
    public Bitmap thumb(String srcPath, int dstWidth, int dstHeight){
        Bitmap bitmap = EffectManager.thumb(srcPath, dstWidth, dstHeight);
        if(bitmap != null) this.setRecycleBitmap(bitmap);
        return bitmap;
    }

    /**
     * 从源文件生成缩略图，渲染结束后bitmap内存不会自动回收，需要手动进行回收
     * @param srcPath       图片路径
     * @param dstWidth      渲染的宽度
     * @param dstHeight     渲染的高度
     * @param maxRatio      生成的缩略图最大允许比例（大了会进行缩放，小了不会生成大图）
     * @param _config       绘制的图片格式，默认手机为机器选择的图片格式
     * @return Bitmap
     */
    public Bitmap thumb_unRecycle(String srcPath, int dstWidth, int dstHeight, float maxRatio, Bitmap.Config _config){
        // Not registered, so the caller owns this bitmap and must recycle it.
        return EffectManager.thumb(srcPath, dstWidth, dstHeight, maxRatio, _config);
    }

    /**
     * 从源文件生成缩略图，渲染结束后bitmap内存不会自动回收，需要手动进行回收
     * @param srcPath   图片路径
     * @param dstWidth  渲染的宽度
     * @param dstHeight  渲染的高度
     * @param maxRatio 最大允许比例
     * @return Bitmap
     */
    public Bitmap thumb_unRecycle(String srcPath, int dstWidth, int dstHeight, float maxRatio){
        return EffectManager.thumb(srcPath, dstWidth, dstHeight, maxRatio);
    }

    /**
     * 从源文件生成缩略图，渲染结束后bitmap内存不会自动回收，需要手动进行回收
     * @param srcPath   图片路径
     * @param dstWidth  渲染的宽度
     * @param dstHeight  渲染的高度
     * @param _config       绘制的图片格式，默认手机为机器选择的图片格式
     * @return Bitmap
     */
    public Bitmap thumb_unRecycle(String srcPath, int dstWidth, int dstHeight, Bitmap.Config _config){
        return EffectManager.thumb(srcPath, dstWidth, dstHeight, _config);
    }

    /**
     * 从源文件生成缩略图，渲染结束后bitmap内存不会自动回收，需要手动进行回收
     * @param srcPath   图片路径
     * @param dstWidth  渲染的宽度
     * @param dstHeight  渲染的高度
     * @return Bitmap
     */
    public Bitmap thumb_unRecycle(String srcPath, int dstWidth, int dstHeight){
        return EffectManager.thumb(srcPath, dstWidth, dstHeight);
    }

    /**
     * 创建一个子特效
     */
    public void createSubEffects(Context _context, JSONObject _effectJsonObj, FrameLayout _parentView, String _effectFilePath){
        EffectModel subEffectModel = EffectManager.createEffect(
            _context,
            _effectJsonObj,
            _parentView,
            _effectFilePath
        );
        // createEffect may yield null, and such effects are dropped rather than stored.
        if(subEffectModel != null){
            this.subEffectModels.add(subEffectModel);
        }
    }

    /**
     * Unlike createSubEffects, no null check is made, so the caller must pass a real effect.
     */
    public void addSubEffects(EffectModel subEffectModel){
        this.subEffectModels.add(subEffectModel);
    }

    /**
     * 子特效启动
     */
    public void subEffectOnStart(){
        for(int i = 0; i < this.subEffectModels.size(); i++)
            this.subEffectModels.get(i).onStart();
    }

    /**
     * 子特效销毁
     */
    public void subEffectOnDestroy(){
        for(int i = 0; i < this.subEffectModels.size(); i++)
            this.subEffectModels.get(i).onDestroy();
        // Cleared so a later destroy or start does not reach effects that were already destroyed.
        this.subEffectModels.clear();
    }

}
