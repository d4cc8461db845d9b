package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刮刮卡: properties.image is shown at the frame under properties.coverImage, and the cover is
 * erased wherever the finger moves, revealing the image below.
 */
public class ScratchEffect extends EffectModel {

    private final int scratchWidth = 30;   // 刮开的笔触宽度 (dp)

    private Bitmap coverBitmap = null;     // 可修改的覆盖图
    private Canvas coverCanvas = null;
    private Paint erasePaint = null;
    private ImageView coverView = null;

    public ScratchEffect(Context context, FrameLayout parentView, JSONObject effectJsonObj, String effectFilePath) {
        super(context, parentView, effectJsonObj, effectFilePath);
    }

    @Override
    public void onCreate() {
        String imageFile = null;
        String coverFile = null;
        try {
            imageFile = effectFilePath + FS + propertiesJsonObj.getString("image");
            coverFile = effectFilePath + FS + propertiesJsonObj.getString("coverImage");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout layerView = EffectManager.createFrameLayout(context, left, top, width, height);

        // 底图
        if (imageFile != null) {
            ImageView imageView = EffectManager.createImageView(context, 0, 0, width, height);
            imageView.setImageBitmap(thumb(imageFile, width, height));
            layerView.addView(imageView);
        }

        // 覆盖图: drawn into a mutable bitmap of the frame's size, so touch points map 1:1 to it
        Bitmap cover = coverFile != null ? thumb_unRecycle(coverFile, width, height) : null;
        if (cover != null) {
            coverBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            coverCanvas = new Canvas(coverBitmap);
            coverCanvas.drawBitmap(cover, null, new Rect(0, 0, width, height), null);
            cover.recycle();

            erasePaint = new Paint();
            erasePaint.setAntiAlias(true);
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            erasePaint.setStyle(Paint.Style.STROKE);
            erasePaint.setStrokeCap(Paint.Cap.ROUND);
            erasePaint.setStrokeJoin(Paint.Join.ROUND);
            erasePaint.setStrokeWidth(EffectManager.dip2px(context, scratchWidth));

            coverView = EffectManager.createImageView(context, 0, 0, width, height);
            coverView.setImageBitmap(coverBitmap);
            coverView.setOnTouchListener(new ScratchTouch());
            layerView.addView(coverView);
        }

        parentView.addView(layerView);
    }

    @Override
    public void onDestroy() {
        if (coverView != null) {
            coverView.setOnTouchListener(null);
            coverView.setImageBitmap(null);
        }
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
        }
        coverBitmap = null;
        coverCanvas = null;

        super.onDestroy();
    }

    /**
     * Erases the cover along the finger. Every event is consumed, and the parents (the flipper
     * layout among them) are told not to take the gesture, so scratching does not turn the page.
     */
    private class ScratchTouch implements View.OnTouchListener {
        private float lastX = 0, lastY = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (coverCanvas == null) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Passed up through every parent, the flipper layout included
                    view.getParent().requestDisallowInterceptTouchEvent(true);//禁止翻页
                    coverCanvas.drawPoint(x, y, erasePaint);
                    break;
                case MotionEvent.ACTION_MOVE:
                    coverCanvas.drawLine(lastX, lastY, x, y, erasePaint);
                    break;
                default:
                    return true;
            }
            lastX = x;
            lastY = y;
            view.invalidate();
            return true;
        }
    }
}
