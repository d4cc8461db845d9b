/*
 * Builds a container frame at the effect's bounds, optionally fills it with a scaled background
 * image, then creates each entry of the subLayers array inside it through createSubEffects, and
 * finally attaches the frame to the parent view.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupEffect extends EffectModel {

	public GroupEffect(Context context, FrameLayout parentView,
			JSONObject effectJObj, String filepath) {
		super(context, parentView, effectJObj,filepath);
	}

	@Override
	public void onCreate() {
		String thumbFile = null;
		
		try{
			if(propertiesJsonObj.has("backgroundImage") && 
					!propertiesJsonObj.getString("backgroundImage").contentEquals("null") && 
					!propertiesJsonObj.getString("backgroundImage").contentEquals("")){
				thumbFile = effectFilePath + FS +propertiesJsonObj.getString("backgroundImage");
			}
		}catch(JSONException ex){
			ex.printStackTrace();
		}

		// Sublayers and the background are added to this frame, so their positions are relative to
		// it; the image therefore sits at 0,0.
		FrameLayout layerView = EffectManager.createFrameLayout(context, left, top, width, height);
	
		if(thumbFile != null){
			Bitmap bmp = thumb(thumbFile, width , height);
			ImageView imgView = EffectManager.createImageView(context, 0, 0, width, height);
			imgView.setImageBitmap(bmp);
			
			layerView.addView(imgView);
		}
	
		try {
			// If subLayers is missing, the exception is caught and the group shows only its
			// background; a bad entry stops the loop there, leaving later entries uncreated.
			JSONArray array = propertiesJsonObj.getJSONArray("subLayers");
			for (int i = 0; i < array.length(); i++) {
				JSONObject subLayerJSONObject = array.getJSONObject(i);
				createSubEffects(context, subLayerJSONObject, layerView, effectFilePath);
			}	
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		// The frame is attached only after all children were built into it.
		parentView.addView(layerView);
	}
}
