/*
 * Draws a progress pie: a white wedge swept clockwise from twelve o'clock by the current angle,
 * ringed by a 2-pixel white outline.
 */
package com.tordavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Arc extends View
{
    private float	angle	= 0.0f;
    private int width = 50;
    private int height = 50;
    private boolean customSize = false;

    public Arc(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAngle(float angle)
    {
        // Does not invalidate, so the new angle shows only on the next redraw; setPercent calls
        // invalidate for that.
        this.angle = angle;
    }

    public void setWidthHeight(int width, int height)
    {
        this.width = width;
        this.height = height;
        // Once this is set, onDraw stops deriving the size from the view bounds for the rest of
        // this view's life.
        this.customSize = true;
        invalidate();
    }

    public void setPercent(int percent)
    {
        // Maps 0-100 percent onto 0-360 degrees; for example, 25 percent gives a 90 degree quarter
        // wedge.
        setAngle((float) (3.6 * percent)); // 設置角度
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (!customSize)
        {
            // Leaves 8 px of margin per side; a 66 px view draws with width 50.
            width = this.getWidth() - 16;
            height = this.getHeight() - 16;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true); /* 設置畫筆的鋸齒效果 */
        paint.setColor(Color.WHITE);

        // The oval spans 5 to 11 + width, so its centre sits at 8 + width/2 and matches the circle
        // below. The -90 start puts the sweep's origin at the top.
        canvas.drawArc(new RectF(5, 5, 11 + width, 11 + height), -90.0f, this.angle, true, paint);

        paint.setStrokeWidth(2);
        paint.setStyle(Style.STROKE); // 設置空心
        // Radius 5 + width/2 lies 2 px beyond the wedge's radius of 3 + width/2, so the ring
        // surrounds the pie; with width 50, the centre is 33 and the radius 30.
        canvas.drawCircle(8 + (width / 2), 8 + (height / 2), 5 + (width / 2), paint); // 繪製圓圈，準備畫圓環
    }
}
