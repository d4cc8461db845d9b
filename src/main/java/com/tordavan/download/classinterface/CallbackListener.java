/*
 * Callback interface with six methods: velocity and progress values, a length, an error code with
 * a file name, two stage notices and a finish.
 */
package com.tordavan.download.classinterface;

public interface CallbackListener {
    void velocityReply(final float every_verlocity, final float cur_velocity, final float progress);
    void callback(final int currentlen);
    void errorCallback(final int returncode, final Object filename);
    void decodeCallback();
    void unzipCallback();
    void finish();
}
