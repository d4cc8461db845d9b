/*
 * Shows an image button whose tap runs configured actions on other effects, each addressed by
 * target id: opening a URL, jumping or stepping slideshows, and playing, pausing or stopping
 * media. onCreate reads the normal image, the optional highlight image and the action list, and
 * registers each goto action with EffectManager. The touch listener handles the pressed look and
 * cancelled presses, and the click listener then dispatches the actions. highlightState marks a
 * button held in its highlighted look through the public state methods, and the touch handler
 * respects it when a press is cancelled.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按钮效果
 */
public class ButtonEffect extends EffectModel
{
    private Bitmap normalLayerBitmap=null;          //普通状态图片
    private Bitmap highlightLayerBitmap=null;       //高亮状态图片
    private ImageView button;                       //button按钮
    /**
     * Keyed by target id and holding at most one action per target; stays null when the action
     * list is empty or unreadable.
     */
    private SparseArray<JSONObject> actionsArr=null;//存放此按钮对应的所有action

    private boolean highlightState = false;         //是否是高亮状态
    /**
     * Set when any goto action exists; the touch handler then leaves the image reset to the click
     * handler.
     */
    private boolean hasGotoAction = false;


    public ButtonEffect(Context context, FrameLayout parentView, JSONObject jsonObject,String effectType)
    {
        super(context, parentView, jsonObject,effectType);
    }

    @Override
    public void onCreate()
    {
        //获取properties
        String normalImgStr = null,highlightImgStr = null;
        try{
            normalImgStr = effectFilePath + FS + propertiesJsonObj.getJSONObject("normalLayer").getJSONObject("properties").getString("image");//普通状态图片
            if (propertiesJsonObj.has("highlightLayer"))
                highlightImgStr = effectFilePath + FS + propertiesJsonObj.getJSONObject("highlightLayer").getJSONObject("properties").getString("image");//高亮状态图片
            JSONArray jsonArray = propertiesJsonObj.getJSONArray("actions");

            // Only a non-empty list creates the map, so an empty list gives a button whose click
            // does nothing.
            if (jsonArray.length() > 0)
                actionsArr = new SparseArray<JSONObject>();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                int targetId = jsonArray.getJSONObject(i).getInt("target");
                // A later action for the same target is ignored; e.g. play and then pause on
                // target 5 keeps only play.
                if (actionsArr.get(targetId) == null)
                {
                    actionsArr.put(targetId,jsonArray.getJSONObject(i));
                    if (jsonArray.getJSONObject(i).getString("type").contentEquals("goto"))
                    {
                        hasGotoAction = true;
                        // Records the target slideshow, the state index and this button's id with
                        // EffectManager.
                        EffectManager.add_SlideShow_StateIndex_Button(
                                targetId,
                                jsonArray.getJSONObject(i).getJSONObject("options").getInt("stateIndex"),
                                id);
                    }

                }

            }

        }catch (JSONException e){
            e.printStackTrace();
        }

        //使用thumb方法给图片设置等比缩放，防止OutOfMemory
        normalLayerBitmap = thumb(normalImgStr,width,height);
        // Without a highlight layer the pressed look is simply the normal image.
        if (highlightImgStr != null)
        {
            highlightLayerBitmap = thumb(highlightImgStr,width,height);
        }

        button = EffectManager.createImageView(context,left,top,width,height);
        button.setOnClickListener(new ButtonOnClick());
        button.setOnTouchListener(new ButtonOnTouch());

        setNormalState();//一开始设置为正常状态

