/*
 * Loads one image file named by the "image" property, sizes it to the effect's box and places it
 * as an ImageView in the parent.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticImageEffect extends EffectModel {

    public StaticImageEffect(Context context, FrameLayout parentView, JSONObject itemObj,
                             String item) {
        super(context, parentView, itemObj,item);
    }
    @Override
    public void onCreate() {
        String filePath;
        try {
            // The path is relative to the effect directory; if "image" is missing, nothing is
            // added to the parent.
            filePath=effectFilePath+FS+propertiesJsonObj.getString("image");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The image is requested at the effect's own width and height, matching the ImageView
        // created below.
        Bitmap imageContent = thumb(filePath, width, height);

        ImageView imageView = EffectManager.createImageView(context, left, top, width, height);
        imageView.setImageBitmap(imageContent);
        parentView.addView(imageView);
    }


}
