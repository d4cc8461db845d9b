/*
 * Custom view that draws one anti-aliased filled circle centred in its bounds, 5 px and black
 * until the setters change them.
 */
package com.tordavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 輪播指示點: 在 view 中央畫一個實心圓
 */
public class Dot extends View
{
    private int radius = 5;
    private Paint paint = new Paint();

    public Dot(Context context)
    {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
    }

    public void setRadius(int radius)
    {
        this.radius = radius;
    }

    public void setColor(int color)
    {
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The centre comes from the current size on each draw, so the dot stays centred after a
        // resize.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
