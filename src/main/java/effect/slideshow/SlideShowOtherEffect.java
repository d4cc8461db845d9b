/*
 * Shows a list of image states in a JazzyViewPager with a configured transition and can advance
 * through them automatically. onCreate must run first: it reads the JSON properties into fields
 * and builds the pager. onStart then jumps to a page deep inside a virtual range of positions,
 * which getRealPosition maps back by modulo, and optionally starts playback. Playback is a chain:
 * a Timer task calls play, which posts a one-page step to the UI thread; onPageSelected then
 * schedules the next step while isPlaying holds, and counts passes over endStateIndex against
 * loopCount. Touch listeners, Goto, Prev and Next stop playback first and share curIndex and the
 * timer with it.
 */
package effect.slideshow;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import effect.CellManager;
import effect.EffectManager;
import effect.EffectModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SlideShowOtherEffect
 * Display pictures and the built-in switching animation
 */
public class SlideShowOtherEffect extends EffectModel {
    /**
     * In milliseconds; the pager's scroller duration is only changed when animationDuration is
     * longer than this.
     */
    private final int defaultScrollDuration = 600;     //ms
    /**
     * Pixels of summed movement on either axis beyond which a press counts as a swipe, not a tap.
     */
    private final int validScrollDistance = 30;     //press the screen to determine the distance of the event
    private final String TYPE_FADE = "fadeIn";
    private final String TYPE_SCROLL = "scroll";
    /**
     * The JSON value "curve" selects the Tablet effect and "cube" selects CubeOut.
     */
    private final String TYPE_CUBE_IN = "curve";
    private final String TYPE_CUBE_OUT = "cube";
    /**
     * Pages the pager keeps alive on each side of the current one; refreshView also touches only
     * curIndex plus or minus one.
     */
    public static final int offScreenPageLimit = 1;
    /**
     * onStart begins at contentSize * 100, leaving 100 copies of the list before the first shown
     * page so Prev can go backwards. With 5 states this is page 500, real position 0.
     */
    public static final int virtualSetOfData = 100;

    private FrameLayout viewPagerLayout;
    private JazzyViewPager mViewPager;
    private JazzyViewPagerAdapter mAdapter;

    private Timer timer;

    private boolean playStopAtLast = false;
    private boolean autoStart = false;
    private boolean hideBeforePlaying = false;
    private boolean isPlaying = false;
    private boolean reverseImageOrder = false;
    private boolean swipeEnabled = true;
    private boolean swipeStop = false;
    private boolean tapEnabled = false;

    /**
     * In milliseconds after getJsonData; a zero value is replaced by intervalDuration.
     */
    private int autoStartDelay = 0;
    private int animationDuration = defaultScrollDuration;
    private int curIndex = 0;
    private int intervalDuration = 2;
    /**
     * -1 loops forever and a positive value stops after that many passes. 0, which optInt also
     * returns for a missing key, matches neither branch in onPageSelected, so playback takes one
     * step and schedules nothing more.
     */
    private int loopCount = -1;
    private int playCount = 0;
    /**
     * Real position whose selection during playback counts as one finished pass.
     */
    private int endStateIndex = 0;
    private int contentSize = 0;
    private String animationType = "";
    private ArrayList<JSONObject> contentList = new ArrayList<>();
    private float posOffset;
    private ValidCount validCountState;

    private enum ValidCount {
        AtLast, AtStart
    }

    public SlideShowOtherEffect(Context context, FrameLayout parentView, JSONObject editJsonObj, String effectFilePath) {
        super(context, parentView, editJsonObj, effectFilePath);
    }

    @Override public void onCreate() {
        getJsonData();
        initViewPager();
    }

