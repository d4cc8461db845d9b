package com.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import hk.com.edigest.Device;

/**
 * A finger on the phone's screen: taps and swipes sent through the window of a view, with the
 * phone's frames running between the events.
 */
final class Finger {

	private Finger() {
	}

	/** Taps the middle of the view. */
	static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tap(view, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	/**
	 * Taps a point (window coordinates) of the view's window. Down and up go in one go: idling
	 * between them would let a running animation advance the simulated clock past the long-press
	 * timeout.
	 */
	static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		send(view, down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		send(view, down, down, MotionEvent.ACTION_UP, x, y, 0);
		Device.idle(300);
	}

	/**
	 * Drags from (x, y) by (dx, dy) in ten moves over 100 ms, as a quick swipe. The events carry
	 * those times, whatever an animation does to the simulated clock between them.
	 */
	static void swipe(View view, float x, float y, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		send(view, down, down, MotionEvent.ACTION_DOWN, x, y, 10);
		for (int i = 1; i <= 10; i++)
			send(view, down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 10);
		send(view, down, down + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0);
		Device.idle(1500);
	}

	/** Sends one event stamped with the given time, then lets time pass on the main looper. */
	private static void send(View view, long down, long time, int action, float x, float y, long after) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
		if (after > 0)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after));
	}
}
