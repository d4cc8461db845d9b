/*
 * A slideshow effect that reads its settings and a "states" array, then shows one state at a time
 * on two stacked layers. The next state is built on the hidden layer and brought in by an alpha
 * cross-fade or an instant alpha swap. Autoplay runs through a Handler that reposts playRunnable
 * every intervalDuration while play() returns true. Taps toggle playback, swipes step to
 * neighbouring states, and Prev/Next/Goto stop playback before jumping. StateChangeLock is held
 * from the start of a switch until the outgoing layer is torn down, so switches never overlap.
 * onCreate must run first, because it builds the layers, the listeners and the runnable.
 */
package effect.slideshow;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import effect.EffectManager;
import effect.EffectModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideShowFadeInEffect extends EffectModel {

    // 自動回圈播放並停留在最後一張
    private boolean autoPlayStopAtLast = false;

    // 觸發後自動播放
    private boolean autoStart = false;

    // 開始自動播放的延遲時間 （單位 ms）
    private int autoStartDelay = 0;

    // 圖片淡入淡出/移動效果（設為 true 時有淡入淡出的動畫效果）
    private boolean crossFadeImages = true;

    // 圖片淡入淡出/移動動畫時間 （單位 ms）
    private int crossFadeImagesDelay = 500;

    // 當前状态
    private int currentState = 0;

    // 播放前先隱藏圖片
    private boolean hideBeforePlaying = false;

    // 自動播放的時距 : 2
    private int intervalDuration = 2;

    // 自動播放次數（-1 表示無限次）
    private int loopCount = -1;

    // 自動播放次數的計數器（播放時用到的）
    private int playCount = 0;

    // 是否正在播放
    private boolean isPlaying = false;

    // 結束播放時的状态
    private int endStateIndex = 0;

    // 反方向播放
    private boolean reverseImageOrder = false;

    // 是否支持滑動切換圖片
    private boolean swipeEnabled = false;

    // 滑動一次就要停止播放（只有支持滑動的情況下才有效）
    private boolean swipeStop = false;

    // 是否支持單一觸碰停止 / 開始播放
    private boolean tapEnabled = false;

    /**
     * One entry per element of "states", in order; every state index used below points into this
     * list.
     */
    private ArrayList<JSONObject> statesArr = new ArrayList<>();

    /**
     * Stays 0 if parsing threw before "states" was read.
     */
    private int statesSize = 0;

    /**
     * The two layers alternate. The one not currently showing is rebuilt with the next state.
     */
    private FrameLayout stateLayout1;

    private FrameLayout stateLayout2;

    private FrameLayout slideshowLayout;

    /**
     * Set by gotoState and cleared when the switch finishes. While it is set, play() skips its
     * step and gotoState returns false.
     */
    private boolean StateChangeLock = false;

    private Handler playHandler;

    private Runnable playRunnable;

    /**
     * dispatchTouchEvent sets this to true on down and move, before the listeners run.
     * SlideShowOnTouch clears it on ACTION_DOWN. If it is still true when ACTION_UP arrives,
     * playback stops.
     */
    private boolean subEffectTouch = true;

    // 目前显示的 state 圖层
    private int showingStateLayoutNo = 1;

    /**
     * Sub-effects created on layer 1; they are destroyed and cleared together with that layer's
     * views.
     */
    private ArrayList<EffectModel> subEffectModels1 = new ArrayList<>();
    private ArrayList<EffectModel> subEffectModels2 = new ArrayList<>();


    public SlideShowFadeInEffect(Context context, FrameLayout FLayout, JSONObject info, String effectFilePath) {
        super(context, FLayout, info, effectFilePath);
    }

    @Override
    public void onCreate() {
        try {
            autoPlayStopAtLast = propertiesJsonObj.optBoolean("autoPlayStopAtLast", autoPlayStopAtLast);
            autoStart = propertiesJsonObj.optBoolean("autoStart", autoStart);
            // Seconds are converted to ms. For example, 1.5 becomes 1500. The default is passed
            // back in seconds, so a missing key leaves the value unchanged.
            autoStartDelay = (int) (propertiesJsonObj.optDouble("autoStartDelay", autoStartDelay / 1000.0) * 1000);
            if (propertiesJsonObj.has("crossFadeImages")) {
                crossFadeImages = propertiesJsonObj.getBoolean("crossFadeImages");
                // The delay is read here only when "crossFadeImages" is present;
                // "animationDuration" below can override it.
                crossFadeImagesDelay = (int) (propertiesJsonObj.optDouble("crossFadeImagesDelay", crossFadeImagesDelay / 1000.0) * 1000);
            }
            // "animationType" overrides crossFadeImages. Any value other than "fadeIn" turns the
            // fade off.
            if (propertiesJsonObj.has("animationType")) {
                if (propertiesJsonObj.getString("animationType").contentEquals("fadeIn"))
                    crossFadeImages = true;
                else
                    crossFadeImages = false;
                if (propertiesJsonObj.has("animationDuration")) {
                    crossFadeImagesDelay = (int) (propertiesJsonObj.getDouble("animationDuration") * 1000);
                }
            }
            hideBeforePlaying = propertiesJsonObj.optBoolean("hideBeforePlaying", hideBeforePlaying);
            intervalDuration = (int) (propertiesJsonObj.optDouble("intervalDuration", intervalDuration / 1000.0) * 1000);
            loopCount = propertiesJsonObj.optInt("loopCount", loopCount);
            reverseImageOrder = propertiesJsonObj.optBoolean("reverseImageOrder", reverseImageOrder);
            swipeEnabled = propertiesJsonObj.optBoolean("swipeEnabled", swipeEnabled);
            swipeStop = propertiesJsonObj.optBoolean("swipeStop", swipeStop);
            tapEnabled = propertiesJsonObj.optBoolean("tapEnabled", tapEnabled);

            // A zero delay is replaced by the interval, so the first autoplay step waits one full
            // interval.
            if (autoStartDelay == 0)
                autoStartDelay = intervalDuration;


            // getJSONArray throws if "states" is missing. Any exception skips every read after it,
            // leaving statesSize at 0.
            JSONArray stateArr = propertiesJsonObj.getJSONArray("states");
            for (int i = 0; i < stateArr.length(); i++) {
                statesArr.add(stateArr.getJSONObject(i));
            }
            statesSize = statesArr.size();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Intercepts touches before the listeners and children see them, to decide whether
        // ACTION_UP should stop playback.
        slideshowLayout = new FrameLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!tapEnabled && !swipeEnabled) {
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            subEffectTouch = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            subEffectTouch = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            if (subEffectTouch)
                                stopPlay();
                            break;
                    }
                }
                // Events are always forwarded, so children and the listeners below still receive
                // them.
                return super.dispatchTouchEvent(event);
            }
        };
        EffectManager.settingFrameLayout(slideshowLayout, left, top, width, height);

        stateLayout1 = EffectManager.createFrameLayout(context, 0, 0, width, height);
        stateLayout2 = EffectManager.createFrameLayout(context, 0, 0, width, height);

        slideshowLayout.addView(stateLayout2);
        // Added last, so layer 1 is drawn above layer 2.
        slideshowLayout.addView(stateLayout1);

        // Example: with 5 states in reverse, playback starts at 4 and ends at 0; forward, it
        // starts at 0 and ends at 4.
        if (reverseImageOrder) {
            currentState = statesSize - 1;
            endStateIndex = 0;
        } else
            endStateIndex = statesSize - 1;

        // 不是預先隱藏才要重新創建第一狀態
        if (hideBeforePlaying == false)
            createState(1, currentState);


        // 支持單點觸碰即可停止/播放
        if (tapEnabled)
            slideshowLayout.setOnClickListener(new SlideShowOnClick());

        // 是否支持 Tap 或 Swipe
        if (tapEnabled || swipeEnabled) {
            // Clickable is needed so that the view receives the full touch sequence and can fire
            // the click listener.
            slideshowLayout.setClickable(true);
            slideshowLayout.setOnTouchListener(new SlideShowOnTouch());
        }

        // The runnable reposts itself only while play() returns true, so a false return ends
        // autoplay.
        playRunnable = new Runnable() {
            public void run() {
                if (play())
                    playHandler.postDelayed(this, intervalDuration);
            }
        };
        parentView.addView(slideshowLayout);

    }


    @Override
    public void onStart() {

        // 開始播放的狀態
        if (hideBeforePlaying == false)
            // 設為目前的狀態
            EffectManager.setButtonState(id, currentState);


        // Starts the sub-effects of the initial state on layer 1; the list is empty if
        // hideBeforePlaying skipped creating it.
        onStart_subEffectModels1();


        if (autoStart)
            startPlay();
    }

    @Override
    public void onDestroy() {
        // Playback stops first, so that no pending step builds new sub-effects after teardown.
        stopPlay();
        onDestroy_subEffectModels1();
        onDestroy_subEffectModels2();
    }


    //--------------------- SlideShow Click EventListener ---------------------
    private class SlideShowOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // When stopped, a tap resets the loop bookkeeping and restarts. Example, forward with
            // 5 states from state 2 and loopCount 1: endStateIndex becomes 1, play steps 3, 4, 0,
            // 1 (count reaches 1), then takes one extra step to 2 and stops, back where the tap
            // happened.
            if (isPlaying)
                stopPlay();
            else {

                // 重設：播放次數
                playCount = 0;

                // 重設：結束播放時的状态
                if (autoPlayStopAtLast) {

                    // 自動播放完結束時要停在最后一張
                    if (reverseImageOrder)
                        endStateIndex = 0;
                    else
                        endStateIndex = statesSize - 1;

                } else {
                    // In reverse, "one before" means the next higher index, wrapping from the last
                    // state to 0.
                    if (reverseImageOrder) {

                        // 最后一張，就播完一圈再回到最后一張
                        // 不是最后一張，就播一圈後，就停在目前的下一张
                        if (currentState == statesSize - 1)
                            endStateIndex = 0;
                        else
                            endStateIndex = currentState + 1;

                    } else {

                        // 第一張，就播放一圈再回到第一張
                        // 不是第一张，就播一圈後，就停在目前的上一张
                        if (currentState == 0)
                            endStateIndex = statesSize - 1;
                        else
                            endStateIndex = currentState - 1;

                    }
                }


                // Posts the first step immediately, unlike startPlay, which waits autoStartDelay.
                restartPlay();
            }
        }
    }


    //--------------------- SlideShow Touch EventListener ---------------------
    private class SlideShowOnTouch implements View.OnTouchListener {


        /**
         * Set when the pointer leaves the view's bounds during the gesture.
         */
        boolean cancel = false;
        /**
         * Set once movement passes 20 px on either axis; it also stops playback.
         */
        boolean moveState = false;
        int startX = 0, startY = 0;
        int nowX = 0, nowY = 0;


        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    subEffectTouch = false;
                    cancel = false;
                    moveState = false;
                    startX = (int) event.getX();
                    startY = (int) event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    // Direction comes from the last ACTION_MOVE X against the down X. Equal X
                    // takes no step.
                    if (moveState && swipeEnabled) {

                        // 向左滑動，往下一个状态
                        if (nowX < startX) {
                            // swipeStop refuses to wrap past the end. In reverse order, "next"
                            // moves toward 0, so 0 is that end.
                            if (swipeStop) {
                                if (reverseImageOrder) {
                                    if (currentState == 0)
                                        return true;
                                } else {
                                    if (currentState == statesSize - 1)
                                        return true;
                                }
                            }
                            gotoNext();
                        }

                        // 向右滑動，往上一个状态
                        else if (nowX > startX) {
                            // Mirror of the check above: in reverse order, "previous" moves toward
                            // the last index.
                            if (swipeStop) {
                                if (reverseImageOrder) {
                                    if (currentState == statesSize - 1)
                                        return true;
                                } else {
                                    if (currentState == 0)
                                        return true;
                                }
                            }
                            gotoPrev();
                        }


                    }

                    // Returning true consumes the up after a drag or out-of-bounds move, so no
                    // click fires. Returning false lets a plain tap reach SlideShowOnClick.
                    if (cancel || moveState)
                        return true;
                    else
                        return false;


                case MotionEvent.ACTION_MOVE:
                    nowX = (int) event.getX();
                    nowY = (int) event.getY();

                    // 有滑動到才能啟動切換
                    if (Math.abs(nowX - startX) > 20 || Math.abs(nowY - startY) > 20) {
                        moveState = true;
                        stopPlay();
                    }

                    // 取消觸碰事件
                    if (nowY < 0 || nowX <= 0 || nowY > height || nowX > width)
                        cancel = true;

                    break;
            }

            // Down and move return false so that the view's own touch handling still tracks the
            // press for the click.
            return false;
        }
    }


    //--------------------- Control Function ---------------------
    public void Prev() {
        // Manual stepping always stops autoplay first.
        stopPlay();
        gotoPrev();
    }

    public void Next() {
        stopPlay();
        gotoNext();
    }

    /**
     * Returns gotoState's result: false while a switch is in progress, and true if the index is
     * already showing.
     */
    public boolean Goto(int stateIndex) {
        stopPlay();
        return gotoState(stateIndex);
    }


    //--------------------- 播放相關 ---------------------

    // 動作循環
    private boolean play() {

        // While a switch is still running, this tick does nothing but keeps the loop alive by
        // returning true.
        if (StateChangeLock)
            return true;

        // Advances first, then counts: playCount rises each time the new state equals
        // endStateIndex. A loopCount of -1 never stops.
        gotoNext();

        // 如果有設置最大播放次數，就要判斷是否已到達指定次數(無限是-1，所以避開-1)
        if (loopCount != -1) {

            // 每到最後一張，就記數＋1
            if (currentState == endStateIndex)
                playCount++;

            // 播放次數已到達設定次數
            if (playCount == loopCount) {

                // 播放完一整圈，就停在最後一張
                if (autoPlayStopAtLast) {
                    isPlaying = false;
                    // With autoPlayStopAtLast, playback ends right on the end state.
                    return false;
                }

                // 如果正在播放中，就把播放状态设为 false，再多播一次；否則就停止
                if (isPlaying)
                    isPlaying = false;
                else
                    return false;
            }

        }

        // Without autoPlayStopAtLast, reaching the count clears isPlaying and returns true once
        // more. The next tick then finds isPlaying false and returns false after one extra step.
        return true;
    }


    // 開始播放
    private void startPlay() {
        isPlaying = true;
        // A new Handler is bound to the calling thread's looper, so startPlay must run on the
        // thread that owns the views.
        playHandler = new Handler();
        playHandler.postDelayed(playRunnable, autoStartDelay);
    }

    // 停止播放
    private void stopPlay() {
        isPlaying = false;
        // The handler exists only after startPlay or restartPlay, so stopPlay may run earlier
        // without one.
        if (playHandler != null)
            playHandler.removeCallbacks(playRunnable);
    }

    // 重新啟動播放
    private void restartPlay() {
        isPlaying = true;
        // Reuses the existing handler so that stopPlay can still cancel what it posts.
        if (playHandler == null)
            playHandler = new Handler();
        playHandler.post(playRunnable);
    }


    //--------------------- 狀態切換相關 ---------------------

    // 上一頁
    private void gotoPrev() {
        // Reverse order swaps the directions, so user-facing "previous" moves to a higher index.
        if (reverseImageOrder)
            gotoPrevNext("Next");
        else
            gotoPrevNext("Prev");
    }

    // 下一頁
    private void gotoNext() {
        if (reverseImageOrder)
            gotoPrevNext("Prev");
        else
            gotoPrevNext("Next");
    }


    // 切換到：上一頁/下一頁
    private void gotoPrevNext(String state) {

        // 預先隱藏圖片的，要先跳到最後一張(上一頁)或第一張(下一頁)
        if (hideBeforePlaying) {
            // Before anything has been shown, the first step lands on an end instead of moving
            // from currentState; for example, Next shows state 0.
            if (state.contentEquals("Prev"))
                currentState = statesSize - 1;
            else
                currentState = 0;
            gotoState(currentState);
        } else {

            // ＜ 上一頁
            if (state.contentEquals("Prev")) {

                // Wraps from the first state to the last.
                if (currentState == 0)
                    gotoState(statesSize - 1);
                else
                    // 一般情況，就往上一個狀態跳
                    gotoState(currentState - 1);
            }

            // ＞ 下一頁
            if (state.contentEquals("Next")) {

                // Wraps from the last state to the first.
                if (currentState == statesSize - 1)
                    gotoState(0);
                else
                    // 一般情況，就往下一個狀態跳
                    gotoState(currentState + 1);

            }
        }
    }


    // 切換到指定狀態
    private boolean gotoState(int stateIndex) {

        if (statesArr.get(stateIndex) == null)
            return false;

        // 播放前預先隱藏，只有第一次切換狀態時才需要關閉
        if (hideBeforePlaying) {
            hideBeforePlaying = false;
        } else {
            // Showing the same index again is a no-op that reports success; while hidden, the
            // first show must build even if the index matches.
            if (currentState == stateIndex)
                return true;
        }

        // 已經在切換狀態中，就中斷
        if (StateChangeLock) {
            return false;
        }


        // 正在切換中...
        StateChangeLock = true;

        // 設為目前播放的狀態
        EffectManager.setButtonState(id, stateIndex);

        // currentState is updated before the layer is built, so loop counting in play() sees the
        // new index at once.
        currentState = stateIndex;

        // The new state is always built on the layer that is not showing, and the layer flag then
        // flips.
        if (showingStateLayoutNo == 1) {

            //创建第二狀態
            createState(2, stateIndex);

            // 讓第二狀態進行動畫，並切換！
            stateChange(2);

            // 修改目前显示的是在第 2 个 state 圖层上！
            showingStateLayoutNo = 2;
        } else {

            //创建第一狀態
            createState(1, stateIndex);

            // 讓第一狀態進行動畫，並切換！
            stateChange(1);

            // 修改目前显示的是在第 1 个 state 圖层上！
            showingStateLayoutNo = 1;


        }


        return true;
    }


    // 創建 Layout
    private void createState(int showLayoutNo, int stateIndex) {


        // Each layer holds at most one sub-effect model. The old one is destroyed and its views
        // cleared before the new one is created.
        if (showLayoutNo == 1) {
            // 先移除第 1 个狀態的 圖片，再重新創建新的狀態
            onDestroy_subEffectModels1();

            // 讓子效果也創建出來
            EffectModel model = EffectManager.createEffect(context, statesArr.get(stateIndex), stateLayout1, effectFilePath);
            if (model != null)
                subEffectModels1.add(model);

        }

        if (showLayoutNo == 2) {
            // 先移除第 2 个狀態的 圖片，再重新創建新的狀態
            onDestroy_subEffectModels2();

            // 讓子效果也創建出來
            EffectModel model = EffectManager.createEffect(context, statesArr.get(stateIndex), stateLayout2, effectFilePath);
            if (model != null)
                subEffectModels2.add(model);
        }
    }


    // 設置狀態的切換動畫
    private void stateChange(final int toStateLayoutNo) {
        // The cross-fade runs both layers over the same duration; otherwise alpha is swapped
        // instantly.
        if (crossFadeImages) {
            //--- 開始設置動畫 ---
            AlphaAnimation alphaHide = new AlphaAnimation(1.0f, 0.0f);
            AlphaAnimation alphaShow = new AlphaAnimation(0.0f, 1.0f);

            long animationDuration = crossFadeImagesDelay;
            alphaHide.setDuration(animationDuration);
            alphaShow.setDuration(animationDuration);

            // Transformation beyond its duration
            alphaHide.setFillAfter(true);
            // fillAfter keeps the end alpha, so the faded-out layer stays transparent after the
            // animation.
            alphaShow.setFillAfter(true);


            // 呼叫動畫結束事件
            alphaHide.setAnimationListener(new Animation.AnimationListener() {
                // Only the fade-out has a listener, so the new state's sub-effects start, and the
                // lock is released, when the old layer finishes fading.
                public void onAnimationEnd(Animation animation) {


                    // 如果是 View 1 切換，就把新狀態從第一個 view 開始，即第一個 View 是新的狀態。
                    if (toStateLayoutNo == 1) {
                        // 開始動畫
                        onStart_subEffectModels1();
                        // 移除走前一個狀態的動畫
                        onDestroy_subEffectModels2();
                    } else {
                        // 開始動畫
                        onStart_subEffectModels2();
                        // 移除走前一個狀態的動畫
                        onDestroy_subEffectModels1();
                    }

                    StateChangeLock = false;

                }


                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }

            });


            // 新舊狀態，透明閃爍轉變
            if (toStateLayoutNo == 1) {
                // Layer 1 is always drawn above layer 2; the alpha values alone decide which one
                // is seen.
                stateLayout1.startAnimation(alphaShow);
                stateLayout2.startAnimation(alphaHide);
            } else {
                stateLayout1.startAnimation(alphaHide);
                stateLayout2.startAnimation(alphaShow);
            }


        } else {


            // 如果是 View 1 切換，就把新狀態從第一個 view 開始，即第一個 View 是新的狀態。
            if (toStateLayoutNo == 1) {
                // Instant swap: the new layer becomes fully opaque and the old one fully
                // transparent.
                stateLayout1.setAlpha(1);
                stateLayout2.setAlpha(0);
                // 開始動畫
                onStart_subEffectModels1();
                // 移除走前一個狀態的動畫
                onDestroy_subEffectModels2();
            }

            // 如果是 View 2 切換，就把新狀態從第二個 view 開始，即第二個 View 是新的狀態。
            else {
                stateLayout1.setAlpha(0);
                stateLayout2.setAlpha(1);
                // 開始動畫
                onStart_subEffectModels2();
                // 移除走前一個狀態的動畫
                onDestroy_subEffectModels1();
            }

            // Without an animation, the lock is released as soon as the swap is done.
            StateChangeLock = false;
        }

    }


    // 讓當前狀態的動畫開始執行
    private void onStart_subEffectModels1() {
        for (int i = 0; i < subEffectModels1.size(); i++) {
            subEffectModels1.get(i).onStart();
        }
    }

    private void onStart_subEffectModels2() {
        for (int i = 0; i < subEffectModels2.size(); i++) {
            subEffectModels2.get(i).onStart();
        }
    }


    // 讓走前一個狀態的動畫停止
    private void onDestroy_subEffectModels1() {
        // Destroys, clears and removes views together, so the layer is empty before createState
        // fills it again.
        for (int i = 0; i < subEffectModels1.size(); i++) {
            subEffectModels1.get(i).onDestroy();
        }
        subEffectModels1.clear();
        stateLayout1.removeAllViews();
    }

    // 讓走前一個狀態的動畫停止
    private void onDestroy_subEffectModels2() {
        for (int i = 0; i < subEffectModels2.size(); i++) {
            subEffectModels2.get(i).onDestroy();
        }
        subEffectModels2.clear();
        stateLayout2.removeAllViews();
    }
}
