/*
 * Lays out children centered with 3dp padding on a transparent background, and while selected
 * draws a 6dp stroked rectangle on its full bounds in the color from ReaderConfig.
 */
package eps.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import config.ReaderConfig;

import util.ToolUtil;

public class BorderLayout extends LinearLayout {

    private boolean select = false;
    private Paint paint;

    public BorderLayout(Context context) {
        super(context);
        this.configStyle();
    }

    public BorderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configStyle();
    }

    @Override
    public void setSelected(boolean select) {
        // Keeps its own flag and invalidates, so onDraw adds or removes the border right away.
        super.setSelected(select);
        this.select = select;
        invalidate();
    }

    public void configStyle() {
        this.setBackgroundColor(Color.TRANSPARENT);

        this.setGravity(Gravity.CENTER);

        int selectLayoutPadding = ToolUtil.dip2px(this.getContext(), 3);
        this.setPadding(selectLayoutPadding, selectLayoutPadding, selectLayoutPadding, selectLayoutPadding);

        // Layouts skip onDraw by default; clearing this flag lets the border be drawn.
        this.setWillNotDraw(false);

        this.setBorderColor(ReaderConfig.getInstance().EffectMenuBorderColor);
    }

    public void setBorderColor(int color) {
        // The first call builds the stroke paint; later calls change only its color.
        if(this.paint == null) {
            this.paint = new Paint();
            this.paint.setColor(color);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(ToolUtil.dip2px(this.getContext(), 6));
        } else {
            this.paint.setColor(color);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(this.select) {
            // The stroke is centered on the view's edge, so half of the 6dp width falls outside
            // the bounds and 3dp shows, the same as the padding.
            canvas.drawRect(this.extracted(), paint);
        }
    }

    private Rect extracted() {
        return new Rect(0, 0, this.getWidth(),this.getHeight());
    }
}
