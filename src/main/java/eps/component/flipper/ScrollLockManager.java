/*
 * Tracks the view callbacks still pending, together with a locked flag, and releases both after a
 * quiet period. Every add, and every switch to locked, restarts a 600 ms timer on the handler;
 * when it fires, the collection is emptied and the lock is cleared.
 */
package eps.component.flipper;

import android.os.Handler;

import java.util.Vector;

import util.ViewCallbackListener;

public class ScrollLockManager {

    private boolean locked = false;
    private Handler handler = new Handler();
    private Vector<ViewCallbackListener> vector = new Vector<ViewCallbackListener>();
    private int delayTime = 600;

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            vector.clear();
            locked = false;
        }
    };

    public void add(ViewCallbackListener callback){
        vector.add(callback);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(run, delayTime);
    }

    public boolean remove(ViewCallbackListener callback){
        boolean bl = vector.remove(callback);
        // Once the last pending callback is removed, a held lock is released at once and the timer
        // is dropped, so the delayed task cannot run afterwards.
        if(vector.size() == 0 && locked){
            locked = false;
            handler.removeCallbacksAndMessages(null);
        }
        return bl;
    }

    public Vector<ViewCallbackListener> getThumbCallbackCollect() {
        return vector;
    }

    public void setLocked(boolean value) {
        locked = value;
        if(locked){
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(run, delayTime);
        }else{
            handler.removeCallbacksAndMessages(null);
            vector.clear();
            locked = false;
        }
    }

    public boolean isLocked() {
        return locked;
    }
}
