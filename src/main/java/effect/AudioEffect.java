/*
 * Plays one audio file for a page region, with a tap area that toggles between playback and pause
 * and, when both images are configured, swaps an idle image for a playing image. onCreate reads
 * the properties, builds the tap area and image, and prepares a MediaPlayer synchronously. onStart
 * then either restores the playing image for a track that is still running or schedules autoplay
 * after a delay. EffectManager's current media effect is set whenever playback starts or autoplay
 * is scheduled. onDestroy cancels pending autoplay and releases the player only when
 * stopOnPageTurn is set.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频效果
 */
public class AudioEffect extends EffectModel
{
    private boolean autoplay = false;           //是否自动播放
    /**
     * Delay in milliseconds, converted from the seconds value in the properties.
     */
    private int autoplayDelay = 0;
    private String filePath = "";               //音频文件路径
    private String startImage = "";             //默认图片路径
    private String pauseImage = "";             //播放时显示的图片路径
    private boolean repeats = false;            //是否循环播放
    private boolean stopOnPageTurn = false;     //翻页时是否释放音频资源

    private Bitmap startBitmap;                 //默认图片
    private Bitmap pauseBitmap;                 //播放时显示的图片

    private MediaPlayer mMediaPlayer;           //播放器
    /**
     * Toggle flag kept by play, pause and the completion listener; it can differ from the player's
     * own state, which isPlaying() reports.
     */
    private boolean isPlaying = false;          //是否正在播放
    /**
     * Set only after setDataSource and prepare both succeed; while false, play just shows the idle
     * image.
     */
    private boolean isPrepared = false;         //播放器是否准备完成
    private ImageView audioImageView;           //音频图片显示view

    /**
     * Created in onStart only when autoplay is scheduled; while null, removeAutoPlay does nothing.
     */
    private Handler autoPlayHandler;
    private Runnable autoPlayRunnable;



    public AudioEffect(Context context, FrameLayout parentView, JSONObject jsonObject,String effectType)
    {
        super(context, parentView, jsonObject,effectType);
    }

    /**
     * 点击播放
     */
    public void play()
    {
        // Cancels any pending autoplay, so a manual tap and the delayed start do not both start
        // playback.
        removeAutoPlay();
        if (!isPrepared)
        {
            setPlayImg();
            return;
        }
        setPauseImg();
        mMediaPlayer.start();
        isPlaying = true;
        // Registers this effect so that a later onStart for the same id can see that playback is
        // still running.
        EffectManager.setCurrentMediaEffect(this);
    }

    /**
     * 暂停播放
     */
    public void pause()
    {
        removeAutoPlay();
        if (mMediaPlayer != null)
        {
            setPlayImg();
            mMediaPlayer.pause();
            isPlaying = false;
        }
    }