    /**
     * get input data
     */
    private void getJsonData() {
        // A JSONException from getDouble or getJSONArray ends reading at that point, so later
        // fields keep their defaults and contentSize stays 0 if the states loop was not reached.
        try {
            playStopAtLast = propertiesJsonObj.optBoolean("autoPlayStopAtLast");
            autoStart = propertiesJsonObj.optBoolean("autoStart");
            // Seconds are converted to milliseconds, e.g. 1.5 becomes 1500.
            autoStartDelay = (int) (propertiesJsonObj.optDouble("autoStartDelay") * 1000);
            hideBeforePlaying = propertiesJsonObj.optBoolean("hideBeforePlaying");
            intervalDuration = (int) (propertiesJsonObj.optDouble("intervalDuration") * 1000);
            loopCount = propertiesJsonObj.optInt("loopCount");
            reverseImageOrder = propertiesJsonObj.optBoolean("reverseImageOrder");
            swipeEnabled = propertiesJsonObj.optBoolean("swipeEnabled");
            swipeStop = propertiesJsonObj.optBoolean("swipeStop");
            tapEnabled = propertiesJsonObj.optBoolean("tapEnabled");
            // crossFadeImagesDelay is read only when present; otherwise the default duration is
            // kept.
            if (propertiesJsonObj.has("crossFadeImages")) {
                if (propertiesJsonObj.optBoolean("crossFadeImages")) {
                    animationType = TYPE_FADE;
                }
                if (propertiesJsonObj.has("crossFadeImagesDelay")) {
                    animationDuration = (int) (propertiesJsonObj.getDouble("crossFadeImagesDelay") * 1000);
                }
            }
            // Read after crossFadeImages, so when both keys are present animationType and its
            // duration win.
            if (propertiesJsonObj.has("animationType")) {
                animationType = propertiesJsonObj.optString("animationType");
                if (propertiesJsonObj.has("animationDuration")) {
                    animationDuration = (int) (propertiesJsonObj.getDouble("animationDuration") * 1000);
                }
            }
            if (autoStartDelay == 0) {
                autoStartDelay = intervalDuration;
            }
            JSONArray array = propertiesJsonObj.getJSONArray("states");
            // With reversal, states [A, B, C] are stored as [C, B, A]; setButtonState and Goto map
            // positions back to the original indices.
            if (reverseImageOrder) {
                for (int i = array.length(); i > 0; i--) {
                    contentList.add(array.getJSONObject(i - 1));
                }
            } else {
                for (int i = 0; i < array.length(); i++) {
                    contentList.add(array.getJSONObject(i));
                }
            }
            contentSize = contentList.size();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViewPager() {
        viewPagerLayout = EffectManager.createFrameLayout(context, left, top, width, height);
        mViewPager = new JazzyViewPager(context);
        // Any type not listed, including the empty default, falls through to the last branch and
        // gets only NoAnimationTransformer.
        if (animationType.equals(TYPE_FADE)) {
            mViewPager.setFadeEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mViewPager.setPageTransformer(false,
                        new NoAnimationTransformer());
            }
        } else if (animationType.equals(TYPE_SCROLL)) {
            mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        } else if (animationType.equals(TYPE_CUBE_IN)) {
            mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        } else if (animationType.equals(TYPE_CUBE_OUT)) {
            mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mViewPager.setPageTransformer(false, new NoAnimationTransformer());
        }

        //Adapter
        mAdapter = new JazzyViewPagerAdapter(mViewPager, context, contentList, effectFilePath);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setPageMargin(10);
        mViewPager.setOnPageChangeListener(pageChangeListener);

        mViewPager.setOffscreenPageLimit(offScreenPageLimit);
        mViewPager.setNeedHide(hideBeforePlaying);
        mViewPager.setPagingEnabled(swipeEnabled);
        if (animationDuration > defaultScrollDuration) {
            mViewPager.setScrollerDuration(animationDuration);
        }
        mViewPager.setStopAtStartOrEnd(swipeStop);
        viewPagerLayout.addView(mViewPager);
        // Tap and swipe use tabEnableListener; tap only uses swipeDisableListener, which consumes
        // every event so the pager never swipes; swipe only uses tabDisableListener; with neither,
        // paging is turned off and no listener is set.
        if (tapEnabled) {
            if (swipeEnabled) {
                mViewPager.setOnTouchListener(tabEnableListener);
            } else {
                mViewPager.setOnTouchListener(swipeDisableListener);
            }
        } else if (swipeEnabled) {
            mViewPager.setOnTouchListener(tabDisableListener);
        } else {
            mViewPager.setPagingEnabled(false);
        }
        parentView.addView(viewPagerLayout);
    }

    /**
     * Returns false for ordinary events so the pager still handles swipes. The press stops
     * playback and records it in isPause, so the same tap does not restart it; a tap while stopped
     * starts playback.
     */
    private View.OnTouchListener tabEnableListener = new View.OnTouchListener() {
        float swipeStopX;
        boolean isClick = true;
        boolean isPause = false;
        float startX = 0, startY = 0, distanceX = 0, distanceY = 0;

        @Override public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPause = false;
                    if (isPlaying) {
                        stopPlaying();
                        isPause = true;
                    }
                    isClick = true;
                    mViewPager.setIsTouching(true);
                    swipeStopX = event.getX();
                    startX = event.getX();
                    startY = event.getY();
                    distanceX = 0;
                    distanceY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Sums the absolute step between move events, so jitter adds up: steps of 20
                    // px then 15 px back give 35, which is more than 30, so it is no longer a tap.
                    distanceX += Math.abs(startX - event.getX());
                    distanceY += Math.abs(startY - event.getY());
                    startX = event.getX();
                    startY = event.getY();
                    // With swipeStop, a drag past the first page to the right, or past the last to
                    // the left, is consumed so the pager cannot scroll beyond the list's ends.
                    if (mViewPager.getStopAtStartOrEnd() && mViewPager.isTouching()) {
                        if (mViewPager.isStart() && swipeStopX < event.getX()) {
                            return true;
                        } else if (mViewPager.isEnd() && swipeStopX > event.getX()) {
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (distanceX > validScrollDistance || distanceY > validScrollDistance) {
                        isClick = false;
                    }
                    if (isClick && !isPlaying && !isPause) {
                        startToPlay();
                    }
                    mViewPager.setIsTouching(false);
                    break;
            }
            return false;
        }
    };

    /**
     * Has no tap-to-play; a press only stops playback, and the edge blocking matches
     * tabEnableListener.
     */
    private View.OnTouchListener tabDisableListener = new View.OnTouchListener() {
        float swipeStopX;

        @Override public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isPlaying) {
                        stopPlaying();
                    }
                    mViewPager.setIsTouching(true);
                    swipeStopX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mViewPager.getStopAtStartOrEnd() && mViewPager.isTouching()) {
                        if (swipeStopX < event.getX() && mViewPager.isStart()) {
                            return true;
                        } else if (swipeStopX > event.getX() && mViewPager.isEnd()) {
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mViewPager.setIsTouching(false);
                    break;
            }
            return false;
        }
    };

    /**
     * Returns true for down, move and up, so the pager receives no gesture and only the tap test
     * below acts.
     */
    private View.OnTouchListener swipeDisableListener = new View.OnTouchListener() {
        boolean isPause = false;
        float startX = 0, startY = 0, distanceX = 0, distanceY = 0;
        boolean isClick = true;

        @Override public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPause = false;
                    if (isPlaying) {
                        stopPlaying();
                        isPause = true;
                    }
                    startX = event.getX();
                    startY = event.getY();
                    distanceX = 0;
                    distanceY = 0;
                    isClick = true;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    distanceX += Math.abs(startX - event.getX());
                    distanceY += Math.abs(startY - event.getY());
                    startX = event.getX();
                    startY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (distanceX > validScrollDistance || distanceY > validScrollDistance) {
                        isClick = false;
                    }
                    if (isClick && !isPlaying && !isPause) {
                        startToPlay();
                    }
                    return true;
            }
            return false;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            posOffset = positionOffset;
        }

        @Override public void onPageSelected(int newPosition) {
            // Runs for every selection, whether from playback, a swipe, Goto, Prev or Next.
            curIndex = newPosition;
            setButtonState(curIndex);
            int realPosition = getRealPosition(newPosition);

            if (realPosition == 0) {
                mViewPager.setIsStart(true);
                mViewPager.setIsEnd(false);
            } else if (realPosition == contentSize - 1) {
                mViewPager.setIsEnd(true);
                mViewPager.setIsStart(false);
            } else {
                mViewPager.setIsStart(false);
                mViewPager.setIsEnd(false);
            }

            // This is the step that keeps playback going: each selected page schedules the next
            // timer step.
            if (isPlaying) {
                if (loopCount == -1) {
                    setNextScroll();
                } else if (loopCount > 0) {
                    // Example: 3 states, loopCount 2, AtStart with endStateIndex 0, starting at
                    // page 300. Pages 303 and 306 have real position 0, so playCount reaches 2 at
                    // 306 and playback stops on the start state.
                    if (realPosition == endStateIndex) {
                        playCount++;
                    }
                    if (playCount < loopCount) {
                        setNextScroll();
                    } else if (playCount == loopCount) {
                        stopPlaying();
                        isPlaying = false;
                        playCount = 0;
                    }
                }
            } else {
                // In AtStart mode the end state follows whatever page is shown while stopped, so
                // the next playback counts passes back to where it began.
                if (!playStopAtLast) {
                    endStateIndex = getRealPosition(curIndex);
                }
            }
        }
    };

    /**
     * Goto
     *
     * @param stateIndex is the state number.
     **/
    public boolean Goto(int stateIndex) {
        stopPlaying();
        refreshView();
        if (hideBeforePlaying) {
            hideBeforePlaying = false;
        }
        // index is the number of the current copy of the list, so the jump stays in that copy and
        // does not animate. Example: 4 states, curIndex 402, Goto(1) selects 401; with reversal
        // stateIndex becomes 4 - 1 - 1 = 2 and 402 is selected.
        int index = curIndex / contentSize;
        if (!reverseImageOrder) {
            setItem(index * contentSize + stateIndex, false);
        } else {
            stateIndex = contentSize - 1 - stateIndex;
            setItem(index * contentSize + stateIndex, false);
        }
        return true;
    }

    /**
     * Display the previous image.
     */
    public void Prev() {
        stopPlaying();
        refreshView();
        // When pages are still hidden, the first call only reveals them and does not move.
        if (hideBeforePlaying) {
            hideBeforePlaying = false;
        } else {
            setItem(curIndex - 1, true);
        }
    }

    /**
     * Display the next image.
     */
    public void Next() {
        stopPlaying();
        refreshView();
        if (hideBeforePlaying) {
            hideBeforePlaying = false;
        } else {
            setItem(curIndex + 1, true);
        }
    }

    private void setItem(int item, boolean isSmoothScroll) {
        // The one-argument setCurrentItem scrolls smoothly; the other path jumps without
        // animation.
        if (isSmoothScroll) {
            mViewPager.setCurrentItem(item);
        } else {
            mViewPager.setCurrentItem(item, isSmoothScroll);
        }
    }

    /**
     * Maps a pager position to the original state index. Example with 4 states: position 406 gives
     * frameNum 101 and state 2; with reversal 101 * 4 - 406 + 3 = 1, which is real position 2 in
     * the reversed list.
     */
    private void setButtonState(int position) {
        int buttonState;
        int frameNum = position / contentSize;
        if (!reverseImageOrder) {
            buttonState = position - frameNum * contentSize;
        } else {
            buttonState = frameNum * contentSize - position + contentSize - 1;
        }
        EffectManager.setButtonState(id, buttonState);
    }

    /**
     * Called on the Timer thread, so the page change is posted to the UI thread. When CellManager
     * has no instance, the step is skipped and, because only onPageSelected schedules the next
     * step, playback stops advancing.
     */
    private void play() {
        if (CellManager.getInstance() != null) {
            CellManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    setItem(curIndex + 1, true);
                }
            });
        }
    }

    /**
     * The first step waits autoStartDelay; later steps wait intervalDuration through
     * setNextScroll.
     */
    private void startToPlay() {
        isPlaying = true;
        refreshView();
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask task = new TimerTask() {
            @Override public void run() {
                play();
            }
        };
        timer.schedule(task, autoStartDelay);
    }

    private void setNextScroll() {
        TimerTask mTimerTask = new TimerTask() {
            @Override public void run() {
                play();
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(mTimerTask, intervalDuration);
    }

    /**
     * Positions below contentSize are returned unchanged, e.g. 7 with 3 states gives 1.
     */
    private int getRealPosition(int position) {
        int current = position;
        if (position >= contentSize) {
            current = position % contentSize;
        }
        return current;
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so it is dropped and startToPlay or
     * setNextScroll creates a new one. Does nothing unless playback is running.
     */
    private void stopPlaying() {
        if (isPlaying) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            isPlaying = false;
            playCount = 0;
            // In AtStart mode the current page becomes the end state, so a restarted loop counts
            // from where it stopped.
            if (validCountState == ValidCount.AtStart) {
                endStateIndex = getRealPosition(curIndex);
            }
        }
    }

    /**
     * If viewPager needs to be hidden refresh view.
     */
    private void refreshView() {
        // Reveals the current page and its two neighbours on the UI thread, then clears the
        // pager's hide flag so this runs only once.
        if (mViewPager.getNeedHide()) {
            CellManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    mViewPager.setNeedHide(false);
                    for (int i = curIndex - 1; i <= curIndex + 1; i++) {
                        View v = mViewPager.findViewFromObject(i);
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                            v.setAlpha(1f);
                        }
                    }
                }
            });
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending task from calling play after teardown.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        if (mViewPager != null) {
            mViewPager.onDestroy();
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Placed in the middle of the virtual range, at real position 0; the jump is skipped when
        // there are no states.
        curIndex = contentSize * virtualSetOfData;
        if (contentSize > 0) {
            setItem(curIndex, false);
        }
        if (playStopAtLast) {
            validCountState = ValidCount.AtLast;
            endStateIndex = contentSize - 1;
        } else {
            validCountState = ValidCount.AtStart;
            endStateIndex = 0;
        }
        if (autoStart) {
            startToPlay();
        }
    }
}
