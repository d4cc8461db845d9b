/*
 * Every method here has an empty body, so calls to show or print anything do nothing.
 */
package com.activity;

import android.content.Context;

public class ReaderMessage {

	public static void show(Context ctx, String msg) {
	}

	public static void printInfoTag(String tag, String msg) {
	}

	public static void printMessage(String tag, String msg) {
	}

	public static void printCurrentTime(String msg) {
	}
}
