/*
 * Chooses between two slideshow implementations from the animationType property, then forwards
 * creation, start, destroy and the Goto/Next/Prev navigation to the chosen one.
 */
package effect;

import android.content.Context;
import android.widget.FrameLayout;

import effect.slideshow.SlideShowFadeInEffect;
import effect.slideshow.SlideShowOtherEffect;

import org.json.JSONObject;

public class SlideShowEffect extends EffectModel {

    private EffectModel mEffect;
    private boolean isFadeInEffect=false;
    public SlideShowEffect(Context context, FrameLayout parentView, JSONObject itemObj,
                           String item) {
        super(context, parentView, itemObj,item);
   }

    @Override
    public void onCreate() {

        //平板效果-如果没有type字段，默认效果就是渐入渐出
        if(propertiesJsonObj.has("animationType") && !propertiesJsonObj.optString("animationType").equals("fadeIn") && !propertiesJsonObj.optString("animationType").equals("normal")){
            //旧时轮播
            mEffect = new SlideShowOtherEffect(context,parentView,effectJsonObj,effectFilePath);
        }else{
            //新时轮播-渐入渐出
            isFadeInEffect=true;
            mEffect = new SlideShowFadeInEffect(context,parentView,effectJsonObj,effectFilePath);
        }
        if(mEffect!=null)
            mEffect.onCreate();
    }

    /**
     * The flag set in onCreate decides the cast, so this must not be called before onCreate.
     */
    public boolean Goto(int index) {
        if(isFadeInEffect) {
            return ((SlideShowFadeInEffect) mEffect).Goto(index);
        }else {
            return ((SlideShowOtherEffect) mEffect).Goto(index);
        }
    }

    public void Next() {
        if(isFadeInEffect) {
            ((SlideShowFadeInEffect) mEffect).Next();
        }else {
            ((SlideShowOtherEffect) mEffect).Next();
        }
    }

    public void Prev() {
        if(isFadeInEffect) {
            ((SlideShowFadeInEffect) mEffect).Prev();
        }else {
            ((SlideShowOtherEffect) mEffect).Prev();
        }
    }

    /**
     * Teardown runs this class's own part first and then destroys the delegate; onStart follows
     * the same order.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mEffect!=null)
            mEffect.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mEffect!=null)
            mEffect.onStart();
    }
}
