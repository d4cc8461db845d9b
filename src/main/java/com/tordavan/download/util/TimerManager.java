/*
 * Runs a repeating timer on the main thread: createTimeClock posts the tick after getTimeGap() ms,
 * and each tick calls callback() and then posts itself again while isRunning is still true.
 * destroy() clears the flag and removes the pending tick.
 */
package com.tordavan.download.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 時鐘: createTimeClock() 之後每 getTimeGap() 毫秒在主執行緒呼叫一次 callback(), 直到 destroy()
 * (可在 callback() 之內呼叫, 重複呼叫亦無妨)
 */
public abstract class TimerManager {

	private Handler clockHandler = new Handler(Looper.getMainLooper());
	private volatile boolean isRunning = false;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!isRunning) {
				return;
			}
			callback();
			// Checked again after callback(), so a destroy() made inside callback() stops the next
			// tick from being posted.
			if (isRunning) {
				clockHandler.postDelayed(this, getTimeGap());
			}
		}
	};

	public abstract void callback();

	/**
	 * 開始計時
	 */
	public void createTimeClock() {
		if (isRunning) {
			return;
		}
		isRunning = true;
		clockHandler.postDelayed(tick, getTimeGap());
	}

	/**
	 * 停止計時
	 */
	public void destroy() {
		isRunning = false;
		clockHandler.removeCallbacks(tick);
	}

	/**
	 * 間隔 (毫秒)
	 */
	public int getTimeGap() {
		return 1000;
	}
}
