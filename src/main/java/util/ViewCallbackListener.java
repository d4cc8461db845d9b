package util;

import android.view.View;

/**
 * Completion callback of a thumbnail load: finish when the view is ready (the view may be null),
 * cancel when the load failed.
 */
public interface ViewCallbackListener {

	public abstract void finish(View view);

	public abstract void cancel();

}
