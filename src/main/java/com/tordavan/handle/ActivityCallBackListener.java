/*
 * Single callback that passes an integer action code to its listener.
 */
package com.tordavan.handle;

public interface ActivityCallBackListener {
	void callback(int action);
}
