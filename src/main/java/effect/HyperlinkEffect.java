/*
 * Shows an image at the effect's bounds that, when tapped, asks EffectManager.GotoUrl to open the
 * configured url with the configured target.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperlinkEffect extends EffectModel {
	public HyperlinkEffect(Context context, FrameLayout parentView, JSONObject effectJObj, String filepath){
		super(context, parentView, effectJObj,filepath);
	}
	
    /**
     * Captures target and url when onCreate runs, so later property changes do not affect a
     * listener already set.
     */
    private class HyperlinkOnclick implements View.OnClickListener{
    	private String url;
    	private String target;
    	
    	public HyperlinkOnclick(String target, String url) {
    		this.target = target;
    		this.url = url;
		}

		@Override
		public void onClick(View v) {
			EffectManager.GotoUrl(context, target, url);
		}    	
    }
    
	@Override
	public void onCreate() {
		String url = "";
		String imageFile = null;
		String target = "";
		
		try {
			// Keys are read in order image, target, url; a missing key skips the ones after it,
			// leaving imageFile null or target and url empty.
			imageFile = effectFilePath + FS + propertiesJsonObj.getString("image");
			target = propertiesJsonObj.getString("target");
			
			url = propertiesJsonObj.getString("url");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		Bitmap bmp = thumb(imageFile, width, height);
		
		ImageView imgView = EffectManager.createImageView(context, left, top, width, height);
		
		imgView.setImageBitmap(bmp);	
		imgView.setOnClickListener(new HyperlinkOnclick(target, url));

        parentView.addView(imgView);
	}    
}
