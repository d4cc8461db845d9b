package eps.component.flipper;

import com.activity.ReaderMessage;

/**
 * Debounces loading of the center page: each pageStruct call restarts a 300 ms delay, so only the
 * last request within that window reaches structMiddlePage.
 */
public class PageLoadingManager{



    private FlipperView flipper;

    // whether the center view is loaded
    private boolean isContentLoadingFinished = false;
    // whether loading the center view is canceled
    private boolean isContentLoadingCanceled = false;

    // the delayed time of the task of loading center content
    private int loadingContentdelayTime =  300;



    public PageLoadingManager(FlipperView flipper){
        this.flipper = flipper;
    }

    /**
     * schedules the delayed loading of the center view
     * if the center view is not loaded yet
     * @param isthumb
     */
    public void pageStruct(boolean isthumb){
        // Once loading has finished, nothing is posted again until
        // setContentLoadingFinished(false) resets the flag.
        if (!isContentLoadingFinished) {
            // set the variable about loading whether to be canceled
            isContentLoadingCanceled = false;
            // remove the last  delayed task of loading content
            flipper.removeCallbacks(contentTask);
            // starting loading the task
            flipper.postDelayed(contentTask, loadingContentdelayTime);
        }
    }

    /**
     * this variable is related to the center view
     * when user switch to another center view
     * this center view should be released
     * and this variable will be set to be true
     */
    public void cancelCallback(boolean execute) {
        // The flag is set even when execute is false, so a task already posted still fires but
        // does nothing.
        isContentLoadingCanceled = true;
        if (execute) {
            flipper.removeCallbacks(contentTask);
        }
    }

    /**
     * this is for the center view loading task
     * when this page is scrolling
     * the task will be canceled
     * when this page is loaded finished
     * the variables can help system to know this page is loaded
     */
    Runnable contentTask = new Runnable() {
        @Override
        public void run() {
            // The center page is built at most once per reset of isContentLoadingFinished; a
            // cancel after posting turns the pending run into a no-op.
            if (!isContentLoadingFinished && !isContentLoadingCanceled) {
                isContentLoadingFinished = true;
                flipper.getTransactionProcessor().structMiddlePage();
                ReaderMessage.printMessage("flipper","==============> task is loadeded ");
            } else {
                ReaderMessage.printMessage("flipper","==============> task is not loadeded? " + isContentLoadingFinished +","+ isContentLoadingCanceled);
            }
        }
    };


    public boolean isContentLoadingFinished() {
        return isContentLoadingFinished;
    }

    public void setContentLoadingFinished(boolean isContentLoadingFinished) {
        this.isContentLoadingFinished = isContentLoadingFinished;
    }

    public boolean isContentLoadingCanceled() {
        return isContentLoadingCanceled;
    }

    public void setContentLoadingCanceled(boolean isContentLoadingCanceled) {
        this.isContentLoadingCanceled = isContentLoadingCanceled;
    }


}