    /**
     * 释放资源
     */
    public void release()
    {
        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 停止播放，并回到开始位置
     */
    public void stop()
    {
        // pause resets the image and flag before the rewind, so stop leaves the effect ready to
        // play from position zero.
        pause();
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(0);
    }

    public boolean isPlaying()
    {
        // Reports the player's actual state; once the player is released this is false.
        if (mMediaPlayer != null)
            return  mMediaPlayer.isPlaying();
        return false;
    }

    /**
     * 离开页面是否释放资源
     * @return
     */
    public boolean getStopOnPageTurn()
    {
        return stopOnPageTurn;
    }

    public void removeAutoPlay()
    {
        if (autoPlayHandler != null)
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
    }

    @Override
    public void onCreate()
    {
        try
        {
            autoplay = propertiesJsonObj.getBoolean("autoplay");
            // Seconds to milliseconds, e.g. 1.5 becomes 1500; the cast drops any fraction below a
            // millisecond.
            autoplayDelay = (int)(propertiesJsonObj.getDouble("autoplayDelay") * 1000);
            filePath = effectFilePath + FS + propertiesJsonObj.getString("filePath");
            startImage = propertiesJsonObj.getString("startImage");
            pauseImage = propertiesJsonObj.getString("pauseImage");
            repeats = propertiesJsonObj.getBoolean("repeats");
            stopOnPageTurn = propertiesJsonObj.getBoolean("stopOnPageTurn");

        } catch (JSONException e)
        {
            // A missing or mistyped key ends reading at that key, so it and every later property
            // keep their field defaults.
            e.printStackTrace();
        }
        boolean startImgUnreadable = false;
        // Null, an empty string or the literal text "null" all count as no image.
        if (startImage == null
                || startImage.contentEquals("null")
                || startImage.contentEquals(""))
        {
            startImgUnreadable = true;
        }
        boolean pauseImgUnreadable = false;
        if (pauseImage == null
                || pauseImage.contentEquals("null")
                || pauseImage.contentEquals(""))
        {
            pauseImgUnreadable = true;
        }
        if (!startImgUnreadable && !pauseImgUnreadable)      //默认图片和播放时显示图片都有才显示
        {
            // Both bitmaps are scaled to the effect size; if either path is absent neither is
            // loaded, and no image view is created below.
            startBitmap = thumb(effectFilePath + FS + startImage,width,height);
            pauseBitmap = thumb(effectFilePath + FS + pauseImage,width,height);            //播放时显示的图片
        }

        // The frame at left and top with the effect size is the tap target even when no image is
        // shown.
        FrameLayout frameLayout = EffectManager.createFrameLayout(context, left, top, width, height);
        parentView.addView(frameLayout);

        frameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The click toggles on the isPlaying field, which play, pause and the completion
                // listener change.
                if (isPlaying)
                {
                    pause();
                } else
                {
                    play();
                }
            }
        });

        if (startBitmap != null)        //默认图片不为空才显示图片
        {
            audioImageView = EffectManager.createImageView(context, 0, 0, width, height);
            // With autoplay the playing image is shown from the start, before the delayed play
            // actually begins.
            if (autoplay)
                audioImageView.setImageBitmap(pauseBitmap);
            else
                audioImageView.setImageBitmap(startBitmap);

            frameLayout.addView(audioImageView);
        }

        // prepare() blocks the calling thread until the file is ready.
        initMediaPlayer();
    }

    @Override
    public void onStart()
    {
        boolean autoPlay = false;
        EffectModel effectModel = EffectManager.getCurrentMediaEffect();
        // Matching is by id rather than by reference, so any instance with this id counts; if it
        // is still playing, only the image is synced and autoplay is skipped.
        if (effectModel != null && effectModel.getEffectType().contentEquals("Audio"))
        {
            AudioEffect audioEffect = (AudioEffect)effectModel;
            if (audioEffect.id == id){
                if (audioEffect.isPlaying())
                {
                    autoPlay = true;
                    setPauseImg();
                } else
                {
                    setPlayImg();
                }
            }
        }

        // Autoplay is scheduled only when no instance with this id is already playing; e.g. with
        // autoplayDelay 2000, play runs two seconds after onStart unless pause, play or onDestroy
        // removes the callback first.
        if (autoplay && !autoPlay)
        {
            EffectManager.setCurrentMediaEffect(this);
            // A Handler built with no arguments uses the looper of the thread that calls onStart.
            autoPlayHandler = new Handler();
            autoPlayRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    AudioEffect.this.play();
                }
            };
            autoPlayHandler.postDelayed(autoPlayRunnable, autoplayDelay);
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Without stopOnPageTurn the player outlives onDestroy, so audio can keep playing after
        // the page's views are gone.
        if (stopOnPageTurn)
            release();

        removeAutoPlay();
        // With the handler nulled, later removeAutoPlay calls do nothing.
        autoPlayHandler = null;

    }

    /**
     * 设置未播放时显示的默认图片
     */
    private void setPlayImg()
    {
        if (audioImageView != null)
            audioImageView.setImageBitmap(startBitmap);
    }

    /**
     * 设置播放时显示的图片
     */
    private void setPauseImg()
    {
        if (audioImageView != null)
            audioImageView.setImageBitmap(pauseBitmap);
    }

    /**
     * 初始化播放器
     */
    private void initMediaPlayer()
    {
        mMediaPlayer = new MediaPlayer();
        try
        {
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepare();
            isPrepared = true;
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IllegalArgumentException e)
        {
            // Any failure leaves isPrepared false but keeps the player object, so the listener
            // below is still attached and pause and stop still reach it.
            e.printStackTrace();
        } catch (SecurityException e)
        {
            e.printStackTrace();
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // When repeats is false the player stops at the end, and the image and flag return to the
        // idle state.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With repeats the track restarts from the beginning and the isPlaying flag stays
                // true.
                if (repeats)
                    mMediaPlayer.start();
                else
                {
                    setPlayImg();
                    isPlaying = false;
                }
            }
        });

    }
}
