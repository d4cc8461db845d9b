package com.tortelio.example;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortelio.PLImage;
import com.tortelio.PLSpherical2Panorama;
import com.tortelio.PLView;
import com.tortelio.utils.PLUtils;

public class TorteLioActivity extends PLView 
{
	/**
	 * Camera direction and image are set before the panorama is handed to the view.
	 */
	@Override
    protected void onCreate(Bundle  savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	//create new spherical panorama
		PLSpherical2Panorama pan = new PLSpherical2Panorama();
		//set camera look at
		pan.getCamera().lookAt(30.0f, 90.0f);
		//add spherical panorama--may be an bitmap image!
		pan.setImage(new PLImage(PLUtils.getBitmap(this, R.raw.spherical_pano), false));
		
		//add spherical panorama to view
		this.setPanorama(pan);
    }
	
	/**
	 * The superclass gets the inflated layout wrapping the panorama view, not the bare view.
	 */
	@Override
	protected View onContentViewCreated(View contentView) {
		//inflate your layout containing content view
		ViewGroup panste_layer = (ViewGroup) this.getLayoutInflater().inflate(R.layout.activity_main, null);
		
		//add the pano view to layout
		panste_layer.addView(contentView);
		
		//add some other layout element on top
		ImageView imageTop = new ImageView(this.getApplicationContext());
		imageTop.setImageResource(android.R.drawable.btn_dialog);
		// Added after the panorama view, so it draws above it where children overlap.
		panste_layer.addView(imageTop);
		
		//return root layout
		return super.onContentViewCreated(panste_layer);
	}
}
