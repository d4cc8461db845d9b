/*
 * Adds a clickable frame at the effect's bounds that opens PanoramaActivity on the folder of built
 * panorama images, a path derived from the "url" property. Nothing is added when url is empty or
 * lacks "panorama".
 */
package effect;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.activity.PanoramaActivity;

import org.json.JSONObject;

public class PanoramaEffect extends EffectModel {

	private String imgForder = "";
	
	public PanoramaEffect(Context context, FrameLayout parentView,
			JSONObject propertiesJsonObj, String effectFilePath) {
		super(context, parentView, propertiesJsonObj, effectFilePath);
	}

	@Override
	public void onCreate() {
		String url = propertiesJsonObj.optString("url", "");
		
		if (url.contentEquals(""))return;
		
		int index = url.indexOf("panorama");
		if (index==-1)return;
		// Keeps the part before "panorama": for "tour/panorama/index.html" the folder becomes
		// effectFilePath + FS + "tour/panorama/builddata/build0/".
		String temp =  url.substring(0, index);
		
		imgForder = effectFilePath+FS+temp+"panorama/builddata/build0/";
		
		FrameLayout flayout = EffectManager.createFrameLayout(context, left, top, width, height);
		
		parentView.addView(flayout);
		
		flayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PanoramaActivity.class);
				intent.putExtra("imgForder", imgForder);
				// Lets the activity start when the context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

}
