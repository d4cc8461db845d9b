/*
 * A two-page spread: a frame holding a left and a right image side by side, plus a callback
 * wrapper that reports page loads and removes the view beneath this one once both pages are in.
 * The constructor places both images from the same top-left origin. Callers pass the images' load
 * callbacks through getCallbackListener. The two state flags record which pages are done. Both
 * start true, so a caller must clear them with the setters before loading, or removal will not
 * wait for both pages.
 */
package eps.element;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import util.ViewCallbackListener;

public class StandBookElement extends FrameLayout {
    private int width = 0;
    private String path1 = "", path2 = "";
    private ImageView leftItem, rightItem;
    private boolean leftItemState = true, rightItemState = true;

    public StandBookElement(Context context) {
        super(context);
    }

    public StandBookElement(Context context, String path1, String path2,
                            int left, int top, int width, int height, int itemwidth1, int itemheight1, int itemwidth2, int itemheight2) {
        this(context);
        this.width = width;
        setLayoutParams(new LayoutParams(width, height));
        this.path1 = path1;
        this.path2 = path2;
        leftItem = new ImageView(getContext());
        leftItem.setScaleType(ScaleType.FIT_XY);
        rightItem = new ImageView(getContext());
        rightItem.setScaleType(ScaleType.FIT_XY);
        LayoutParams lp = new LayoutParams(itemwidth1, itemheight1);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.leftMargin = left;
        lp.topMargin = top;
        LayoutParams lp2 = new LayoutParams(itemwidth2, itemheight2);
        lp2.gravity = Gravity.LEFT | Gravity.TOP;
        // The right page starts where the left page ends: with left 10 and itemwidth1 300, its
        // left margin is 310.
        lp2.leftMargin = left + itemwidth1;
        lp2.topMargin = top;
        addView(leftItem, lp);
        addView(rightItem, lp2);
    }

    public ViewCallbackListener getCallbackListener(final ViewCallbackListener listener) {
        return new ViewCallbackListener() {
            // The lock object is created per wrapper, so it orders only the finish calls that
            // reach this wrapper.
            Object obj = new Object();

            @Override
            public void finish(View view) {
                synchronized (obj) {
                    if (view == leftItem) leftItemState = true;
                    else if (view == rightItem) rightItemState = true;
                    // 左右兩頁都載入完成後，移除父層最底下的那個 View
                    if (leftItemState && rightItemState && getParent() != null) {
                        // Removes the parent's first child only when another child exists, so this
                        // spread is not removed when it is the sole view.
                        if (((ViewGroup) getParent()).getChildCount() > 1)
                            ((ViewGroup) getParent()).removeViewAt(0);
                    }
                    // The caller is told of completion on every finish, whether or not a view was
                    // removed.
                    listener.finish(null);
                }
            }

            @Override
            public void cancel() {
                listener.cancel();
            }

        };
    }


    public ImageView getLeftItem() {
        return leftItem;
    }

    public void setLeftItem(ImageView leftItem) {
        this.leftItem = leftItem;
    }

    public ImageView getRightItem() {
        return rightItem;
    }

    public void setRightItem(ImageView rightItem) {
        this.rightItem = rightItem;
    }

    public boolean isLeftItemState() {
        return leftItemState;
    }

    public void setLeftItemState(boolean leftItemState) {
        this.leftItemState = leftItemState;
    }

    public boolean isRightItemState() {
        return rightItemState;
    }

    public void setRightItemState(boolean rightItemState) {
        this.rightItemState = rightItemState;
    }
}
