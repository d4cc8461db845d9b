/*
 * Plays a list of image files as a flip-book inside one ImageView placed at the effect's bounds.
 * onCreate reads the timing, looping, ordering and gesture options from the properties JSON. Timed
 * playback runs on a Handler that reposts playRunnable, and each tick calls play, which steps one
 * frame through gotoNext and gotoPrevNext into showImg, where currentIndex changes and bitmaps are
 * swapped. A tap toggles playback, while a drag scrubs frames in proportion to finger travel,
 * stops timed playback and then coasts on a decaying fling velocity. onCreate must run before the
 * other callbacks, since it builds imageView and sets the index range they use.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSequenceEffect extends EffectModel {
	/**
	 * After onCreate this holds the delay between frames in milliseconds, not a rate: a JSON FPS
	 * of 25 gives 500 / 25 = 20 ms per frame.
	 */
	private int FPS = 31;
	private boolean autoPlayStopAtLast = false;
	private boolean autoStart = false;
	private int autoStartDelay = 0;
	private boolean circularViewEnabled = false;
	private int direction = 0; // 0為水平,其他為垂直
	private int loopCount = 1; //播放次數(-1表示永不停止)
	private boolean reverseImageOrder = false;
	private double speedRatio = 1;// 拖曳速度
	private boolean swipeEnabled = false;
	private boolean tapEnabled = false;
	private ArrayList<String> imagesArr = new ArrayList<String>();
	private int imagesSize = 0;
	private int currentIndex = 0;
	private int endIndex = 0; //(初始化時代入最後一張索引)
	private int playCount = 0;

	private boolean isPlaying = false;
	/**
	 * Pixels of drag needed to move one frame; onCreate recomputes it when swiping is enabled.
	 */
	private int swipeWidthChange = 100;
	private ImageView imageView = null;
	/**
	 * Bitmap currently on screen, kept so it can be recycled when it is replaced or on destroy.
	 */
	private Bitmap tempBitmap = null;
	
	public ImageSequenceEffect(Context context, FrameLayout parentView,
			JSONObject propertiesJsonObj, String effectFilePath) {
		super(context, parentView, propertiesJsonObj, effectFilePath);
	}

	@Override
	public void onCreate() {
		try {
			FPS = 500 / (propertiesJsonObj.getInt("FPS"));
			autoPlayStopAtLast = propertiesJsonObj
					.getBoolean("autoPlayStopAtLast");
			autoStart = propertiesJsonObj.getBoolean("autoStart");
			// The JSON value is in seconds: 0.5 becomes 500 ms.
			autoStartDelay = (int) (1000 * propertiesJsonObj
					.getDouble("autoStartDelay"));
			circularViewEnabled = propertiesJsonObj
					.getBoolean("circularViewEnabled");
			direction = propertiesJsonObj.getInt("direction");
			loopCount = propertiesJsonObj.getInt("loopCount");
			reverseImageOrder = propertiesJsonObj.getBoolean("reverseImageOrder");
			speedRatio = propertiesJsonObj.getDouble("speedRatio");
			swipeEnabled = propertiesJsonObj.getBoolean("swipeEnabled");
			tapEnabled = propertiesJsonObj.getBoolean("tapEnabled");

			JSONArray imagesJsonArr = propertiesJsonObj.getJSONArray("images");
			
			for (int ii = 0; ii < imagesJsonArr.length(); ii++) {
				imagesArr.add(imagesJsonArr.getString(ii));
			}

			imagesSize = imagesArr.size();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reversed order starts on the last image and plays toward index 0; otherwise play runs
		// from 0 to the last index.
		if(reverseImageOrder){
			currentIndex = imagesSize-1;
			endIndex = 0;
		}else{
			endIndex = imagesSize-1;
		}
		
		FrameLayout flayout = EffectManager.createFrameLayout(context, left, top, width, height);

		//添加圖片
		imageView = EffectManager.createImageView(context, 0, 0, width, height);
		imageView.setClickable(true);
		
		// currentIndex already equals the start frame, but tempBitmap is still null, so showImg
		// does not skip the load.
		showImg(currentIndex);
				
		//設置事件
		if(tapEnabled){
			imageView.setOnClickListener(new ImageSequenceOnClick());
			imageView.setOnTouchListener(new TapOnTouch());
		}
		// If tap and swipe are both enabled, this setOnTouchListener replaces TapOnTouch, and only
		// the click listener remains from the tap handling.
		if(swipeEnabled){
			swipeOnTouch = new SwipeOnTouch();
			imageView.setOnTouchListener(swipeOnTouch);

			// Spreads the view's width (horizontal) or height (vertical) across all images,
			// divided by speedRatio: width 300, speedRatio 1 and 10 images give 30 px per frame,
			// and speedRatio 2 gives 15. Math.max keeps the value at least 1, since onTouch
			// divides by it.
			swipeWidthChange = Math.max(1, (int) ((direction==0?(double)width:(double)height)/speedRatio/(double)imagesSize));
		}
		
		flayout.addView(imageView);
		parentView.addView(flayout);
	}

	@Override
	public void onStart() {
		if (autoStart) {
			startPlay();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the frame timer, frees the shown bitmap, and releases the swipe listener's tracker
		// and inertia callbacks.
		stopPlay();
		if(tempBitmap!=null)tempBitmap.recycle();
		if(swipeOnTouch!=null){
			swipeOnTouch.releaseVelocityTracker();
			swipeOnTouch.stopInertiaScroll();
		}
	}

	private void startPlay() {
		isPlaying = true;
		playHandler = new Handler();
		// Only the first step waits autoStartDelay; playRunnable then spaces later steps by FPS.
		playHandler.postDelayed(playRunnable, autoStartDelay);
	}

	private void stopPlay() {
		isPlaying = false;
		if (playHandler != null)
			playHandler.removeCallbacks(playRunnable);
	}

	private void restartPlay() {
		isPlaying = true;
		if (playHandler == null)
			playHandler = new Handler();
		// Resumes after a tap with no start delay, reusing the existing Handler.
		playHandler.post(playRunnable);
	}

	private Handler playHandler;
	private Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			// Reposts only while play returns true; returning false ends the chain.
			if (play())
				playHandler.postDelayed(this, FPS);
		}
	};

	/**
	 * Advances one frame, then counts a loop each time the frame lands on endIndex; a loopCount of
	 * -1 skips counting and plays forever. When the count reaches loopCount and autoPlayStopAtLast
	 * is set, playback stops on endIndex. Otherwise isPlaying is cleared and true is returned once
	 * more, so the next tick steps one frame past endIndex and then stops because !isPlaying
	 * holds. Example with five images, endIndex 4, loopCount 1 and stop-at-last off: frames 1, 2,
	 * 3, 4 (count 1), then 0, then stop.
	 */
	private boolean play() {
		gotoNext();
		if (loopCount != -1) {
			if (currentIndex == endIndex){
				playCount++;
			}
				if (playCount == loopCount) {
					if(autoPlayStopAtLast || !isPlaying){
						isPlaying = false;
						return false;
					}
					isPlaying = false;
				}
		}
		
		return true;
	}

	/**
	 * Steps backward in display order; with reversed order that means a higher index.
	 */
	private void gotoPrev() {
		if(reverseImageOrder){
			gotoPrevNext("Next");
		}else{
			gotoPrevNext("Prev");
		}
	}
	
	private void gotoNext() {
		if(reverseImageOrder){
			gotoPrevNext("Prev");
		}else{
			gotoPrevNext("Next");
		}
	}
	
	/**
	 * Wraps at both ends: "Prev" from 0 goes to the last index, and "Next" from the last index
	 * goes to 0. Any other string does nothing. The parameter hides the direction field.
	 */
	private void gotoPrevNext(String direction) {
		if (direction.contentEquals("Prev")) {
			if (currentIndex == 0) {
				showImg(imagesSize - 1);
			} else {
				showImg(currentIndex - 1);
			}
		}
		if (direction.contentEquals("Next")) {
			if (currentIndex == imagesSize - 1) {
				showImg(0);
			} else {
				showImg(currentIndex + 1);
			}
		}
	}

	/**
	 * Loads a frame only when it differs from the one shown; the first call always loads because
	 * tempBitmap starts null. index must be within imagesArr, or get throws.
	 */
	private void showImg(int index) {
		if (imagesArr.get(index) == null)
			return;
		if(tempBitmap!=null&&currentIndex==index)return;
		
		currentIndex = index;
		
		Bitmap temp = thumb_unRecycle(effectFilePath+FS+imagesArr.get(currentIndex),width,height);
		
		imageView.setImageBitmap(temp);
		// The old bitmap is recycled only after the view holds the new one, so the view is never
		// left drawing a recycled bitmap.
		if(tempBitmap!=null)tempBitmap.recycle();
		tempBitmap = temp;
	}
	
	/**
	 * A tap pauses playback if it is running; otherwise it resets the loop count, picks endIndex
	 * and resumes.
	 */
	private class ImageSequenceOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (isPlaying) {
				stopPlay();
			} else {
				playCount = 0;
				
				// Stop-at-last always plays to the final image in play order.
				if(autoPlayStopAtLast){
					if(reverseImageOrder){
						endIndex = 0;
					}else{
						endIndex = imagesSize-1;
					}
				}else{
					// Otherwise endIndex is the frame just before the current one in play order,
					// so with play's extra step a loop ends on the frame where the tap happened:
					// going forward from frame 2, endIndex is 1, and frames run 3, 4, 0, 1, then
					// 2.
					if(reverseImageOrder){
						if(currentIndex==imagesSize-1){
							endIndex = 0;
						}else{
							endIndex = currentIndex+1;
						}
					}else{
						if(currentIndex==0){
							endIndex = imagesSize-1;
						}else{
							endIndex = currentIndex-1;
						}
					}
				}
				
				restartPlay();
			}
		}
		
	}
	
	private SwipeOnTouch swipeOnTouch;
	/**
	 * Scrubs frames by drag distance and, after release, keeps stepping with a decaying velocity.
	 * tempStart is the drag anchor on the active axis and moves by swipeWidthChange for each frame
	 * stepped, so leftover distance carries into the next move event.
	 */
	private class SwipeOnTouch implements View.OnTouchListener{
		private VelocityTracker vTracker;
		private Handler scrollHandler;
		private int scrollTimeInterval = 100;
		private float velocityX = 0;
		private float velocityY = 0;
		boolean cancel = false;
		boolean moveState = false;
		int startX = 0;
		int startY = 0;
		int nowX = 0;
		int nowY = 0;
		int tempStart = 0;
		int tempNow = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			/* 手指開始contact 螢幕 */
			case MotionEvent.ACTION_DOWN:
				// 停止慣性捲動
				stopInertiaScroll();

				if (vTracker == null) {
					vTracker = VelocityTracker.obtain();
				}
				vTracker.clear();
				vTracker.addMovement(event);
				
				cancel = false;
				moveState = false;

				startX = (int) event.getX();
				startY = (int) event.getY();
				
				if(direction==0){
					tempStart = startX;
				}else{
					tempStart = startY;
				}
				break;
			/* 手指在 contact 螢幕上滑動 */
			case MotionEvent.ACTION_MOVE:
				vTracker.addMovement(event);
				// Velocity is measured in pixels per 10 ms, the unit that inertiaScroll clamps.
				vTracker.computeCurrentVelocity(10);

				velocityX = vTracker.getXVelocity();
				velocityY = vTracker.getYVelocity();

				nowX = (int) event.getX();
				nowY = (int) event.getY();

				// Travel of more than 20 px on either axis marks the gesture as a drag and stops
				// timed playback.
				if (Math.abs(nowX - startX) > 20
						|| Math.abs(nowY - startY) > 20) {
					moveState = true;
					stopPlay();
				}

				// Leaving the view's area cancels scrubbing for the rest of the gesture; the flag
				// is cleared only on the next ACTION_DOWN.
				if (nowY < 0 
						|| nowX <= 0 
						|| nowY > height
						|| nowX > width )
					cancel = true;

				if (cancel)return false;
				
				if(direction==0){
					tempNow = nowX;
				}else{
					tempNow = nowY;
				}

				if (tempNow < tempStart) {

					// Without circular view, dragging back stops at the first frame in play order
					// instead of wrapping.
					if(!circularViewEnabled){
						if(reverseImageOrder){
							if (currentIndex == imagesSize - 1)return true;
						}else{
							if (currentIndex == 0)return true;
						}
					}

					// Integer division: at 30 px per frame, a 45 px drag steps one frame and
					// leaves 15 px pending against the moved anchor. At most one frame is stepped
					// per event.
					if ((tempStart - tempNow) / swipeWidthChange < 1) {
						return true;
					} else {
						tempStart -= swipeWidthChange;
					}
				
					gotoPrev();

				} else if (tempNow > tempStart) {
					
					if(!circularViewEnabled){
						if(reverseImageOrder){
							if (currentIndex == 0)return true;
						}else{
							if (currentIndex == imagesSize - 1)return true;
						}
					}

					if ((tempNow - tempStart) / swipeWidthChange < 1) {
						return true;
					} else {
						tempStart += swipeWidthChange;
					}
				
					gotoNext();

				}

				return false;
			// After a drag or a cancel, coasting starts; a still touch falls through and returns
			// false, so the click listener still fires.
			case MotionEvent.ACTION_UP:
				if (cancel || moveState) {

					// 釋放資源
					releaseVelocityTracker();
					// 開始慣性捲動
					startInertiaScroll();

					return true;
				}
			default:
				break;
			}
			
			return false;
		}

		/**
		 * 釋放資源
		 */
		private void releaseVelocityTracker() {
			if (vTracker != null) {
				vTracker.clear();
				vTracker.recycle();
				vTracker = null;
			}
		}

		private void startInertiaScroll() {
			inertiaScroll(true);
		}

		private void stopInertiaScroll() {
			if (scrollHandler != null) {
				scrollHandler.removeCallbacks(scrollRunnable);
			}
		}

		private Runnable scrollRunnable = new Runnable() {
			// Each tick decays the velocity to 80% and steps at most one frame.
			float friction = 0.8f;

			@Override
			public void run() {
				velocityX = velocityX * friction;
				velocityY = velocityY * friction;
				inertiaScroll(false);
			}
		};

		/* 捲動狀態 */
		private void inertiaScroll(boolean setDelay) {
			// Velocity is truncated and clamped to ±50, and coasting ends once it drops below 5 on
			// the active axis. The first call (setDelay) only schedules the runnable, after the
			// smaller of 100 ms and the frame delay. Later calls step one frame in the velocity's
			// direction and reschedule. Starting from 50, the ticks see 40, 32, 25, 20, 16, 12, 9,
			// 7 and 5, then 4 stops, so nine frames are stepped.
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

			float tempVelocity = 0;

			if(direction==0){
				if (Math.abs(velocityX) < 5) {return;}
				tempVelocity = velocityX;
			}else{
				if (Math.abs(velocityY) < 5) {return;}
				tempVelocity = velocityY;
			}
			
			if (setDelay) {
				if(FPS<scrollTimeInterval)scrollTimeInterval = FPS;
				scrollHandler.postDelayed(scrollRunnable, scrollTimeInterval);
				return;
			}
			
			// Positive velocity (finger moving right or down) steps forward, as a drag that way
			// does; without circular view the steps stop at the last frame in play order.
			if (tempVelocity>0) {

				if(!circularViewEnabled){
					if(reverseImageOrder){
						if (currentIndex == 0)return;
					}else{
						if (currentIndex == imagesSize - 1)return;
					}
				}
				
				gotoNext();
			}
			if (tempVelocity<0) {

				if(!circularViewEnabled){
					if(reverseImageOrder){
						if (currentIndex == imagesSize - 1)return;
					}else{
						if (currentIndex == 0)return;
					}
				}
				
				gotoPrev();
			}

			scrollHandler.postDelayed(scrollRunnable, scrollTimeInterval);
		}
	}

	/**
	 * Reports drags and touches that left the view by returning true on ACTION_UP. That consumes
	 * the event, so the click listener does not fire and only a still tap toggles playback.
	 */
	private class TapOnTouch implements View.OnTouchListener{
		boolean cancel = false;
		boolean moveState = false;
		int startX = 0;
		int startY = 0;
		int nowX = 0;
		int nowY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cancel = false;
				moveState = false;

				startX = (int) event.getX();
				startY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:

				// 判断是否已移动
				nowX = (int) event.getX();
				nowY = (int) event.getY();

				if (Math.abs(nowX - startX) > 20
						|| Math.abs(nowY - startY) > 20) {
					moveState = true;
				}

				// 判断是否超出可移动区域
				if (nowY < 0 
						|| nowX <= 0 
						|| nowY > height
						|| nowX > width )
					cancel = true;

				break;
			case MotionEvent.ACTION_UP:
				if (cancel || moveState) {
					return true;
				}
				break;
			default:
				break;
			}
			return false;
		}
		
	}
}
