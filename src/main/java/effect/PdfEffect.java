package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a PDF file (properties.filePath, page properties.pageIndex counted from 0) shown at
 * the frame, with the effects of properties.overlayers above it. The page is rendered off the main
 * thread in onStart. Until it is shown, the page thumbnail kept by CellManager (needDeleteBg is
 * false for PDF) stays above; it is removed once the page is shown, or when the PDF fails, so the
 * overlayers show either way.
 */
public class PdfEffect extends EffectModel {

    private String pdfFile = null;
    private int pageIndex = 0;
    private ImageView pageView = null;
    private Bitmap pageBitmap = null;                   // 背景线程渲染的页面
    private volatile boolean isDestroyed = false;

    public PdfEffect(Context context, FrameLayout parentView, JSONObject effectJsonObj, String effectFilePath) {
        super(context, parentView, effectJsonObj, effectFilePath);
    }

    @Override
    public void onCreate() {
        try {
            pdfFile = effectFilePath + FS + propertiesJsonObj.getString("filePath");
            pageIndex = propertiesJsonObj.optInt("pageIndex", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout layerView = EffectManager.createFrameLayout(context, left, top, width, height);

        // 页面图, added first so the overlayers draw above it
        pageView = EffectManager.createImageView(context, 0, 0, width, height);
        layerView.addView(pageView);

        try {
            // Overlayer frames are relative to this frame, as Group's subLayers are.
            JSONArray array = propertiesJsonObj.getJSONArray("overlayers");
            for (int i = 0; i < array.length(); i++) {
                createSubEffects(context, array.getJSONObject(i), layerView, effectFilePath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        parentView.addView(layerView);
    }

    @Override
    public void onStart() {
        EffectManager.runEffectTask(new EffectManager.EffectTaskCallback() {
            @Override
            public void doInBackground() {
                pageBitmap = renderPage();
            }

            @Override
            public void onPostExecute() {
                if (isDestroyed) {
                    // The effect went away while rendering, so the page is dropped here.
                    if (pageBitmap != null) pageBitmap.recycle();
                    pageBitmap = null;
                    return;
                }
                if (pageBitmap != null) {
                    setRecycleBitmap(pageBitmap);
                    pageView.setImageBitmap(pageBitmap);
                }
                EffectManager.removeEffectBgView(0);
            }
        });
        super.onStart();
    }

    /**
     * Renders the page into a bitmap of the frame's size, both sides capped by the texture limit
     * with the ratio kept. Returns null when the file can't be opened or the page rendered. The
     * renderer is opened and closed here, on the task's thread, so it is never closed under a
     * render.
     */
    private Bitmap renderPage() {
        if (pdfFile == null || isDestroyed) {
            return null;
        }

        int maxWidth = EffectManager.getOpenGLTextureMaxWidth();
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxWidth / height));
        int bmpWidth = (int) (width * scale);
        int bmpHeight = (int) (height * scale);

        ParcelFileDescriptor fd = null;
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        Bitmap bitmap = null;
        try {
            fd = ParcelFileDescriptor.open(new File(pdfFile), ParcelFileDescriptor.MODE_READ_ONLY);
            // The renderer owns the descriptor from here on and closes it itself.
            renderer = new PdfRenderer(fd);
            fd = null;

            page = renderer.openPage(pageIndex);
            bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
            // PDF pages are transparent where nothing is drawn, and this frame has no white
            // background (unNeedBackgroundColor), so the page is painted white first.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            page = null;
        } catch (Throwable e) {
            // Errors as well: a large page bitmap can run out of memory, and a renderer without
            // its native part fails with a LinkageError. Either way the page stays empty.
            e.printStackTrace();
            if (bitmap != null) bitmap.recycle();
            bitmap = null;
        } finally {
            if (page != null) {
                page.close();
            }
            if (renderer != null) {
                renderer.close();
            }
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        if (pageView != null) {
            pageView.setImageBitmap(null);
        }
        // The shown page was registered with setRecycleBitmap, so super recycles it.
        super.onDestroy();
    }
}
