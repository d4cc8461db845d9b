/*
 * Plays a video file inside a rectangle of a page, either inline or in a separate full-screen
 * frame. onCreate reads the settings from the effect's JSON properties and builds the inline frame
 * with an optional poster, and onStart may schedule autoplay. The first play() adds a TextureView;
 * when its surface is ready the listener prepares a MediaPlayer, builds the controller overlay
 * (toolbar, centre pause icon, gestures) and calls play() again to start. Full screen is a second
 * VideoEffect in FullScreenMode drawing into a full-screen frame, linked through fullVideoEffect
 * and winVideoEffect, with the position handed over in startPlayPosition. stop() removes pending
 * callbacks, the player, its surface and the views.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import eps.component.flipper.FlipperItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses context, parentView, propertiesJsonObj, effectJsonObj, effectFilePath, FS, left, top, width
 * and height, which are not declared here; width and height are overwritten in full-screen mode.
 */
public class VideoEffect extends EffectModel {

    /**
     * Null until the surface is available and prepare() succeeds, and null again after
     * destroyMediaPlayer; play() tests it to choose between resuming and building a new player.
     */
    private MediaPlayer mMediaPlayer;
    private SurfaceTexture surfaceTexture;
    /**
     * Wraps surfaceTexture for the player and is released together with it.
     */
    private Surface surfaceObj;
    private TextureView video;
    /**
     * Holds the TextureView and the controller overlay; in full-screen mode it is the parentView
     * passed to the constructor.
     */
    private FrameLayout videoLayout;
    private RelativeLayout controllerLayout;
    private LinearLayout toolbarLayout;
    private ImageView pauseButton;
    private ImageView playButton;
    private ImageView fullButton;
    private TextView leftText;
    private TextView rightText;
    private SeekBar seekBar;

    private Handler autoPlayHandler;
    private Runnable autoPlayRunnable;

    /**
     * True only for the instance made by showFullScreen, and it must be set before onCreate
     * because onCreate branches on it.
     */
    private boolean FullScreenMode = false;
    private boolean autoplay = false;
    private int autoplayDelay = 0;
    private boolean clickEnabled = false;
    private String filePath = "";
    /**
     * When true and no player exists yet, play() opens full screen instead of playing inline.
     */
    private boolean fullScreen = false;
    private String poster = "";
    private boolean repeats = false;
    private boolean showControl = false;
    /**
     * Duration in milliseconds, set in showToolbar and used to convert between seek-bar percent
     * and milliseconds.
     */
    private int videoLength = 0;

    private Handler timeHandler;
    private Runnable timeRunnable;
    private Handler toolbarHiddenHandler;
    private Runnable toolbarHiddenRunnable;

    private VideoEffect currentVideoEffect;
    private String fullScreenFrameTagName = "VideoFullScreenFrame";
    /**
     * Full-screen instance opened from this inline one; stop() stops and unlinks it.
     */
    private VideoEffect fullVideoEffect;
    /**
     * Inline instance that a full-screen instance hands its position back to when it closes.
     */
    private VideoEffect winVideoEffect;
    /**
     * Position in milliseconds to seek to on the next start; 0 means no seek, and it is reset to 0
     * once applied.
     */
    private int startPlayPosition = 0;

    public VideoEffect(Context _context, FrameLayout _parentView, JSONObject _effectJsonObj, String _effectFilePath) {
        super(_context, _parentView, _effectJsonObj, _effectFilePath);
        currentVideoEffect = this;
    }

