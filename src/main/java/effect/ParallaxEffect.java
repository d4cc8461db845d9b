/*
 * Builds a frame holding one layer per "subLayers" entry and moves the layers together, so a drag
 * on the frame or on any layer scrolls every layer by the same pixel delta. Each created
 * sub-effect is cast to ScrollerEffect, so every entry must produce one. On release, each layer's
 * autoResilience runs, and a coasting scroll follows if InertiaScrol is set. A touch that moved no
 * more than 10 px opens the flipper layout's menu.
 */
package effect;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import eps.component.flipper.FlipperItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParallaxEffect extends EffectModel {

	/**
	 * startInertiaScroll returns at once while this is false.
	 */
	private boolean InertiaScrol = false;
	
	public ParallaxEffect(Context context, FrameLayout parentView, JSONObject propertiesJsonObj, String effectFilePath) {
		super(context, parentView, propertiesJsonObj, effectFilePath);
	}

	@Override
	public void onCreate() {
		FrameLayout flayout = EffectManager.createFrameLayout(context, left, top, width, height);

		JSONArray subLayers = null;
		try {
			subLayers = propertiesJsonObj.getJSONArray("subLayers");
			for(int ii=0;ii<subLayers.length();ii++){
				JSONObject obj = subLayers.getJSONObject(ii);
				createSubEffects(context, obj, flayout ,effectFilePath);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		flayout.setOnTouchListener(new ScrollerTouch());
		parentView.addView(flayout);
		
		// Each layer gets its own ScrollerTouch, so the frame and the layers do not share tracker
		// or velocity state.
		for(int ii=0;ii<subEffectModels.size();ii++){
			((ScrollerEffect)subEffectModels.get(ii)).setSubLayerTouchListener(new ScrollerTouch());
		}
	}

	//触发捲动事件的触控监听
	private class ScrollerTouch implements View.OnTouchListener {
		private VelocityTracker vTracker;
		private Handler scrollHandler;
		
		/**
		 * Last applied touch point, which carries the fractional remainder between move events.
		 */
		private float mx = 0;
		private float my = 0;
		private float startX = 0;
		private float startY = 0;
		private boolean moveMark = false;
		
		/**
		 * Serves both as the velocity unit in milliseconds and as the delay between coasting
		 * ticks.
		 */
		private int scrollTimeInterval = 10;
		private float velocityX = 0;
		private float velocityY = 0;
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			/* 手指开始contact 螢幕 */
			case MotionEvent.ACTION_DOWN:
				moveMark = false;
				
				stopInertiaScroll();
				
				if (vTracker == null) {
					vTracker = VelocityTracker.obtain();
				}
				vTracker.clear();
				vTracker.addMovement(event);
				
				startX = mx = event.getX();
				startY = my = event.getY();
				break;
				/* 手指在 contact 螢幕上滑动 */
			case MotionEvent.ACTION_MOVE:
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(scrollTimeInterval);
				
				velocityX = vTracker.getXVelocity();
				velocityY = vTracker.getYVelocity();
				
				float nx = event.getX();
				float ny = event.getY();
				
				// Whole-pixel delta from the last applied point; the fraction carries to the next
				// event. It is positive when the finger moves left or up,
				// the same sign as inertiaScroll's -velocity.
				int dx = (int)(mx-nx);
				int dy = (int)(my-ny);
				for(int ii=0;ii<subEffectModels.size();ii++){
					((ScrollerEffect)subEffectModels.get(ii)).linkageMove(dx, dy);
				}
				
				mx -= dx;
				my -= dy;
				
				// Compares total travel from the down point, so slow drags also count as moves.
				if(Math.abs(startY-my)>10||Math.abs(startX-mx)>10)
					moveMark = true;
				break;
			case MotionEvent.ACTION_UP:
				// A touch that stayed within 10 px is treated as a tap.
				if(!moveMark){
					((FlipperItem)EffectManager.getFlipperLayout()).showMenu();
				}
				releaseVelocityTracker();
				startInertiaScroll();
				autoResilience();
				break;
			default:
				break;
			}
			// Always consumes the event so that the whole gesture reaches this listener.
			return true;
		}

		int scrollCount = 0;
		private Runnable scrollRunnable = new Runnable() {
			float friction = 0.9f;//值越小表示摩擦力越大
			@Override
			public void run() {
				// Velocity is held for the first ten ticks, then decays to 90% per tick.
				scrollCount++;
				if(scrollCount>10){
					velocityX = velocityX*friction;
					velocityY = velocityY*friction;
				}
				inertiaScroll();
			}
		};

		/**
		 * 释放资源
		 */
		private void releaseVelocityTracker() {
			if (vTracker != null) {
				vTracker.clear();
				vTracker.recycle();
				vTracker = null;
			}
		}

		private void startInertiaScroll() {
			if(!InertiaScrol)return;
			scrollCount = 0;
			inertiaScroll();
		}

		private void stopInertiaScroll() {
			if (scrollHandler != null) {
				scrollHandler.removeCallbacks(scrollRunnable);
			}
		}

		/* 捲动状态 */
		private void inertiaScroll() {
			// Velocity in pixels per 10 ms is truncated, clamped to ±50 and zeroed below 5 on each
			// axis. It is then applied as a negative move, so the layers keep going the way the
			// finger went. The method reposts itself every 10 ms whatever the velocity, and only
			// stopInertiaScroll on the next ACTION_DOWN removes it. From 50, after ten held ticks
			// the moves become 45, 40, 36, 32 and so on.
			if (scrollHandler == null) {
				scrollHandler = new Handler();
			}
			velocityX = (int) velocityX;
			velocityY = (int) velocityY;

			if (velocityX > 50) {
				velocityX = 50;
			}
			if (velocityX < -50) {
				velocityX = -50;
			}
			if (velocityY > 50) {
				velocityY = 50;
			}
			if (velocityY < -50) {
				velocityY = -50;
			}

			if (Math.abs(velocityX) < 5) {velocityX = 0;}
			if (Math.abs(velocityY) < 5) {velocityY = 0;}
			
	        for(int ii=0;ii<subEffectModels.size();ii++){
				((ScrollerEffect)subEffectModels.get(ii)).linkageMove((int)-velocityX, (int)-velocityY);
			}
			
			scrollHandler.postDelayed(scrollRunnable, scrollTimeInterval);
		}

		//自動回彈功能
		private void autoResilience() {
			// Asks every layer to settle back; runs on each ACTION_UP, after inertia starts.
			for(int ii=0;ii<subEffectModels.size();ii++){
				((ScrollerEffect)subEffectModels.get(ii)).autoResilience();
			}
		}
	}
}
