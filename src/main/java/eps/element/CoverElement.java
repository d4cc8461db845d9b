/*
 * A frame that shows one image child at a fixed position and size and watches drags so the
 * enclosing parent can take them over. A press stores its start point in x and y. Each later move
 * measures the straight-line distance from that point. Once the distance passes the system touch
 * slop, the parent may intercept again, so a scrolling container can claim the gesture. The image
 * is a white-backed inner view that drops its background whenever it leaves the window.
 */
package eps.element;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 封面層
 */

public class CoverElement extends FrameLayout {
    private ImageView image;
    /**
     * Point where the current press began; set on ACTION_DOWN and read by every ACTION_MOVE that
     * follows.
     */
    float x,y;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                float newX = event.getX();
                float newY = event.getY();
                // Euclidean distance from the press point: a move from (0,0) to (6,8) gives 10,
                // which would pass a slop of 8.
                double length = Math.sqrt(Math.pow((newX-x),2)+Math.pow((newY-y),2));
                ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
                // 移動超過觸控容許距離時，交回父層攔截觸控事件
                if (length > viewConfiguration.getScaledTouchSlop()){
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                break;
        }
        return super.onTouchEvent(event);
    }

    public CoverElement(Context context){
        super(context);
    }

    public CoverElement(Context context, String path, int left,int top,int width,int height) {
        super(context);
        setClickable(false);
        setPadding(0, 0, 0, 0);
        image = new ElementImage(context);
        image.setBackgroundColor(Color.WHITE);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lp = new LayoutParams(width, height);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.leftMargin = left;
        lp.topMargin = top;
        addView(image, lp);
    }

    class ElementImage extends ImageView {
        public ElementImage(Context context) {
            super(context);
            addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View arg0) {

                }

                @Override
                public void onViewDetachedFromWindow(View arg0) {
                    setBackground(null);
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }



    public ImageView getImage() {
        return image;
    }
    public void setImage(ImageView image) {
        // Replaces only the field; the child view added by the constructor stays in the layout.
        this.image = image;
    }
}