        parentView.addView(button);
    }

    /**
     * 设置为正常状态
     */
    public void setNormalState()
    {
        setNormalBg();
        highlightState = false;
    }

    /**
     * 设置为高亮状态
     */
    public void setHighlightState()
    {
        // The flag is set even when no highlight image exists and the image stays unchanged.
        setHighlightBg();
        highlightState = true;
    }

    /**
     * 设置为正常状态图片
     */
    private void setNormalBg()
    {
        button.setImageBitmap(normalLayerBitmap);
    }

    /**
     * 设置为高亮状态图片
     */
    private void setHighlightBg()
    {
        if (highlightLayerBitmap != null)//有高亮图片才设置高亮背景
            button.setImageBitmap(highlightLayerBitmap);
    }

    /**
     * 设置Button触摸状态监听：当手指在button外移动时设置为正常状态
     */
    private class ButtonOnTouch implements View.OnTouchListener
    {
        boolean cancel = false;

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    setHighlightBg();//设置为高亮图片
                    cancel = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Coordinates are relative to the view, so a point outside 0..width by
                    // 0..height means the finger has left the button.
                    if (event.getY() < 0 || event.getX() < 0 || event.getY() > height || event.getX() > width)
                    {
                        cancel = true;
                        if (!highlightState) //非高亮按钮就设置为正常背景
                            setNormalBg();//当在button外移动时设置为正常背景（产生按钮被取消的视觉效果）
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Returning true consumes the lift, so the view raises no click for a
                    // cancelled press.
                    if (cancel)
                        return true;//cancel时不再产生button的点击事件

                    if (!hasGotoAction)
                        setNormalBg();//当点击了button时，一定要执行"goto"时，由于在执行"goto"的过程中就被刷新背景，形成了bitmap的"非法回收"问题

                    break;

            }
            // Returning false leaves the event to the view's default handling, which raises the
            // click.
            return false;
        }
    }

    /**
     * 设置button的点击事件
     */
    private class ButtonOnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            if (actionsArr == null) return;
            boolean gotoSuccess = false;
            try {
                // SparseArray iterates in ascending key order, so actions run ordered by target
                // id, not in their order in the list; every type test is checked for each action.
                for (int i = 0; i < actionsArr.size(); i++) {
                    JSONObject action = actionsArr.valueAt(i);
                    if (action.getString("type").contentEquals("url")) {
                        EffectManager.GotoUrl(context,
                                action.getJSONObject("options").getString("target"),
                                action.getJSONObject("options").getString("url"));
                    }
                    if (action.getString("type").contentEquals("goto"))
                    {
                        // Each goto overwrites the result, so with several goto actions only the
                        // last one decides the reset below.
                        gotoSuccess = EffectManager.GotoSlideShowState(action.getInt("target"), action.getJSONObject("options").getInt("stateIndex"));
                    }
                    if (action.getString("type").contentEquals("next")) {
                        EffectManager.NextSlideShowState(action.getInt("target"));
                    }
                    if (action.getString("type").contentEquals("prev")) {
                        EffectManager.PrevSlideShowState(action.getInt("target"));
                    }
                    if (action.getString("type").contentEquals("play")) {
                        EffectManager.PlayMedia(action.getInt("target"));
                    }
                    if (action.getString("type").contentEquals("resume")) {
                        // resume plays the target exactly as play does.
                        EffectManager.PlayMedia(action.getInt("target"));
                    }
                    if (action.getString("type").contentEquals("pause")) {
                        EffectManager.PauseMedia(action.getInt("target"));
                    }
                    if (action.getString("type").contentEquals("stop")) {
                        EffectManager.StopMedia(action.getInt("target"));
                    }
                    if (action.getString("type").contentEquals("playFromNavigationPoint")) {
                        double time = action.getJSONObject("options").getDouble("time");
                        // Seconds to milliseconds, e.g. 2.5 becomes 2500.
                        int msec = (int) (time * 1000);
                        EffectManager.PlayMedia(action.getInt("target"), msec);
                    }
                }
            } catch (JSONException e) {
                // A malformed action ends the loop, so the actions after it do not run.
                e.printStackTrace();
            }

            // When no goto ran, or the last one failed, the normal image is restored here.
            if (!gotoSuccess)
            {
                setNormalBg();//当点击了button时，一定要执行"goto"时，由于在执行"goto"的过程中就被刷新背景，形成了bitmap的"非法回收"问题
            }


        }
    }

}