    @Override
    public void onCreate() {
        try {
            autoplay = propertiesJsonObj.getBoolean("autoplay");
            // Seconds in the JSON become milliseconds, e.g. 1.5 becomes 1500.
            autoplayDelay = (int)(propertiesJsonObj.getDouble("autoplayDelay") * 1000);
            clickEnabled = propertiesJsonObj.getBoolean("clickEnabled");
            filePath = effectFilePath + FS + propertiesJsonObj.getString("filePath");
            fullScreen = propertiesJsonObj.getBoolean("fullScreen");
            poster = propertiesJsonObj.getString("poster");
            repeats = propertiesJsonObj.getBoolean("repeats");
            showControl = propertiesJsonObj.getBoolean("showControl");
            // Collapses a doubled slash left by joining the directory and the file name.
            filePath = filePath.replace("//", "/");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the inline instance builds its own positioned frame; the full-screen instance draws
        // straight into the frame it was given.
        if(FullScreenMode == false) {
            FrameLayout thisLayout = EffectManager.createFrameLayout(context, left, top, width, height);
            // The poster is skipped when it is null, empty or the literal text "null".
            if(poster != null && poster.contentEquals("null") == false && poster.contentEquals("") == false) {
                Bitmap thumbImage = thumb(effectFilePath + FS + poster, width, height);
                ImageView posterThumb = EffectManager.createImageView(context, 0, 0, width, height);
                posterThumb.setImageBitmap(thumbImage);
                thisLayout.addView(posterThumb);
            }
            // Added after the poster so the video area stacks above it; while videoLayout is
            // transparent the poster shows through.
            videoLayout = EffectManager.createFrameLayout(context, 0, 0, width, height);
            thisLayout.addView(videoLayout);

            thisLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play();
                }
            });
            // Tells a tap from a drag: a move over 20 px marks a drag so ACTION_UP is consumed and
            // the click is not delivered. A move over 30 on the px2dip scale lets the flipper
            // layout intercept the gesture again. ACTION_DOWN returns false so the click listener
            // still sees taps.
            thisLayout.setOnTouchListener(new View.OnTouchListener() {
                private float startX = 0;
                private float startY = 0;
                private float nowX = 0;
                private float nowY = 0;
                private boolean moveState = false;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            moveState = false;
                            startX = (int) motionEvent.getX();
                            startY = (int) motionEvent.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            nowX = (int) motionEvent.getX();
                            nowY = (int) motionEvent.getY();

                            if (Math.abs( nowX - startX ) > 20 || Math.abs( nowY - startY ) > 20) {
                                moveState = true;
                            }
                            if(EffectManager.px2dip(context, Math.abs(nowX - startX)) > 30 || EffectManager.px2dip(context, Math.abs(nowY - startY)) > 30) {
                                EffectManager.getFlipperLayout().requestDisallowInterceptTouchEvent(false);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (moveState == true) {
                                return true;
                            }
                            break;
                    }

                    return false;
                }
            });

            parentView.addView(thisLayout);
        } else {
            // The full-screen instance always starts at once, and fullScreen is cleared so its
            // play() builds the TextureView in this frame instead of opening another full-screen
            // frame.
            autoplay = true;
            autoplayDelay = 0;
            fullScreen = false;
            // Later code in createVideoController resizes this frame and listens on its parent,
            // the full-screen frame.
            videoLayout = parentView;
        }
    }

    @Override
    public void onStart() {
        if(autoplay) {
            autoPlayHandler = new Handler();
            autoPlayRunnable = new Runnable() {
                @Override
                public void run() {
                    play();
                }
            };
            // play() runs on this Handler's looper after autoplayDelay milliseconds;
            // removeAutoPlay and cancalAllHandler cancel it.
            autoPlayHandler.postDelayed(autoPlayRunnable, autoplayDelay);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback and releases the player when the effect goes away.
        stop();
    }

    public void setFullScreenMode(boolean isfull) {
        FullScreenMode = isfull;
    }

    public boolean isFullScreenMode() {
        return FullScreenMode;
    }

    /**
     * Saves the inline position, stops the inline player, then builds a full-screen frame and a
     * second VideoEffect drawing into it. setFullScreenMode must come before onCreate, and the
     * saved position and back link are set before onStart so the autoplay started by onStart
     * resumes at the same point.
     */
    public void showFullScreen() {
        int memPostion = 0;
        if(mMediaPlayer != null) {
            pause();
            memPostion = mMediaPlayer.getCurrentPosition();
            stop();
        }

        FrameLayout mainlayout = EffectManager.createFullScreenFrame(context, fullScreenFrameTagName);
        mainlayout.setBackgroundColor(Color.BLACK);

        // Starts at 1x1; createVideoController later resizes this frame to the scaled video size
        // and centres it.
        FrameLayout fullscreenLayout = EffectManager.createFrameLayout(context, 0, 0, 1, 1);
        mainlayout.addView(fullscreenLayout);

        // create subscreen effect
        fullVideoEffect = new VideoEffect(context, fullscreenLayout, effectJsonObj, effectFilePath);
        fullVideoEffect.setFullScreenMode(true);
        fullVideoEffect.setStartPlayPosition(memPostion);
        fullVideoEffect.setWinVideoEffect(currentVideoEffect);
        fullVideoEffect.onCreate();
        fullVideoEffect.onStart();

        ((FlipperItem)EffectManager.getFlipperLayout()).hideMenu();
        ((FlipperItem)EffectManager.getFlipperLayout()).closeBorderTouchArea();
        ((FlipperItem)EffectManager.getFlipperLayout()).closeFlashNotice();
    }

    public void closeFullScreen() {
        closeFullScreen(false);
    }

    /**
     * Runs on the full-screen instance and expects it to still hold a player. stop() here also
     * removes the full-screen frame. Unless playback ran to its end (completionState true), the
     * inline instance resumes at the same position, but not when it is set to play full screen,
     * because its play() would then open full screen again.
     */
    private void closeFullScreen(boolean completionState) {
        pause();
        int memPostion = mMediaPlayer.getCurrentPosition();
        stop();

        EffectManager.setCurrentMediaEffect(null);

        if(winVideoEffect != null) {
            if(winVideoEffect.isFullScreenPlay() == false && completionState == false) {
                // stop() left the inline area transparent; it is made black while its new
                // TextureView and player are being built.
                winVideoEffect.setVideoLayoutBg(Color.BLACK);
                // The inline instance has no player at this point, so the position is stored and
                // applied once its new player is prepared.
                winVideoEffect.play(memPostion);
            }
        }

        winVideoEffect = null;
    }

    public void setStartPlayPosition(int _startPlayPosition) {
        startPlayPosition = _startPlayPosition;
    }

    public int getStartPlayPositioin() {
        return startPlayPosition;
    }

    public void setVideoLayoutBg(int color) {
        videoLayout.setBackgroundColor(color);
    }

    /**
     * Returns the configured setting, which onCreate clears for a full-screen instance.
     */
    public boolean isFullScreenPlay() {
        return fullScreen;
    }

    public void setWinVideoEffect(VideoEffect _effectObj) {
        winVideoEffect = _effectObj;
    }

    /**
     * Does nothing without a player; with the toolbar it swaps the icon to play and stops the
     * progress updates, otherwise with clickEnabled it shows the centre icon.
     */
    public void pause() {
        if(mMediaPlayer != null) {
            mMediaPlayer.pause();
            if(showControl) {
                playButton.setImageResource(android.R.drawable.ic_media_play);
                timeHandler.removeCallbacks(timeRunnable);
            } else if(clickEnabled) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With a player the seek happens now; without one the position waits in startPlayPosition.
     * Example: play(12000) with no player stores 12000, the new player is prepared, and the play()
     * at the end of createVideoController seeks to 12000 and resets it to 0.
     */
    public void play(int position) {
        if(position != 0) {
            // save position
            setStartPlayPosition(position);
            if(mMediaPlayer != null) {
                mMediaPlayer.seekTo(getStartPlayPositioin());
                setStartPlayPosition(0);
            }
        }

        play();
    }

    /**
     * With a player it resumes, applying any stored start position. Without one it either opens
     * full screen or adds a new TextureView, and playback then continues in
     * VideoSurFaceTextureListener.
     */
    public void play() {
        if(mMediaPlayer != null) {
            if(isPlaying()) {
                return;
            }

            if(getStartPlayPositioin() != 0) {
                mMediaPlayer.seekTo(getStartPlayPositioin());
                setStartPlayPosition(0);
            }

            mMediaPlayer.start();

            EffectManager.setCurrentMediaEffect(currentVideoEffect);

        // Runs only when a player exists; the progress runnable is removed before posting so two
        // update loops never run at once.
        if(showControl) {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler.post(timeRunnable);
        } else if(clickEnabled) {
                pauseButton.setVisibility(View.GONE);
            }
        } else {
            EffectManager.setCurrentMediaEffect(null);

            if(fullScreen == true) {
                showFullScreen();
            } else {
                // Clears earlier views, such as a previous TextureView, before adding the new one.
                videoLayout.removeAllViews();

                video = new TextureView(context);
                video.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                video.setSurfaceTextureListener(new VideoSurFaceTextureListener());

                videoLayout.addView(video);
            }
        }
    }

    /**
     * Cancels a pending autoplay first, then returns early when neither a TextureView nor a
     * controller exists, i.e. before the first inline build or after a previous stop.
     */
    public void stop() {
        removeAutoPlay();

        if(controllerLayout == null && video == null) return;

        if(fullVideoEffect != null) {
            fullVideoEffect.stop();
            // Unlinks the child so it cannot resume this instance through winVideoEffect.
            fullVideoEffect.setWinVideoEffect(null);
            fullVideoEffect = null;
        }

        cancalAllHandler();
        destroyMediaPlayer();
        videoLayout.removeAllViews();
        // Transparent again, so the poster underneath shows through.
        setVideoLayoutBg(Color.TRANSPARENT);
        controllerLayout = null;
        video = null;

        // Only a full-screen instance restores the flipper's border touch area and notice and
        // removes its frame.
        if(FullScreenMode == true) {
            if(EffectManager.getFlipperLayout() != null) {
                ((FlipperItem)EffectManager.getFlipperLayout()).openBorderTouchArea();
                ((FlipperItem)EffectManager.getFlipperLayout()).openFlashNotice();
            }

            EffectManager.removeFullScreenFrame(fullScreenFrameTagName);
        }
    }

    /**
     * False when there is no player.
     */
    public boolean isPlaying() {
        boolean result = false;
        if(mMediaPlayer != null) {
            result = mMediaPlayer.isPlaying();
        }

        return result;
    }

    /**
     * Cancels the pending autoplay but keeps the Handler, unlike cancalAllHandler, which also sets
     * each Handler to null.
     */
    public void removeAutoPlay() {
        if(autoPlayHandler != null) {
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
        }
    }

    private void cancalAllHandler() {
        if(autoPlayHandler != null) {
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
            autoPlayHandler = null;
        }

        if(timeHandler != null) {
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler = null;
        }

        if(toolbarHiddenHandler != null) {
            toolbarHiddenHandler.removeCallbacks(toolbarHiddenRunnable);
            toolbarHiddenHandler = null;
        }
    }

    /**
     * Needs surfaceTexture from the listener. prepare() is synchronous; any failure here is
     * printed and leaves no player.
     */
    private void createMediaPlayer() {
        // On failure both the player and the surface are released and set to null, which the
        // listener checks before building the controller.
        surfaceObj = new Surface(surfaceTexture);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.setSurface(surfaceObj);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
            surfaceObj.release();
            surfaceObj = null;
            return;
        }

        // With repeats, start() after completion plays again from the beginning. Otherwise the
        // stored position is cleared; a full-screen instance closes with completionState true so
        // the inline one is not resumed, and an inline one stops and shows its poster again.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(repeats) {
                    mMediaPlayer.start();
                } else {
                    setStartPlayPosition(0);
                    if(FullScreenMode) {
                        closeFullScreen(true);
                    } else {
                        stop();
                    }
                }
            }
        });
    }

    /**
     * Sets both fields to null, so the next play() builds a new TextureView and player.
     */
    private void destroyMediaPlayer() {
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }

        if(surfaceObj != null) {
            surfaceObj.release();
        }

        surfaceObj = null;
        mMediaPlayer = null;
    }

    /**
     * Fits the video into the target area with its aspect ratio kept and centres it, then builds
     * the controls, adds the overlay above the TextureView and starts playback.
     */
    private void createVideoController() {
        controllerLayout = new RelativeLayout(context);
        controllerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        controllerLayout.setTag("controllerLayout");

        int scrennWidth;
        int scrennHeight;
        // Inline uses the effect's own size; full screen uses the screen resolution from
        // EffectManager.
        if(FullScreenMode == false) {
            scrennWidth = width;
            scrennHeight = height;
        } else {
            int[] rtn = EffectManager.getScreenResolution(context);
            scrennWidth = rtn[0];
            scrennHeight = rtn[1];
        }

        int videoWidth = mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer.getVideoHeight();
        int scaledWidth;
        int scaledHeight;
        int scaledMarginTop = 0;
        int scaledMarginLeft = 0;

        // If the video is relatively taller than the area it fills the height, otherwise the
        // width. Example: 640x480 in 1280x720 gives 0.75 >= 0.5625, so width 720*640/480 = 960 and
        // left margin (1280-960)/2 = 160. Example: 1920x800 in 1280x720 gives height 1280*800/1920
        // = 533 and top margin (720-533)/2 = 93.
        if((float)videoHeight / videoWidth >= (float)scrennHeight / scrennWidth) {
            scaledWidth = scrennHeight * videoWidth / videoHeight;
            scaledHeight = scrennHeight;

            if(scrennWidth > scaledWidth) {
                scaledMarginLeft = (scrennWidth - scaledWidth) / 2;
            }
        } else {
            scaledWidth = scrennWidth;
            scaledHeight = scrennWidth * videoHeight / videoWidth;

            if(scrennHeight > scaledHeight) {
                scaledMarginTop = (scrennHeight - scaledHeight) / 2;
            }
        }

        // Inline moves the TextureView inside the black video area; full screen resizes and moves
        // the frame itself, and it listens on the full-screen frame so taps on the black borders
        // also count.
        if(FullScreenMode == false) {
            setVideoLayoutBg(Color.BLACK);
            video.setLayoutParams(new FrameLayout.LayoutParams(scaledWidth, scaledHeight));
            video.setX(scaledMarginLeft);
            video.setY(scaledMarginTop);

            controllerLayout.setOnClickListener(new VideoClick());
            controllerLayout.setOnTouchListener(new VideoTouch());
        } else {
            videoLayout.setLayoutParams(new FrameLayout.LayoutParams(scaledWidth, scaledHeight));
            videoLayout.setX(scaledMarginLeft);
            videoLayout.setY(scaledMarginTop);
            // Later sizing in showPauseButton uses these scaled values.
            width = scaledWidth;
            height = scaledHeight;

            ((FrameLayout)videoLayout.getParent()).setOnClickListener(new VideoClick());
            ((FrameLayout)videoLayout.getParent()).setOnTouchListener(new VideoTouch());
        }

        if(showControl) {
            showToolbar();
        }

        if(clickEnabled) {
            showPauseButton();
        }

        videoLayout.addView(controllerLayout);

        // The player now exists, so this play() applies the stored start position and starts.
        play();
    }

    /**
     * Full screen reads the layout params just set in createVideoController, height / 15; inline
     * reads the measured view, height / 12. Either way the result is at least 40 px, e.g. an
     * inline height of 360 gives 30, raised to 40, and a full-screen height of 1080 gives 72.
     */
    private void showToolbar() {
        int toolbarHeight;
        int videoLayoutsWidth;
        if(FullScreenMode) {
            toolbarHeight = videoLayout.getLayoutParams().height;
            videoLayoutsWidth = videoLayout.getLayoutParams().width;
            toolbarHeight = toolbarHeight / 15;
        } else {
            toolbarHeight = videoLayout.getHeight();
            videoLayoutsWidth = videoLayout.getWidth();
            toolbarHeight = toolbarHeight / 12;
        }

        if(toolbarHeight < 40) toolbarHeight = 40;

        videoLength = mMediaPlayer.getDuration();

        toolbarLayout = new LinearLayout(context);
        toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
        toolbarLayout.setGravity(Gravity.CENTER_VERTICAL);
        toolbarLayout.setTag("toolbar");
        RelativeLayout.LayoutParams toolbarParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toolbarHeight);
        toolbarParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toolbarLayout.setLayoutParams(toolbarParam);
        toolbarLayout.setAlpha((float)0.9);
        toolbarLayout.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));

        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        int padding = 5;
        playButton.setPadding(padding, padding, 0, padding);
        toolbarLayout.addView(playButton);

        leftText = new TextView(context);
        LinearLayout.LayoutParams leftTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftText.setLayoutParams(leftTextParam);
        leftText.setPadding(10, 0, 0, 0);
        leftText.setTextColor(context.getResources().getColor(android.R.color.white));
        leftText.setText("00:00");
        toolbarLayout.addView(leftText);

        seekBar = new SeekBar(context);
        LinearLayout.LayoutParams seekBarParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        seekBar.setLayoutParams(seekBarParam);
        toolbarLayout.addView(seekBar);

        rightText = new TextView(context);
        LinearLayout.LayoutParams rightTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightText.setLayoutParams(rightTextParam);
        rightText.setPadding(0, 0, 10, 0);
        rightText.setTextColor(context.getResources().getColor(android.R.color.white));
        // Formats the millisecond duration as minutes and seconds.
        rightText.setText(DateFormat.format("mm:ss", videoLength));
        toolbarLayout.addView(rightText);

        fullButton = new ImageView(context);
        fullButton.setImageResource(com.activity.R.drawable.btn_media_fullscreen);
        fullButton.setPadding(0, 5, 5, 5);
        toolbarLayout.addView(fullButton);

        // Starts hidden; VideoClick shows it and the auto-hide timer hides it again.
        toolbarLayout.setVisibility(View.GONE);
        controllerLayout.addView(toolbarLayout);

        // Below 300 on the px2dip scale the time labels are hidden and the seek bar takes the
        // width.
        if(EffectManager.px2dip(context, videoLayoutsWidth) < 300) {
            leftText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press restarts the 3-second auto-hide timer.
                setToolbarHiddenHandler();

                if(mMediaPlayer.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });

        fullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FullScreenMode == false) {
                    showFullScreen();
                } else {
                    closeFullScreen();
                }
            }
        });

        // Progress runs as a percent of videoLength; the bar pauses while dragged and resumes on
        // release.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int currentPosition = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by updateProgress arrives with fromUser false and is ignored, so it
                // does not trigger a seek.
                if(fromUser == false) return;
                setToolbarHiddenHandler();
                // Percent to milliseconds, e.g. 40 of a 125000 ms video gives 50000.
                currentPosition = progress * videoLength / 100;
                mMediaPlayer.seekTo(currentPosition);
                updateProgress(currentPosition);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                play();
            }
        });

        // Reposts itself every 500 ms once play() posts it, until pause or cancalAllHandler
        // removes it.
        timeHandler = new Handler();
        timeRunnable = new Runnable() {
            @Override
            public void run() {
                updateProgress(mMediaPlayer.getCurrentPosition());
                timeHandler.postDelayed(this, 500);
            }
        };

        toolbarHiddenHandler = new Handler();
        toolbarHiddenRunnable = new Runnable() {
            @Override
            public void run() {
                toolbarLayout.setVisibility(View.GONE);
            }
        };
    }

    private void showPauseButton() {
        pauseButton = new ImageView(context);
        pauseButton.setTag("pauseButton");
        // One-sixth of height, which in full-screen mode is already the scaled video height.
        RelativeLayout.LayoutParams pauseButtonParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height / 6);
        pauseButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pauseButton.setLayoutParams(pauseButtonParams);
        pauseButton.setImageResource(com.activity.R.drawable.btn_media_play);
        pauseButton.setAlpha((float)0.6);
        pauseButton.setVisibility(View.GONE);

        controllerLayout.addView(pauseButton);
    }

    /**
     * Negative positions clamp to 0; the bar shows a percent, e.g. 50000 of 125000 ms gives 40.
     */
    private void updateProgress(int position) {
        if(showControl) {
            if(position < 0) position = 0;
            leftText.setText(DateFormat.format("mm:ss", position));
            seekBar.setProgress(position * 100 / videoLength);
        }
    }

    /**
     * Removing first means only one hide is pending, 3 seconds after the latest interaction.
     */
    private void setToolbarHiddenHandler() {
        toolbarHiddenHandler.removeCallbacks(toolbarHiddenRunnable);
        toolbarHiddenHandler.postDelayed(toolbarHiddenRunnable, 3000);
    }

    private void cancelToolbarHiddenHandler() {
        toolbarHiddenHandler.removeCallbacks(toolbarHiddenRunnable);
    }

    /**
     * With the toolbar, a tap toggles the toolbar and arms or cancels the auto-hide; otherwise
     * with clickEnabled it toggles play and pause along with the centre icon.
     */
    private class VideoClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(showControl) {
                if(toolbarLayout.getVisibility() == View.GONE) {
                    setToolbarHiddenHandler();
                    toolbarLayout.setVisibility(View.VISIBLE);
                } else {
                    cancelToolbarHiddenHandler();
                    toolbarLayout.setVisibility(View.GONE);
                }
            } else if(clickEnabled) {
                if(mMediaPlayer.isPlaying()) {
                    pause();
                    pauseButton.setVisibility(View.VISIBLE);
                } else {
                    play();
                    pauseButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * One finger: a horizontal move over 10 px marks a drag, and over 30 on the px2dip scale hands
     * the gesture back to the flipper. Two fingers: the first finger distance is the base, and
     * later distances decide a pinch. moveState makes ACTION_UP return true, so a drag or pinch
     * does not also act as a click.
     */
    private class VideoTouch implements View.OnTouchListener {
        int baseValue = 0;
        int value = 0;
        boolean moveState = false;
        boolean close = false;
        boolean full = false;
        boolean twoPoint = false;

        float x = 0;
        float y = 0;
        int startX = 0;
        int nowX = 0;
        int startY = 0;
        int nowY = 0;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    baseValue = 0;
                    moveState = false;
                    close = false;
                    full = false;
                    twoPoint = false;
                    startX = (int) motionEvent.getX();
                    startY = (int) motionEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // After a second finger appears, single-finger moves are ignored until the
                    // next ACTION_DOWN resets twoPoint.
                    if(motionEvent.getPointerCount() == 1 && twoPoint == false) {
                        nowX = (int) motionEvent.getX();
                        nowY = (int) motionEvent.getY();

                        if (Math.abs( nowX - startX ) > 10) {
                            moveState = true;
                        }
                        if(EffectManager.px2dip(context, Math.abs(nowX - startX)) > 30 || EffectManager.px2dip(context, Math.abs(nowY - startY)) > 30) {
                            EffectManager.getFlipperLayout().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }
                    if(motionEvent.getPointerCount() == 2) {
                        twoPoint = true;
                        moveState = true;

                        x = motionEvent.getX(0) - motionEvent.getX(1);
                        y = motionEvent.getY(0) - motionEvent.getY(1);
                        // Straight-line distance between the two fingers, e.g. offsets of 30 and
                        // 40 px give 50.
                        value = (int) Math.sqrt(x * x + y * y);

                        if(baseValue == 0) {
                            baseValue = value;
                        } else {
                            // A pinch in of 10 px or more closes only in full-screen mode, and a
                            // spread of 10 px or more opens full screen only inline; either takes
                            // effect on ACTION_UP.
                            if(baseValue - value >= 10) { // close
                                if(FullScreenMode == true) close = true;
                            }
                            if(value - baseValue >= 10) { // full
                                if(FullScreenMode == false) full = true;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(close) {
                        closeFullScreen();
                    }

                    if(full) {
                        showFullScreen();
                    }

                    if(moveState) {
                        return true;
                    }
                    break;
            }

            return false;
        }
    }

    /**
     * Builds the player only when no player exists, and builds the controller only when prepare()
     * succeeded; the controller then starts playback.
     */
    private class VideoSurFaceTextureListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;

            if(mMediaPlayer == null) {
                createMediaPlayer();
                if(mMediaPlayer != null) createVideoController();
            }

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

}
