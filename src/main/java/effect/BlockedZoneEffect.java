/*
 * Covers a rectangle with a frame that consumes every touch, so views beneath it get no taps,
 * while the page container can still take over swipes.
 */
package effect;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * 屏蔽区域
 */
public class BlockedZoneEffect extends EffectModel {

    public BlockedZoneEffect(Context context, FrameLayout parentView, JSONObject jsonObject,String effectType) {
        super(context, parentView, jsonObject,effectType);
    }

    @Override
    public void onCreate()
    {
        FrameLayout frameLayout = EffectManager.createFrameLayout(context,left,top,width,height);
        frameLayout.setOnTouchListener(new BlockedZoneTouch());
        parentView.addView(frameLayout);
    }

    private class BlockedZoneTouch implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            FrameLayout flipperLayout = EffectManager.getFlipperLayout();
            // Masking drops the pointer index bits, so multi-touch events match the plain action
            // constants.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    // On down and move the container may intercept, so a drag that starts over the
                    // zone still turns the page.
                    flipperLayout.requestDisallowInterceptTouchEvent(false);//允许翻页
                    break;
                case MotionEvent.ACTION_MOVE:
                    flipperLayout.requestDisallowInterceptTouchEvent(false);//允许翻页
                    break;
                case MotionEvent.ACTION_UP:
                {
                    // Lifting the finger fires the frame's click and blocks interception for the
                    // rest of this gesture; returning true for every action keeps the touch from
                    // reaching the views underneath.
                    view.performClick();
                    flipperLayout.requestDisallowInterceptTouchEvent(true);//禁止翻页
                    return true;
                }
                case MotionEvent.ACTION_POINTER_UP:
                    break;
            }
            return true;
        }
    }
}
